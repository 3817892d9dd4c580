/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it has no effect.
 */
package com.garvimex.MySchoolMessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XiaoXiaoBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
