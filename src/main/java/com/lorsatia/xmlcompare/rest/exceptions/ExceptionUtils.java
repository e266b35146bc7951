package com.lorsatia.xmlcompare.rest.exceptions;

import com.lorsatia.xmlcompare.rest.model.ErrorMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.ClientErrorException;

public class ExceptionUtils {


    public static ErrorMessage getErrorMessage(Throwable e, String requestId,
                                               int statusCode) {

        return new ErrorMessage(e.getMessage(), requestId, statusCode, null);
    }

    public static ErrorMessage getErrorMessage(Throwable e, String customMessage,
                                               String requestId, int statusCode) {

        return new ErrorMessage(customMessage, requestId, statusCode, null);

    }

    public static int returnStatusCode(Throwable e) {
        if (e instanceof ClientErrorException) {
            ClientErrorException error = (ClientErrorException)e;
            return error.getResponse().getStatus();
        }
        if (e instanceof javax.ws.rs.ServerErrorException) {
            javax.ws.rs.ServerErrorException error = (javax.ws.rs.ServerErrorException)e;
            return error.getResponse().getStatus();
        }
        if (e.getMessage() != null) {
            Pattern pattern = Pattern.compile(MESSAGES[0]);
            String s = MESSAGES[1];
            Matcher matcher = pattern.matcher(e.getMessage());
            if (matcher.find()){
                s = matcher.group(0);
            }
            return Integer.parseInt(s);
        } else {
            return 500;
        }
    }

private static final String[] MESSAGES;

private static String decode( char[] chars ) { 
  int i = 0;
  int length = chars.length; 
  while( i < length ) { 
    int key;
    switch( i % 7 ) {
      case 0: key = 13; break;
      case 1: key = 131; break;
      case 2: key = 205; break;
      case 3: key = 64; break;
      case 4: key = 249; break;
      case 5: key = 129; break;
      default: key = 4; break;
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
    cs[ 0 ] = (char)( attr.charAt( 0 ) ^ 4 );
  }
  else {
    cs = attr.toCharArray();
  }
  return cs;
}

// Each encoded segment is preceded by a character holding its length.
static { 
  String[] strs = new String[2];
  int stringOffset = 0;
  String value = "";
  int lengthOfValue = value.length();
  char currentChar = '\u0007';
  int beginning = -1;
  while( true ) { 
    beginning++;
    String fixed = decode(toChars(value.substring( beginning, beginning +currentChar )));
    strs[stringOffset++] = fixed;
    beginning += currentChar;
    if( beginning >= lengthOfValue ) { 
      break;
    }
    currentChar = value.charAt( beginning );
  }
  MESSAGES = strs;
} // END static

}
