package com.lorsatia.xmlcompare.rest;

import java.io.File;
import java.io.FileFilter;

class PipelineFileFilter implements FileFilter {

  @Override
  public boolean accept(final File f) {
    return f.getPath().endsWith(strings[0])
        || f.getPath().endsWith(strings[1]);
  }
  private static final String[] strings;

   static {
      // Decodes the string table: the packed literal holds length-prefixed chunks,
      // the length of the first chunk is given separately.
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      char chunkLength = '\u0004';
      int index = 0;
      while (true) {
         decoded[count++] = decode(toChars(packed.substring(index, index + chunkLength)));
         index += chunkLength;
         if (index >= packed.length()) {
            break;
         }
         chunkLength = packed.charAt(index);
         index++;
      }
      strings = decoded;
   }

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 0xbb;
      }
      return chars;
   }

   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 7) {
         case 0:
            key = 29;
            break;
         case 1:
            key = 1;
            break;
         case 2:
            key = 208;
            break;
         case 3:
            key = 153;
            break;
         case 4:
            key = 218;
            break;
         case 5:
            key = 77;
            break;
         default:
            key = 187;
            break;
         }
         chars[i] ^= key;
      }
      return new String(chars).intern();
   }
}
