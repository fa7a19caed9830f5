package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push agent, the separate Android app (package com.dki.pushagent) that can't be
 * had here. It is not the agent: under Robolectric it takes the service intents that the library
 * started for the agent (the application's started-service queue) and answers each as the agent
 * would, with a broadcast to the app's receiver. Registration ids and settings live in its memory.
 */
public class PushAgent {
	public static final String PACKAGE = "com.dki.pushagent";
	private static final String[] CONFIG_KEYS = { "PUSH_YN", "POPUP_YN", "PUSH_STIME", "PUSH_ETIME" };

	private final Map<String, String> registrations = new HashMap<>();
	private final Map<String, Bundle> configs = new HashMap<>();

	/** The device state of an installed agent: its package is there */
	public static void install(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Takes every service intent started since the last call, answers those for the agent, and returns them all */
	public List<Intent> answer(Application app) {
		List<Intent> taken = new ArrayList<>();
		Intent in;
		while ((in = shadowOf(app).getNextStartedService()) != null) {
			taken.add(in);
			Intent out = PACKAGE.equals(in.getPackage()) ? answer(in) : null;
			if (out != null) {
				out.setPackage(in.getStringExtra("PACKAGE_NAME"));
				app.sendBroadcast(out);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}

	private Intent answer(Intent in) {
		String pkg = in.getStringExtra("PACKAGE_NAME");
		switch (in.getAction()) {
		case "com.cyridex.pns.intent.REGISTER":
			String appId = in.getStringExtra("APP_ID");
			String regId = registrations.computeIfAbsent(pkg + "/" + appId, k -> appId + ":" + UUID.randomUUID());
			return new Intent("com.cyridex.pns.ACTION_PUSH_REGISTERED").putExtra("REGISTRATION_ID", regId)
					.putExtra("APP_ID", appId).putExtra("RT", "0000").putExtra("RT_MSG", "registered");
		case "com.cyridex.pns.intent.CONFIGSET":
			Bundle kept = new Bundle();
			for (String k : CONFIG_KEYS)
				kept.putString(k, in.getStringExtra(k));
			configs.put(pkg, kept);
			return new Intent("com.cyridex.pns.intent.CONFIGSET").putExtra("RT", "0000").putExtra("RT_MSG", "saved");
		case "com.cyridex.pns.intent.CONFIGGET":
			Bundle config = configs.get(pkg);
			Intent out = new Intent("com.cyridex.pns.intent.CONFIGGET").putExtra("RT", config != null ? "0000" : "2001")
					.putExtra("RT_MSG", config != null ? "OK" : "no settings").putExtra("SUCCESS", config != null ? "Y" : "N");
			return config != null ? out.putExtras(config) : out;
		default:
			return null;
		}
	}
}
