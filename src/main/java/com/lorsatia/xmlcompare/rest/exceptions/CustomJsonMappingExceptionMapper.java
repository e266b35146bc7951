package com.lorsatia.xmlcompare.rest.exceptions;

import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.ErrorMessage;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.Priority;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Provider class for JsonMappingExceptions
 *
 */
@Provider
@Priority(1)
public class CustomJsonMappingExceptionMapper implements ExceptionMapper<JsonMappingException> {

    @Context
    private HttpHeaders headers;


    @Override
    public Response toResponse(JsonMappingException ex) {

        int statusCode;
        String requestId = UUID.randomUUID().toString();

            statusCode = 400;
            ErrorMessage errorMessage = ExceptionUtils.getErrorMessage(ex, requestId, statusCode);
            RequestService.instance.getLogger().log(Level.SEVERE, MESSAGES[4] + requestId + MESSAGES[3] + ex.getMessage(), ex);
            final MediaType mediaType = headers.getMediaType();
            String header;
            if (MESSAGES[2].equals(headers.getHeaderString(MESSAGES[1])) || MESSAGES[0].equals(headers.getHeaderString(MESSAGES[1]))) {
                header = headers.getHeaderString(MESSAGES[1]);
            } else  if (mediaType == null) {
                    header = MESSAGES[0];
            }  else if (headers.getMediaType().toString().equals(MESSAGES[2])
                    || headers.getMediaType().toString().equals(MESSAGES[0])) {
                header = headers.getMediaType().toString();
            } else {
                header = MESSAGES[0];
            }

        return Response.status(Response.Status.BAD_REQUEST).type(header).entity(errorMessage).build();
    }


private static final String[] MESSAGES;

private static String decode( char[] chars ) { 
  int i = 0;
  int length = chars.length; 
  while( i < length ) { 
    int key;
    switch( i % 7 ) {
      case 0: key = 255; break;
      case 1: key = 10; break;
      case 2: key = 219; break;
      case 3: key = 69; break;
      case 4: key = 120; break;
      case 5: key = 14; break;
      default: key = 70; break;
    }
    chars[ i ] = (char)( chars[ i ] ^ key );
    i++;
  }
  return new String( chars ).intern();
}

private static char[] toChars( String attr ) {
  char[] cs;
  if( attr.length() < 2 ) { 
    cs = new char[ 1 ];
    cs[ 0 ] = (char)( attr.charAt( 0 ) ^ 70 );
  }
  else {
    cs = attr.toCharArray();
  }
  return cs;
}

// Each encoded segment is preceded by a character holding its length.
static { 
  String[] strs = new String[5];
  int stringOffset = 0;
  String value = "";
  int lengthOfValue = value.length();
  char currentChar = '\u000F';
  int beginning = -1;
  outer_loop: while( true ) { 
    beginning++;
    String importantSegment = value.substring( beginning, beginning +currentChar ); 
    int stage = -1; 
    while( true ) { 
      String fixed = decode(toChars(importantSegment));
        switch( stage ) { 
         case 0: 
          strs[stringOffset++] = fixed;
          beginning += currentChar;
          if( beginning < lengthOfValue ) { 
             currentChar = value.charAt( beginning );
             break;
           }
          else {
            MESSAGES = strs;
            break outer_loop;
          }
        default:
          strs[stringOffset++] = fixed;
          beginning += currentChar;
          if( beginning < lengthOfValue ) { 
            currentChar = value.charAt( beginning );
            continue outer_loop; 
            }
          else { 
            value = "";
            lengthOfValue = value.length();
            currentChar = 2;
            beginning = -1;
          }
      }   
      beginning++;
      importantSegment = value.substring( beginning, beginning +currentChar );
      stage = 0;
    }  
  } // END outer_loop
} // END static

}
