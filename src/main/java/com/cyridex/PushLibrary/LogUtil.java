/*
 * Wraps Android logging under the "PUSHLIB" tag, gated by the DebugMode switch, and adds a helper
 * that appends timestamped lines to a text file on external storage.
 */
package com.cyridex.PushLibrary;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

	/**
	 * In debug mode prints the full stack trace; otherwise only the exception's toString goes to
	 * standard output.
	 */
	public static void errorLog(Exception e) {
		if (DebugMode) {
			e.printStackTrace();
		} else {
			System.out.println(e.toString());
		}
	}

	static String TAG = "PUSHLIB";

	/**
	 * When false, log_e, log_i and log_d drop their messages entirely.
	 */
	static boolean DebugMode = true;

	public static void log_e(String log) {
		if (DebugMode) {
			Log.e(TAG, log);
		}
	}

	public static void log_i(String log) {
		if (DebugMode) {
			Log.i(TAG, log);
		}
	}

	public static void log_d(String log) {
		if (DebugMode) {
			Log.d(TAG, log);
		}
	}

	/**
	 * Creates the directory and the file if they are missing and opens the file in append mode, so
	 * each call adds one date-prefixed line; I/O failures are only printed.
	 */
	private static void createLogMemo(String data) {
		String path = "/sdcard/download/logMemo/";
		String name = "LogMemo.txt";

		File file = new File(path);
		File fileName = new File(path + name);
		if (!file.exists()) {
			file.mkdirs();
		}

		PrintWriter pw = null;
		try {
			if (!fileName.exists()) {
				fileName.createNewFile();
			}

			pw = new PrintWriter(new FileWriter(fileName, true));
			pw.write(getDateFormat() + data);
			pw.write("\n");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	private static String getDateFormat() {
		long now = System.currentTimeMillis();
		// The pattern gives month, day and 24-hour time with no year, and its trailing space
		// separates the stamp from the data that follows.
		SimpleDateFormat day = new SimpleDateFormat("MM-dd HH:mm:ss ");
		Date date = new Date(now);
		String result = day.format(date);
		return result;
	}
}
