/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the geofence
 * client. The app only creates one (XiaoXiaoApplication.onCreate) and sets up no fence with it.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
