/*
 * Covers PushLibraryUtil's device lookups, its settings round trip and the JSON bodies that
 * PushLibraryService builds.
 */
package com.cyridex.PushLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.PushAgent;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceLookupsAndSettings() throws Exception {
		// Robolectric's wifi reports this address by default.
		assertEquals("02:00:00:00:00:00", PushLibraryUtil.getMacAddress(app));
		// wifi has no address yet and gets one while the lookup retries
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wifi starts with no address and gets one a second later on another thread. getMacAddress
		// keeps retrying in the meantime, and returns the late value upper-cased.
		shadowOf(wifi).setConnectionInfo(wifiInfo(null));
		Thread wifiUp = new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			shadowOf(wifi).setConnectionInfo(wifiInfo("12:34:56:78:9a:bc"));
		});
		wifiUp.start();
		assertEquals("12:34:56:78:9A:BC", PushLibraryUtil.getMacAddress(app));
		wifiUp.join();
		// An address saved in the "MACAddr" preferences under "MAC" wins over the one wifi
		// reports, and is upper-cased too.
		app.getSharedPreferences("MACAddr", 0).edit().putString("MAC", "0a:1b:2c:3d:4e:5f").commit();
		assertEquals("0A:1B:2C:3D:4E:5F", PushLibraryUtil.getMacAddress(app));

		// False until PushAgent.install puts the agent's package on the device.
		assertFalse(PushLibraryUtil.isInstalledAgent(app));
		PushAgent.install(app);
		assertTrue(PushLibraryUtil.isInstalledAgent(app));

		// Each value set is read back unchanged.
		PushLibraryUtil.setServerAddress(app, "http://push.test/");
		PushLibraryUtil.setAppID(app, "APP1");
		PushLibraryUtil.setUserCN(app, "user1");
		assertEquals("http://push.test/", PushLibraryUtil.getServerAddress(app));
		assertEquals("APP1", PushLibraryUtil.getAppID(app));
		assertEquals("user1", PushLibraryUtil.getUserCN(app));
	}

	private static WifiInfo wifiInfo(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		return info;
	}

	@Test
	public void requestBodiesLeaveOutNullFields() throws Exception {
		// A null CP user id is left out of the body rather than written as null. SERVICE_ID and
		// PUSH_TYPE come out as "lib" and "2".
		JSONObject body = new JSONObject(PushLibraryService.AppRegistration("APP1", "DEVICE", null, "TOKEN"));
		assertEquals("AppRegist", body.getString("SERVICE_BEAN"));
		assertEquals("lib", body.getString("SERVICE_ID"));
		assertEquals("TOKEN", body.getString("PUSH_TOKEN"));
		assertEquals("2", body.getString("PUSH_TYPE"));
		assertFalse(body.has("CP_USER_ID"));
	}
}
