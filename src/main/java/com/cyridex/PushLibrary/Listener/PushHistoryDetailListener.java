package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

/***** 
 * USE    : One sent message's details from the PNS Server
 *****/
public interface PushHistoryDetailListener {
	/** One sent message's details from the PNS Server */
	public void didHistoryDetailResult(Bundle bundle);
}
