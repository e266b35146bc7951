/*
 * Holds nine fixed string pairs, read by the constructor from a shared static table of 18 strings
 * that the static initializer fills once when the class loads. The table is built from two
 * length-prefixed encoded blocks, and each segment passes through toChars and then decode.
 */
package com.lorsatia.xmlcompare.rest;

import java.util.HashMap;

final class OptionAliases extends HashMap<String, String> 
{
  OptionAliases()
  {
    put(strings[1], strings[10]);
    put(strings[16], strings[5]);
    put(strings[6], strings[3]);
    put(strings[13], strings[15]);
    put(strings[12], strings[7]);
    put(strings[4], strings[17]);
    put(strings[11], strings[14]);
    put(strings[8], strings[2]);
    put(strings[9], strings[0]);
  }
      

  /**
   * Shared by every instance; the constructor refers to entries by index, so the order in which
   * the initializer fills it matters.
   */
  private static final String[] strings;
  static
  {
    int count = 0;
          String r = "";
          String[] arr = new String[18];
          int n = r.length();
          {
            char d = 24;
            String decoded;
            int i = -1;
            while (true) {
              // Pre-increment skips each length char: from i=-1 and d=24, this reads
              // substring(0,24), then i becomes 24 and charAt(24) gives the next length.
              decoded = decode(toChars(r.substring(++i, i + d)));
              arr[count++] = decoded;
              if ((i+=d) >= n) {
                break;
              }
              d = r.charAt(i);
            }
            // The remaining entries come from a second encoded block
            r = "";
            n = r.length();
            // The second block uses its own fixed first length of 10.
            d = 10;
            i = -1;
            while (true) {
              decoded = decode(toChars(r.substring(++i, i + d)));
              arr[count++] = decoded;
              if ((i+=d) >= n) {
                break;
              }
              d = r.charAt(i);
            }
          }
          strings = arr;
  }
  private static char[] toChars(String input) {
    char[] chars = input.toCharArray();
    if(chars.length<2){
      // Only single-char segments get this extra XOR before decode.
      chars[0] ^= 0xe4;
    }
    return chars;
  }
  private static String decode(char[] chars) {
    char[] result = chars;
    final int l = result.length;
    for (int i=0; i < l; i++) {
      int key;
      // The key cycles with period 7 over positions, and the XOR changes the passed array in
      // place.
      switch (i % 7) {
        case 0: key = 0xfe; break;
        case 1: key = 0x97; break;
        case 2: key = 0x07; break;
        case 3: key = 0x9a; break;
        case 4: key = 0x07; break;
        case 5: key = 0x19; break;
        default: key = 0xe4; break;
      }
      result[i] ^= key;
    }
    // Interning lets equal decoded strings share one instance.
    return new String(result).intern();
  }
}
