package com.lorsatia.xmlcompare.rest.exceptions;

import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.ErrorMessage;
import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.util.UUID;
import java.util.logging.Level;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class CatchAllExceptionMapper implements ExceptionMapper<Throwable> {
  
  @Context
  private HttpHeaders headers;
  
  @Override
  public Response toResponse(Throwable t) {
    int code = ExceptionUtils.returnStatusCode(t);
    
    String errorId = UUID.randomUUID().toString();
    boolean isReturnOutputLog = ServerErrorException.debugFlag;
    ErrorMessage errorMsg = ExceptionUtils.getErrorMessage(t, errorId, code);
    
    RequestService.instance.getLogger().log(Level.SEVERE, strings[0] + errorId + strings[3] + t.getMessage(), t);
    // Answer in the requested or sent media type when it is a supported one
    MediaType mt = headers.getMediaType();
    String mediaType;
    if (strings[4].equals(headers.getHeaderString(strings[2])) || strings[1].equals(headers.getHeaderString(strings[2]))) {
      mediaType = headers.getHeaderString(strings[2]);
    } else if (mt != null && (headers.getMediaType().toString().equals(strings[4])
        || headers.getMediaType().toString().equals(strings[1]))) {
      mediaType = headers.getMediaType().toString();
    } else {
      mediaType = strings[1];
    }
    if (isReturnOutputLog) {
      mediaType = strings[1];
    }
    Response r = Response.status(code).type(mediaType).entity(errorMsg).build();
    if(IO.count !=0) {
    	ServerErrorException.debugFlag = !isReturnOutputLog;
	}
    return r;
  }
  
  // @formatter:off
  private static final String[] strings;

  // Decodes the string table from the length-prefixed chunks of two encoded blocks
  static {
      String[] decoded = new String[5];
      int count = 0;
      String block = "";
      int blockLength = ""
              .length();
      char chunkLength = '\n';
      int pos = -1;
      outer: while (true) {
          pos++;
          String chunk = block.substring(pos, pos + chunkLength);
          int stage = -1;
          while (true) {
              String value = xorDecode(prepare(chunk));
              switch (stage) {
                  case 0:
                      decoded[count++] = value;
                      if ((pos += chunkLength) < blockLength) {
                          chunkLength = block.charAt(pos);
                          break;
                      }
                      strings = decoded;
                      break outer;
                  default:
                      decoded[count++] = value;
                      if ((pos += chunkLength) < blockLength) {
                          chunkLength = block.charAt(pos);
                          continue outer;
                      }
                      block = "";
                      blockLength = ""
                              .length();
                      chunkLength = '\u0002';
                      pos = -1;
                      break;
              }
              pos++;
              chunk = block.substring(pos, pos + chunkLength);
              stage = 0;
          }
      }
    }

    private static char[] prepare(String s) {
      char[] intermediate = s.toCharArray();
      if (intermediate.length < 2) intermediate[0] ^= 0xa1;
      return intermediate;
    }
    
    private static String xorDecode(char[] intermediate) {
      char[] buffer = intermediate;
      for (int i = 0, len = buffer.length; i < len; ++i) {
        int key;
        switch (i % 7) {
          case 0:
            key = 134;
            break;
          case 1:
            key = 225;
            break;
          case 2:
            key = 169;
            break;
          case 3:
            key = 79;
            break;
          case 4:
            key = 206;
            break;
          case 5:
            key = 109;
            break;
          default:
            key = 161;
            break;
        }
        buffer[i] = (char) (buffer[i] ^ key);
      }
    
      return new String(buffer).intern();
    }

  // @formatter:on
}
