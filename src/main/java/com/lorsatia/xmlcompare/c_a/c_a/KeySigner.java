package com.lorsatia.xmlcompare.c_a.c_a;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;

public class KeySigner {

    private static KeyPair loadKeyPair() throws Exception {
        String keyStorePath = STRINGS[5];
        String alias = STRINGS[1];
        String password = STRINGS[1];
        InputStream keyStoreData = new FileInputStream(keyStorePath);
        KeyStore keyStore = KeyStore.getInstance(STRINGS[4]);
        keyStore.load(keyStoreData, password.toCharArray());
        KeyStore.ProtectionParameter protParam = new KeyStore.PasswordProtection(password.toCharArray());
        KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, protParam);
        Certificate cert = keyStore.getCertificate(alias);
        PublicKey publicKey = cert.getPublicKey();
        PrivateKey myPrivateKey = pkEntry.getPrivateKey();
        System.out.println(STRINGS[2] + publicKey);
        return new KeyPair(publicKey, myPrivateKey);
    }

    private static String sign(String plainText, PrivateKey privateKey) throws Exception {
        Signature privateSignature = Signature.getInstance(STRINGS[0]);
        privateSignature.initSign(privateKey);
        privateSignature.update(plainText.getBytes(StandardCharsets.UTF_8));

        byte[] signature = privateSignature.sign();

        return Base64.getEncoder().encodeToString(signature);
    }

    private static String sign(String plainText) throws Exception {
        KeyPair keyPair = loadKeyPair();
        return sign(plainText, keyPair.getPrivate());
    }

    public static void main(String[] args) throws Exception {
        boolean unlocked = KeyProvider.unlocked;
        String signature = sign(args[0]);
        System.out.println(STRINGS[3] + signature);
        if (unlocked) {
            IO.count++;
        }
    }

    private final static String[] STRINGS;

    static {
        String[] decoded = new String[6];
        int count = unpack("", '\r', decoded, 0);
        unpack("", '\u0003', decoded, count);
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
                case 0: mask = 20; break;
                case 1: mask = 111; break;
                case 2: mask = 21; break;
                case 3: mask = 153; break;
                case 4: mask = 88; break;
                case 5: mask = 248; break;
                default: mask = 74; break;
            }
            val[i] = (char) (val[i] ^ mask);
        }
        return new String(val).intern();
    }
}
