/*
 * Static log calls onto android.util.Log. The *IfEnabled variants log only while
 * DeviceInfo.isDebugMode is "true". A null message is logged as "null", since Log refuses null.
 */
package com.sec.android.iap.util;

import android.util.Log;

import com.sec.android.iap.support.DeviceInfo;

public class IapLogger {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void debugIfEnabled(String tag, String msg) {
		if ("true".equals(DeviceInfo.isDebugMode)) {
			debug(tag, msg);
		}
	}

	public static void infoIfEnabled(String tag, String msg) {
		if ("true".equals(DeviceInfo.isDebugMode)) {
			info(tag, msg);
		}
	}
}
