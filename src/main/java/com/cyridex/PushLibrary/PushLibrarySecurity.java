/*
 * One static step: null passes through, and otherwise the key is rebuilt on each call and the
 * result decoded as UTF-8.
 */
package com.cyridex.PushLibrary;

import android.content.Context;
import android.util.Base64;

import com.cyridex.PushLibrary.Receiver.PushLibraryReceiver;
import com.cyridex.PushLibrary.aria.ARIAManager;

/**
 * Decrypts the alert and payload of a push that arrives with ENCRYPT_YN "Y": Base64 text, ARIA
 * with the key PushLibraryReceiver.makeEncrptKey makes from the app id and the device id.
 */
public class PushLibrarySecurity {

	public static String decrypt(Context context, String data) throws Exception {
		if (data == null)
			return null;
		byte[] key = ARIAManager.makeKey(PushLibraryReceiver.makeEncrptKey(context));
		// Any Base64, key or padding failure is thrown to the caller rather than handled here.
		return new String(ARIAManager.decrypt(Base64.decode(data, Base64.DEFAULT), key), "UTF-8");
	}
}
