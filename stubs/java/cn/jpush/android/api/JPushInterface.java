/*
 * Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface), which can't be had
 * here. It accepts the calls the app makes when it starts (XiaoXiaoApplication.onCreate) and pushes
 * nothing: no notification ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** how many of the latest notifications the status bar keeps (spelled as the app calls it) */
	public static void setLatestNotifactionNumber(Context context, int number) {
	}
}
