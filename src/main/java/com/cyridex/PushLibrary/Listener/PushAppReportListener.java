package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

/***** 
 * USE    : Result of reporting a received push to the PNS Server
 *****/
public interface PushAppReportListener {
	/** Result of reporting a received push to the PNS Server */
	public void didPushReportResult(Bundle bundle);
}
