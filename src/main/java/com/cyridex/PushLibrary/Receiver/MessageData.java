/*
 * Eager singleton holding one alert and message; each set overwrites the last, so only the most
 * recent message is held.
 */
package com.cyridex.PushLibrary.Receiver;

/** The received message that MsgDialog shows: set by PushLibraryReceiver.setAlertMsg */
public class MessageData {
	private static MessageData messageData = new MessageData();
	private String alert;
	private String message;

	public static MessageData getInstance() {
		return messageData;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
