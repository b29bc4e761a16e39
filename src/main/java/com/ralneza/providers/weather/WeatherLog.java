/*
 * Wraps android.util.Log behind a DEBUG switch; each level method writes msg under the fixed TAG.
 */
package com.ralneza.providers.weather;

import android.util.Log;

public class WeatherLog {
	/**
	 * While this is true every call logs; setting it to false turns every method into a no-op.
	 */
	private static final boolean DEBUG = true;

	public static final String TAG = "FihWeatherProvider";

	/**
	 * Send a VERBOSE log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(TAG, msg);
		}
	}

	/**
	 * Send a DEBUG log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void d(String tag,String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Send an INFO log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Send a WARNING log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void w(String tag,String msg) {
		if (DEBUG) {
			Log.w(TAG, msg);
		}
	}

	/**
	 * Send an ERROR log message.
	 *
	 * @param msg The message you would like logged.
	 */
	public static void e(String tag,String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}

}
