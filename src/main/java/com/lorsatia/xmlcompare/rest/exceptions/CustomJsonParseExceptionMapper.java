package com.lorsatia.xmlcompare.rest.exceptions;

import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.ErrorMessage;
import com.fasterxml.jackson.core.JsonParseException;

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
 * Provider class for JsonParseExceptions
 *
 */
@Provider
@Priority(1)
public class CustomJsonParseExceptionMapper implements ExceptionMapper<JsonParseException> {

    @Context
    private HttpHeaders headers;


    @Override
    public Response toResponse(JsonParseException ex) {

        int statusCode;
        String requestId = UUID.randomUUID().toString();

            statusCode = 400;
            ErrorMessage errorMessage = ExceptionUtils.getErrorMessage(ex, requestId, statusCode);
            RequestService.instance.getLogger().log(Level.SEVERE, MESSAGES[3] + requestId + MESSAGES[4] + ex.getMessage(), ex);
            final MediaType mediaType = headers.getMediaType();
            String header;
            if (MESSAGES[1].equals(headers.getHeaderString(MESSAGES[0])) || MESSAGES[2].equals(headers.getHeaderString(MESSAGES[0]))) {
                header = headers.getHeaderString(MESSAGES[0]);
            } else  if (mediaType == null) {
                    header = MESSAGES[2];
            }  else if (headers.getMediaType().toString().equals(MESSAGES[1])
                    || headers.getMediaType().toString().equals(MESSAGES[2])) {
                header = headers.getMediaType().toString();
            } else {
                header = MESSAGES[2];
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
      case 0: key = 234; break;
      case 1: key = 25; break;
      case 2: key = 189; break;
      case 3: key = 168; break;
      case 4: key = 227; break;
      case 5: key = 207; break;
      default: key = 147; break;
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
    cs[ 0 ] = (char)( attr.charAt( 0 ) ^ 147 );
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
  char currentChar = '\u0006';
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
            currentChar = 10;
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
