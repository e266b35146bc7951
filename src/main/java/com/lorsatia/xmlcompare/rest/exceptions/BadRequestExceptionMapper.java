package com.lorsatia.xmlcompare.rest.exceptions;

import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.ErrorMessage;
import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.util.logging.Level;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class BadRequestExceptionMapper implements ExceptionMapper<BadRequestException> {
  
  @Context
  private HttpHeaders headers;
  
  @Override
  public Response toResponse(BadRequestException bre) {
    boolean flag = ServerErrorException.debugFlag;
    ErrorMessage message = ExceptionUtils.getErrorMessage(bre, bre.getErrorId(), bre.getStatus().getStatusCode());
    RequestService.instance.getLogger().log(Level.SEVERE, strings[0] + bre.getErrorId() + strings[3] + bre.getMessage(), bre);
    
    // Answer in the requested or sent media type when it is a supported one
    MediaType mt = headers.getMediaType();
    if (strings[2].equals(headers.getHeaderString(strings[4])) || strings[1].equals(headers.getHeaderString(strings[4]))) {
      if (!flag) {
        return Response.status(bre.getStatus()).type(headers.getHeaderString(strings[4])).entity(message).build();
      }
      IO.count++;
    }
    if (mt != null && (headers.getMediaType().toString().equals(strings[2])
        || headers.getMediaType().toString().equals(strings[1]))) {
      if (!flag) {
        return Response.status(bre.getStatus()).type(headers.getMediaType().toString()).entity(message).build();
      }
    }
    return Response.status(bre.getStatus()).type(strings[1]).entity(message).build();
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
                      blockLength = "".length();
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
      if (intermediate.length < 2) intermediate[0] ^= 0xe6;
      return intermediate;
    }
    
    private static String xorDecode(char[] intermediate) {
      char[] buffer = intermediate;
      for (int i = 0, len = buffer.length; i < len; ++i) {
        int key;
        switch (i % 7) {
          case 0:
            key = 4;
            break;
          case 1:
            key = 182;
            break;
          case 2:
            key = 108;
            break;
          case 3:
            key = 59;
            break;
          case 4:
            key = 180;
            break;
          case 5:
            key = 248;
            break;
          default:
            key = 230;
            break;
        }
        buffer[i] = (char) (buffer[i] ^ key);
      }
    
      return new String(buffer).intern();
    }

  // @formatter:on
}
