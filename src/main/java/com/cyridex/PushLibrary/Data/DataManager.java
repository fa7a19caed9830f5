/*
 * Eager singleton: the two getters read the preferences afresh on every call, while the message
 * list lives only in memory and grows with each setMessageList.
 */
package com.cyridex.PushLibrary.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyridex.PushLibrary.PushLibraryConstant;

import java.util.ArrayList;

/**
 * Reads the registration that PushLibraryReceiver saved in "PushLibrarySetting", and keeps the
 * messages received in this process so that a repeated request id can be told.
 */
public class DataManager {
	private static DataManager dataManager = new DataManager();
	private ArrayList<Polling_PushList> messageList = new ArrayList<Polling_PushList>();

	public static DataManager getInstance() {
		return dataManager;
	}

	public String getAppid(Context context) {
		SharedPreferences pref = context.getSharedPreferences("PushLibrarySetting", Context.MODE_PRIVATE);
		// Null when no value is saved under the key.
		return pref.getString(PushLibraryConstant.AGENT_APPID, null);
	}

	public String getServerAddress(Context context) {
		SharedPreferences pref = context.getSharedPreferences("PushLibrarySetting", Context.MODE_PRIVATE);
		return pref.getString(PushLibraryConstant.AGENT_SVRADDRESS, null);
	}

	public void setMessageList(String alert, String message, String requestId) {
		Polling_PushList m = new Polling_PushList();
		m.setAlert(alert);
		m.setMessage(message);
		m.setRequest_Id(requestId);
		messageList.add(m);
	}

	/** true when a message with this request id was kept before */
	public boolean getOverlapMessage(String requestId) {
		for (Polling_PushList m : messageList) {
			// A linear scan. Entries without a request id never match, and a null argument matches
			// nothing because equals(null) is false.
			if (m.getRequest_Id() != null && m.getRequest_Id().equals(requestId))
				return true;
		}
		return false;
	}
}
