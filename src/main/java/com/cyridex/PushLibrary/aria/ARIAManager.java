/*
 * Every call builds a fresh cipher in process, so nothing is shared between calls. encrypt takes
 * UTF-8 text, and decrypt returns raw bytes.
 */
package com.cyridex.PushLibrary.aria;

import com.cyridex.PushLibrary.ByteUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA (128-bit key, PKCS7 padding) for the bodies exchanged with the push server. The key
 * travels as 32 hex digits.
 */
public class ARIAManager {

	/** A new random key: 32 hex digits */
	public static String randomKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return ByteUtils.toHexString(key);
	}

	/** 32 hex digits to the 16-byte key */
	public static byte[] makeKey(String hexKey) {
		byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++) {
			// Reads pairs of digits, so "0aff" gives 10 and then (byte)255, that is -1. Digits
			// past the 32nd are ignored, and a shorter string throws.
			key[i] = (byte) Integer.parseInt(hexKey.substring(i * 2, i * 2 + 2), 16);
		}
		return key;
	}

	public static byte[] encrypt(String data, byte[] key) throws Exception {
		return process(true, data.getBytes("UTF-8"), key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return process(false, data, key);
	}

	private static byte[] process(boolean encrypt, byte[] data, byte[] key) throws Exception {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new ARIAEngine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(key));
		// An upper bound: decryption drops the padding, so the result is trimmed to len.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		// doFinal adds the padding on encrypt, so 5 bytes of text give 16 and 16 give 32. On
		// decrypt it checks and strips the padding, and throws when the padding is wrong.
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}
}
