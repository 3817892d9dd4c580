/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: what the app
 * registers on a LocationClient to receive each position fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	/** points of interest near a fix; this stand-in has none to report and never calls it */
	void onReceivePoi(BDLocation poiLocation);
}
