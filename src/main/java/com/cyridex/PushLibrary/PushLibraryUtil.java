/*
 * Android helpers that read device state: a MAC address cached in preferences, the Google account
 * count, the background data setting and whether a specific agent package is installed. The class
 * also saves and loads server address, user and app id strings in the "DefaultSetting" preferences
 * file. Each setter writes one key with a synchronous commit(), and the matching getter returns
 * that key's value, or null if it was never set. It also holds a private helper that posts account
 * credentials to the ClientLogin endpoint and extracts the token.
 */
package com.cyridex.PushLibrary;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushLibraryUtil {

	// mac address
	public static String getMacAddress(Context context) {
		
		if (context == null)
			LogUtil.log_d("context null");
		
		// A cached address takes precedence, so wifi is only queried when none is stored. The
		// result is returned in upper case, or null when wifi gives no address.
		SharedPreferences pref = context.getSharedPreferences("MACAddr", Context.MODE_PRIVATE);
		// A stored value is returned right away, so the wifi lookup below runs only while nothing
		// is cached.
		String mac = pref.getString("MAC", null);
		
		if (mac != null)
			return mac.toUpperCase();
		
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wifi.getConnectionInfo();

		mac = winfo.getMacAddress();

		// The address is written to preferences only on this retry path. If the first wifi read
		// succeeds, nothing is cached and the next call queries wifi again.
		if (mac == null) {
			// Turns wifi on as a side effect before polling for the address.
			wifi.setWifiEnabled(true);
			// retry a limited number of times while wifi comes up
			int count = 5;
			// Reads first, then decrements and sleeps, so each attempt costs 3 seconds, even a
			// successful one. With count 5 there are at most five reads and 15 seconds of blocking
			// on the calling thread.
			do {
				mac = wifi.getConnectionInfo().getMacAddress();

				count--;
				
				LogUtil.log_d("count = " + count);

				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while ((mac == null) && (count != 0));
			
			// The result of the last read is committed, whatever it is, and the commit's success
			// flag is only logged.
			boolean ret = pref.edit().putString("MAC", mac).commit();
			
			LogUtil.log_d("commit ret = " + ret);
		}

		LogUtil.log_d("MacAddress = " + mac);

		return mac != null ? mac.toUpperCase() : null;
	}
	
	public static int getGoogleAccountCount(Context context) {
		
		AccountManager accountManager = AccountManager.get(context.getApplicationContext());
	    // Counts only accounts of type "com.google", so the result is 0 when none are on the
	    // device.
	    Account[] accounts = accountManager.getAccountsByType("com.google");
	    return accounts.length;
	}
	
	public static boolean getBackgroundDataStatus(Context context) {
		
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conMgr.getBackgroundDataSetting();
	}
	
	@SuppressWarnings({ "unused", "static-access" })
	private static String getAuthToken(String email,String passwd) throws Exception
	{
	  String authtoken = "";
	  
	  StringBuffer postDataBuilder = new StringBuffer();
	  // Form fields are appended as raw text, in this order, to build the POST body.
	  postDataBuilder.append("accountType=HOSTED_OR_GOOGLE");
	  postDataBuilder.append("&Email=" + email);
	  postDataBuilder.append("&Passwd=" + passwd);
	  postDataBuilder.append("&service=ac2dm");
	  postDataBuilder.append("&source=test-1.0");

	  // The body is encoded as UTF-8, and that byte count, not the character count, goes into
	  // Content-Length.
	  byte[] postData = postDataBuilder.toString().getBytes("UTF-8");
	  
	  URL url = new URL("https://www.google.com/accounts/ClientLogin");
	  HttpURLConnection conn = (HttpURLConnection) url.openConnection();

	  conn.setDoOutput(true);
	  conn.setUseCaches(false);
	  conn.setRequestMethod("POST");
	  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	  conn.setRequestProperty("Content-Length", Integer.toString(postData.length));

	  OutputStream out = conn.getOutputStream();
	  out.write(postData);
	  out.close();
	  
	  BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	  String authLine = br.readLine();
	  // Drops the first five characters of the first response line and returns the rest as the
	  // token. Only that one line is read.
	  authtoken = authLine.substring(5, authLine.length());     
	  return authtoken;
	}
	
	
	/**
	 * An installed-package check: the lookup throws NameNotFoundException when the package is
	 * absent, and that exception is turned into false.
	 */
	public static Boolean isInstalledAgent(Context ActivityContext) {
		PackageManager pm = ActivityContext.getPackageManager();

		try {
			pm.getApplicationInfo("com.dki.pushagent",
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	

	/**
	 * The preference key "ServerAddress" is the same literal as
	 * PushLibraryConstant.AGENT_SVRADDRESS.
	 */
	public static void setServerAddress (Context context,String server){	
		
		SharedPreferences pref = context.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);
		pref.edit().putString("ServerAddress", server).commit();						
	}
	
	public static String getServerAddress (Context context){
		SharedPreferences pref = context.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);		
		return pref.getString("ServerAddress", null);
	}
	
	public static void setUserCN(Context context,String UserCN){
		SharedPreferences pref = context.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);
		pref.edit().putString("UserCN", UserCN).commit();						
	}
	
	public static String getUserCN(Context context){
		SharedPreferences pref = context.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);		
		return pref.getString("UserCN", null);
	}
	
	public static void setAppID (Context context,String AppID){
		SharedPreferences pref = context.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);
		pref.edit().putString("AppID", AppID).commit();						
	}
	
	public static String getAppID(Context context){
		SharedPreferences pref = context.getSharedPreferences("DefaultSetting", Context.MODE_PRIVATE);		
		return pref.getString("AppID", null);
	}
	
}
