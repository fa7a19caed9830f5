package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

import com.cyridex.PushLibrary.Data.Push_List;

import java.util.ArrayList;

/***** 
 * USE    : The list of sent messages from the PNS Server
 *****/
public interface PushHistorylistListener {
	/** The list of sent messages from the PNS Server */
	public void didHistorylistResult(Bundle bundle, ArrayList<Push_List> list);
}
