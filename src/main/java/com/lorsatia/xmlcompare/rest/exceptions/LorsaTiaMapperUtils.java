/*
 * Flattens a throwable and its whole cause chain into a list of text lines: a header line for each
 * exception, made by formatting its class name and message, followed by one line per stack frame.
 * The header formats and the frame prefix come from MESSAGES, which the static initializer fills
 * once, at class load, by slicing segments and passing each through toChars and decode.
 */
package com.lorsatia.xmlcompare.rest.exceptions;

import java.util.ArrayList;
import java.util.List;

public class LorsaTiaMapperUtils {

    /** Breaks up the stack trace, including all causes, into a list of lines */
    public static List<String> convertStackTrace(Throwable e) {
        List<String> stackTrace = new ArrayList<>();
        // The outermost exception's header uses MESSAGES[1]; each cause's header uses MESSAGES[0].
        stackTrace.add(String.format(MESSAGES[1], e.getClass().getName(), e.getMessage()));
        while (e != null) {
            for (StackTraceElement element : e.getStackTrace()) {
                stackTrace.add(MESSAGES[2] + element.toString());
            }
            // Moves to the cause, so each cause's frames follow its own header until getCause
            // returns null.
            e = e.getCause();
            if (e != null) {
                stackTrace.add(String.format(MESSAGES[0], e.getClass().getName(), e.getMessage()));
            }
        }
        return stackTrace;
    }



private static final String[] MESSAGES;

private static String decode( char[] chars ) { 
  int i = 0;
  int length = chars.length; 
  while( i < length ) { 
    int key;
    switch( i % 7 ) {
      case 0: key = 215; break;
      case 1: key = 155; break;
      case 2: key = 54; break;
      case 3: key = 190; break;
      case 4: key = 189; break;
      case 5: key = 151; break;
      default: key = 200; break;
    }
    // The key depends on the index modulo 7, so the key sequence repeats every seven chars.
    chars[ i ] = (char)( chars[ i ] ^ key );
    i++;
  }
  return new String( chars ).intern();
}

private static char[] toChars( String attr ) {
  char[] cs;
  if( attr.length() < 2 ) { 
    cs = new char[ 1 ];
    // A single-char segment is XORed with 200 here before decode applies its own key.
    cs[ 0 ] = (char)( attr.charAt( 0 ) ^ 200 );
  }
  else {
    cs = attr.toCharArray();
  }
  return cs;
}

// Each encoded segment is preceded by a character holding its length.
static { 
  String[] strs = new String[3];
  int stringOffset = 0;
  String value = "";
  int lengthOfValue = value.length();
  char currentChar = '\u0011';
  int beginning = -1;
  while( true ) { 
    beginning++;
    String fixed = decode(toChars(value.substring( beginning, beginning +currentChar )));
    strs[stringOffset++] = fixed;
    // Skips past the segment; the char found there, if any, gives the next segment's length.
    beginning += currentChar;
    if( beginning >= lengthOfValue ) { 
      break;
    }
    currentChar = value.charAt( beginning );
  }
  MESSAGES = strs;
} // END static

}
