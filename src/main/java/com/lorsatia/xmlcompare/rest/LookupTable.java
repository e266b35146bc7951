/*
 * A string-to-string HashMap whose entries come from a static table decoded once when the class
 * loads. Each new instance's initializer puts nine fixed key-value pairs, picked by index from
 * that table. The static block cuts the encoded data into length-prefixed chunks and unmasks each
 * chunk through toChars and unmask. Results are stored in decode order, so the initializer's
 * indexes depend on chunk order.
 */
package com.lorsatia.xmlcompare.rest;

import java.util.HashMap;

final class LookupTable extends HashMap<String, String> {

  private static final String[] strings;

  // Decodes the string table: two parts of length-prefixed chunks.
  static {
    // Each decoded chunk fills the next slot through count, so the chunks across both parts must
    // total no more than 18.
    final String[] decoded = new String[18];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 18;
    // Starting at -1 lets the increment at the loop top land on 0; after a chunk, index points at
    // the char holding the next length, e.g. an 18-char chunk ends at 18 and the next starts at
    // 19.
    int index = -1;
    boolean secondPart = false;
    while (true) {
      index++;
      final String chunk = data.substring(index, index + chunkLength);
      decoded[count++] = unmask(toChars(chunk));
      index += chunkLength;
      if (index < dataLength) {
        chunkLength = data.charAt(index);
        continue;
      }
      if (secondPart) {
        break;
      }
      // The second part reuses the same loop with its own data and first length, and the break
      // above ends decoding after it.
      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = 20;
      index = -1;
    }
    strings = decoded;
  }

{
		put(strings[4],strings[3]); 
		put(strings[8],strings[16]);
		put(strings[9],strings[2]);
		put(strings[17],strings[7]);
		put(strings[14],strings[5]);
		put(strings[12],strings[10]);
		put(strings[15],strings[13]);
		put(strings[0],strings[6]);
		put(strings[11],strings[1]);
	}

  private static char[] toChars(final String text) {
    final char[] chars = text.toCharArray();
    // A one-char chunk gets an extra XOR here before unmask applies the positional key.
    if (chars.length < 2) {
      chars[0] ^= 0x4b;
    }
    return chars;
  }

  private static String unmask(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      final int key;
      // Keys repeat every seven chars, so i = 7 uses the same key as i = 0; intern returns the
      // canonical String instance.
      switch (i % 7) {
        case 0:
          key = 248;
          break;
        case 1:
          key = 203;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 59;
          break;
        case 4:
          key = 102;
          break;
        case 5:
          key = 116;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
