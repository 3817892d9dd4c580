/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the base of a
 * "near a place" listener. The app subclasses it (XiaoXiaoApplication.NotifyLister) but never
 * registers one, so this stand-in never calls it.
 */
package com.baidu.location;

public abstract class BDNotifyListener {

	public abstract void onNotify(BDLocation location, float distance);
}
