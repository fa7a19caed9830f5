package com.cyridex.PushLibrary;

/***** 
 * USE    : Listener that AsyncHttpClient calls with the push server's answer, by service name
 *****/
public interface PushLibraryListener {
	/** The server's decrypted answer (JSON) */
	public void didResult(String result, String servicename);
	/** The request failed: the server's answer, if any, or null */
	public void didFail(String error, String servicename);
}
