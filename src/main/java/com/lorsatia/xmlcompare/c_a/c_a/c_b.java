/*
 * Builds a secret key from two decoded strings, the second giving the key bytes and the first the
 * algorithm name. It also holds a static flag shared with c_a; each getKey call flips the flag
 * when IO.count is non-zero and leaves it unchanged otherwise.
 */
package com.lorsatia.xmlcompare.c_a.c_a;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class c_b {
  private static final String[] strings = new String[]
    {
      xorString(xorChars(
          ""
      )),
      xorString(xorChars(
          ""
      ))
    };

  public static boolean flag;

  public Key getKey() {
    boolean flowVar = c_b.flag;
    // getBytes() uses the platform default charset, so the key bytes can differ between machines
    // with different default encodings.
    Key key = new SecretKeySpec(strings[1].getBytes(), 0, strings[1].getBytes().length, strings[0]);
    if (IO.count != 0) flag = !flowVar;
    return key;
  }

  private static char[] xorChars(String key) {
    char[] keyChars = key.toCharArray();
    if (keyChars.length<2) {
      keyChars[0]=(char)(keyChars[0]^47);
    }
    return keyChars;
  }

  // decodes an obfuscated string literal
  private static String xorString(char[] enc) {
    char[] chars = enc;
    for (int i = 0, l = chars.length; i < l; i++) {
       chars[i] = (char)(chars[i]^(i % 7 == 3 ? 48 : i % 7 == 5 ? 239 : i % 7 == 4 ? 196 : i % 7 == 2 ? 81 : i % 7 == 1 ? 45 : i % 7 == 0 ? 76 : 47));
    }
    return(new String(chars)).intern();
  }
}
