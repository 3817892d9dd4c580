/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the location
 * client. start() takes one fix and hands it, on the main thread, to every registered
 * BDLocationListener; stop() stops it, dropping a fix not yet delivered.
 * The position is the system property "location" ("lat,lng", set in surefire's argLine and the start
 * command); without it (or if unreadable) 30.52,114.36, near the seed schools.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	static final double DEFAULT_LATITUDE = 30.52;
	static final double DEFAULT_LONGITUDE = 114.36;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Each call takes a fix and reports it once; the callers stop() when it has arrived. */
	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	static BDLocation readLocation() {
		String value = System.getProperty("location");
		if (value != null) {
			String[] parts = value.split(",");
			if (parts.length == 2) {
				try {
					return new BDLocation(Double.parseDouble(parts[0].trim()),
							Double.parseDouble(parts[1].trim()));
				} catch (NumberFormatException e) {
					// fall back to the default position
				}
			}
		}
		return new BDLocation(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
	}
}
