/*
 * Turns a ServerErrorException into an HTTP 500 response whose entity is an ErrorMessage that
 * ExceptionUtils builds from the exception and its error id. Before answering, it logs the
 * exception at SEVERE level through the shared RequestService logger, then picks the response
 * media type from the request headers. The text pieces used for the log line and the header checks
 * sit in the static strings array, which the static initializer fills once at class load by
 * running each stored chunk through unmask and decode.
 */
package com.lorsatia.xmlcompare.rest.exceptions;

import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.ErrorMessage;

import java.util.logging.Level;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ServerErrorExceptionMapper implements ExceptionMapper<ServerErrorException> {

	/**
	 * Injected for each request by the JAX-RS runtime; toResponse reads it only to choose the
	 * media type.
	 */
	@Context
	private HttpHeaders headers;

	@Override
	public Response toResponse(ServerErrorException exception) {
		ErrorMessage errorMessage = ExceptionUtils.getErrorMessage(exception, exception.getErrorId(),
				Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());

		// The exception itself is passed to the logger, so its stack trace is kept next to the
		// error id and message.
		RequestService.instance.getLogger().log(Level.SEVERE,
				strings[3]
						+ exception.getErrorId() + strings[2] + exception.getMessage(),
				exception);
		// Order of preference: the header named by strings[0] if it equals strings[1] or
		// strings[4], then the request's own media type if it matches either of those, and
		// otherwise strings[4] as the fallback.
		String mediaType;
		if (strings[1].equals(headers.getHeaderString(strings[0]))
				|| strings[4].equals(headers.getHeaderString(strings[0]))) {
			mediaType = headers.getHeaderString(strings[0]);
		} else if (headers.getMediaType() != null && (headers.getMediaType().toString().equals(strings[1])
				|| headers.getMediaType().toString().equals(strings[4]))) {
			mediaType = headers.getMediaType().toString();
		} else {
			mediaType = strings[4];
		}

		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType).entity(errorMessage).build();
	}

	private static final String[] strings;

	/**
	 * A one-character input gets an extra XOR with 'a' before the shared decode step; longer input
	 * goes straight to decode.
	 */
	private static final String unmask(
			String s0) {
		char[] chars = s0.toCharArray();
		if (chars.length < 2)
			chars[0] = (char) (chars[0] ^ 'a');
		return decode(chars);
	}

	/**
	 * XORs each char in place with a key picked by its index modulo 7, so the key pattern repeats
	 * every seven chars; for example, index 7 uses the same key as index 0. The result is
	 * interned.
	 */
	private static final String decode(
			char[] chars) {
		int size = chars.length;
		for (int i = 0; i < size; i++) {
			switch (i % 7) {
				case 0:
					chars[i] = (char) (chars[i] ^ 210);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 31);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 188);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 227);
					break;
				case 4:
					chars[i] = (char) (chars[i] ^ '=');
					break;
				case 5:
					chars[i] = (char) (chars[i] ^ 146);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 'a');
			}
		}
		return new String(chars).intern();
	}

	// Strings are stored as two blocks of chunks, each chunk followed by the length of the next one
	static {
		String[] results = new String[5];
		int i = 0;
		String text = "";
		// The first block starts with a six-char chunk and the second with a ten-char one; idx
		// starts at -1 so that the increment below lands on 0.
		int chunkSize = 6;
		int idx = -1;
		while (true) {
			// On later passes, this increment steps past the length char read at the end of the
			// previous pass.
			idx++;
			results[i++] = unmask(text.substring(idx, idx + chunkSize));
			idx += chunkSize;
			if (idx >= text.length())
				break;
			chunkSize = text.charAt(idx);
		}
		text = "";
		chunkSize = 10;
		idx = -1;
		while (true) {
			idx++;
			results[i++] = unmask(text.substring(idx, idx + chunkSize));
			idx += chunkSize;
			if (idx >= text.length())
				break;
			chunkSize = text.charAt(idx);
		}
		strings = results;
	}
}
