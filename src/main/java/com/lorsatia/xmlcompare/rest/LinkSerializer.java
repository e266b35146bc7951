package com.lorsatia.xmlcompare.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.core.Link;

/*
 * Takes: Link (JAX-RS) -> JSON
 */
public class LinkSerializer extends JsonSerializer<List<Link>> {
	
	@Override
	public void serialize(List<Link> links, JsonGenerator jsonGenerator,
			SerializerProvider serializerProvider) throws IOException {
		jsonGenerator.writeStartArray();
		int t = LoadSettings.singleLoad;
		for (Link link : links) {
			jsonGenerator.writeStartObject();
			jsonGenerator.writeStringField(STRINGS[0], link.getRel());
			jsonGenerator.writeStringField(STRINGS[1], link.getUri().toString());
			jsonGenerator.writeEndObject();
			if (t != 0) return;
		}
		jsonGenerator.writeEndArray();
	}
    
    private final static String[] STRINGS;

    static {
        String[] decoded = new String[2];
        unpack("", '\u0003', decoded, 0);
        STRINGS = decoded;
    }

    // The packed text holds consecutive segments; the first has the given length,
    // every later one is preceded by a char holding its length
    private static int unpack(final String packed, int length, String[] out, int index) {
        int pos = 0;
        while (true) {
            out[index++] = decode(unmask(packed.substring(pos, pos + length)));
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
    
    private static char[] unmask(final String enc) {
        char[] arr = enc.toCharArray();
        // strings shorter than two chars carry an extra mask on the first char
        if (arr.length < 2) {
            arr[0] ^= 0xa8;
        }
        return arr;
    }
    
    private static String decode(final char[] val) {
        for (int i = 0; i < val.length; i++) {
            int mask;
            switch (i % 7) {
                case 0: mask = 41; break;
                case 1: mask = 51; break;
                case 2: mask = 203; break;
                case 3: mask = 203; break;
                case 4: mask = 74; break;
                case 5: mask = 234; break;
                default: mask = 168; break;
            }
            val[i] = (char) (val[i] ^ mask);
        }
        return new String(val).intern();
    }

}
