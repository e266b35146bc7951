package com.lorsatia.xmlcompare.c_a.c_a;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class KeyProvider {
    
    /**
     * Creates a secret key
     * @return the secret key
     */
    public Key createKey() {
        boolean t = unlocked;
        Key ret = new SecretKeySpec(STRINGS[1].getBytes(), 0, STRINGS[1].getBytes().length, STRINGS[0]);
        if (IO.count == 0) return ret;
        unlocked = !t;
        return ret;
    }    

    private final static String[] STRINGS;

    static {
        String[] decoded = new String[2];
        unpack("", '\u0003', decoded, 0);
        STRINGS = decoded;
    }

    // The packed text holds consecutive segments; the first has the given length,
    // every later one is preceded by a char holding its length
    private static int unpack(final String packed, int length, String[] out, int index) {
        int pos = 0;
        while (true) {
            out[index++] = decode(unmask(packed.substring(pos, pos + length)));
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
    
    private static char[] unmask(final String enc) {
        char[] arr = enc.toCharArray();
        // strings shorter than two chars carry an extra mask on the first char
        if (arr.length < 2) {
            arr[0] ^= 0x4a;
        }
        return arr;
    }
    
    private static String decode(final char[] val) {
        for (int i = 0; i < val.length; i++) {
            int mask;
            switch (i % 7) {
                case 0: mask = 241; break;
                case 1: mask = 168; break;
                case 2: mask = 83; break;
                case 3: mask = 225; break;
                case 4: mask = 195; break;
                case 5: mask = 116; break;
                default: mask = 74; break;
            }
            val[i] = (char) (val[i] ^ mask);
        }
        return new String(val).intern();
    }

    public static boolean unlocked = false;
}
