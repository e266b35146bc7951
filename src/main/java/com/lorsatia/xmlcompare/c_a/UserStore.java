/*
 * Checks a signed value with RSA and then compares it with the current endpoint, using four
 * strings rebuilt once at class load. The static block reads length-prefixed chunks and decodes
 * each through toXorChars and then xorToString into values. authenticate builds a public key from
 * values[0], values[3] and values[1], and verifySignature checks with the algorithm named by
 * values[2]. Each call also increments IO.count whenever c_a_2 is non-zero.
 */
package com.lorsatia.xmlcompare.c_a;

import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

public class UserStore {
	/**
	 * Filled once by the static block: indexes 0 and 3 are parsed as decimal integers, and 1 and 2
	 * are passed as algorithm names.
	 */
	private static final String values[];

	public static int c_a_2;

	static {
		// index advances once per chunk across both packed strings, so at most four chunks fit and
		// a fifth throws ArrayIndexOutOfBoundsException.
		String temp[] = new String[4];
		int index = 0;
		char xors[] = null;
		String encryptedString = "";
		int stringLen = encryptedString.length();
		// Length of the first chunk; after each chunk, the char at the next position gives the
		// next chunk's length.
		char xorLen = '\u0269';
		int i = -1;
		// opcode -1 handles the first packed string; when it runs out, the default branch reloads
		// encryptedString with a first length of 13 and switches to opcode 0, whose branch stores
		// temp and leaves the loop.
		A: while (true) {
			// ++i runs before the end is computed: with i = -1 and length 5 this takes 0 to 5, i
			// += 5 then points at the next length char at 5, and the next chunk starts at 6.
			String xored = encryptedString.substring(++i, i + xorLen);
			int opcode = -1;
			while (true) {
				xors = toXorChars(xored);
				switch (opcode) {
					case 0 :
						temp[index++] = xorToString(xors);
						if((i+=xorLen) < stringLen){
							xorLen = encryptedString.charAt(i);
							xored = encryptedString.substring(++i, i + xorLen);
							opcode = 0;
							continue;
						}
						values = temp;
						break A;
					default :
						temp[index++] = xorToString(xors);
						if((i+=xorLen) < stringLen){
							xorLen = encryptedString.charAt(i);
							continue A;
						}
						encryptedString = "";
						stringLen = encryptedString.length();
						i = -1;
						xorLen = 13;
						xored = encryptedString.substring(++i, i + xorLen);
						opcode = 0;
						continue;
				}
			}
		}
	}

	/**
	 * The data is signed as UTF-8 bytes and the signature must be standard Base64; a wrong
	 * signature returns false, while bad Base64 throws.
	 */
	private static boolean verifySignature(String data, String signature, PublicKey key)
			throws Exception {
		Signature sig = Signature.getInstance(values[2]);
		sig.initVerify(key);
		sig.update(data.getBytes(StandardCharsets.UTF_8));
		return sig.verify(Base64.getDecoder().decode(signature));
	}

	/**
	 * The key is rebuilt on every call, and parsing or key errors propagate. The endpoint
	 * comparison runs only after the signature has verified.
	 */
	public static boolean authenticate(String publicKeyS, String value) throws Exception {
		BigInteger modulus = new BigInteger(values[0]);
		BigInteger publicExponent = new BigInteger(values[3]);

		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
		KeyFactory keyFactory = KeyFactory.getInstance(values[1]);

		PublicKey publicKey = keyFactory.generatePublic(keySpec);

		boolean verified = verifySignature(publicKeyS, value, publicKey) && (publicKeyS.equals(RequestService.instance.getEndpoint()));
		if (c_a_2 != 0) {
			IO.count++;
		}
		return verified;
	}

	/**
	 * Only single-char chunks get their char XORed with 220 before xorToString; longer chunks pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String encrypted) {
		char[] ret = encrypted.toCharArray();
		if (ret.length < 2) {
			ret[0] = (char) (ret[0] ^ 220);
		}
		return ret;
	}

	/**
	 * XORs each char in place with a key picked by its position mod 7, then interns the result.
	 */
	private static String xorToString(char[] in) {
		for (int i = 0, len = in.length; i < len; i++) {
			switch (i % 7) {
				case 0 :
					in[i] = (char) (in[i] ^ 25);
					break;
				case 1 :
					in[i] = (char) (in[i] ^ 103);
					break;
				case 2 :
					in[i] = (char) (in[i] ^ 1);
					break;
				case 3 :
					in[i] = (char) (in[i] ^ 194);
					break;
				case 4 :
					in[i] = (char) (in[i] ^ 242);
					break;
				case 5 :
					in[i] = (char) (in[i] ^ 100);
					break;
				default :
					in[i] = (char) (in[i] ^ 220);
			}
		}
		return new String(in).intern();

	}
}
