// Stand-in for the location manager proxy of the old com.amap.mapapi SDK (no registry serves it):
// hands each call on to android.location.LocationManager.
package com.amap.mapapi.b;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class a {
	private final LocationManager manager;

	private a(LocationManager manager) {
		this.manager = manager;
	}

	public static a a(Context context) {
		return new a((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * The best provider for the criteria among all providers, enabled or not.
	 */
	public String a(Criteria criteria) {
		return manager.getBestProvider(criteria, false);
	}

	/**
	 * Updates are delivered on the main thread, whichever thread registers.
	 */
	public void a(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
	}

	public void a(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
