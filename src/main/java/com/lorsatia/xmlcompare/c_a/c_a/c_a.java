/*
 * Signs the first command-line argument with a private key read from a password-protected keystore
 * file, and prints the result in Base64. main passes the argument to signData, which loads the key
 * pair through loadKeyPair and signs through sign. The decoded strings table supplies the keystore
 * path, store type, alias, password, signature algorithm and output prefixes. main also reads the
 * shared c_b.flag and updates the shared IO.count.
 */
package com.lorsatia.xmlcompare.c_a.c_a;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;

public class c_a {
  private static final String[] strings = new String[]
    {
      xorString(xorChars(
          ""
      )),
      xorString(xorChars(
          ""
      )),
      xorString(xorChars(
          ""
      )),
      xorString(xorChars(
          ""
      )),
      xorString(xorChars(
          ""
      )),
      xorString(xorChars(
          ""
      ))
    };

  private static KeyPair loadKeyPair() throws Exception {
    FileInputStream fis = new FileInputStream(strings[0]);
    // One decoded entry serves as the store password, the entry alias and the private key entry's
    // password.
    char[] password = (strings[5]).toCharArray();
    String keyAlias = strings[5];
    KeyStore keyStore = KeyStore.getInstance(strings[2]);
    keyStore.load(fis, password);
    KeyStore.ProtectionParameter protParam =
        new KeyStore.PasswordProtection(password);
    KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry)
         keyStore.getEntry(keyAlias, protParam);
    Certificate certificate = keyStore.getCertificate(keyAlias);
    PublicKey publicKey = certificate.getPublicKey();
    PrivateKey privateKey = pkEntry.getPrivateKey();
    System.out.println(strings[1] + publicKey);
    return new KeyPair(publicKey, privateKey);
  }

  private static String sign(String message, PrivateKey privateKey) throws Exception {
    Signature signature = Signature.getInstance(strings[4]);
    signature.initSign(privateKey);
    signature.update(message.getBytes(StandardCharsets.UTF_8));
    byte[] sigBytes = signature.sign();
    return Base64.getEncoder().encodeToString(sigBytes);
  }

  private static String signData(String message) throws Exception {
    KeyPair keyPair = loadKeyPair();
    String signedData = sign(message, keyPair.getPrivate());
    return signedData;
  }

  public static void main(String[] args) throws Exception {
    String encodedLicenseData = args[0];
    boolean flowVar = c_b.flag;
    String signedLicense = signData(encodedLicenseData);
    System.out.println(strings[3] + signedLicense);
    // Increments the shared counter only if c_b.flag was true at entry; each c_b.getKey call flips
    // that flag once the counter is non-zero.
    if (flowVar) IO.count++;
  }

  private static char[] xorChars(String key) {
    char[] keyChars = key.toCharArray();
    if (keyChars.length<2) {
      keyChars[0]=(char)(keyChars[0]^173);
    }
    return keyChars;
  }

  // decodes an obfuscated string literal
  private static String xorString(char[] enc) {
    char[] chars = enc;
    for (int i = 0, l = chars.length; i < l; i++) {
       // The XOR key repeats every 7 characters; for example, index 8 gives 8 % 7 = 1 and is XORed
       // with 168, while index 6 falls through to 173.
       chars[i] = (char)(chars[i]^(i % 7 == 3 ? 174 : i % 7 == 5 ? 30 : i % 7 == 4 ? 175 : i % 7 == 2 ? 53 : i % 7 == 1 ? 168 : i % 7 == 0 ? 186 : 173));
    }
    return(new String(chars)).intern();
  }
}
