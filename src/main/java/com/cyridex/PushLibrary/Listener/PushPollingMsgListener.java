package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

import com.cyridex.PushLibrary.Data.Polling_PushList;

import java.util.ArrayList;

/***** 
 * USE    : The messages this device has not received yet, from the PNS Server
 *****/
public interface PushPollingMsgListener {
	/** The messages this device has not received yet, from the PNS Server */
	public void didPollingMsgResult(Bundle bundle, ArrayList<Polling_PushList> list);
}
