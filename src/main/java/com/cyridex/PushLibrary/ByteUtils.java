/*
 * Hex-encodes bytes, as ARIAManager.randomKey does for its keys.
 */
package com.cyridex.PushLibrary;

public class ByteUtils {

	/** Two lower-case hex digits a byte */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask prints byte -1 as ff rather than a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
