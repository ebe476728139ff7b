// Stand-in for the geocoder of the old com.amap.mapapi SDK (no registry serves it): hands on to
// android.location.Geocoder.
package com.amap.mapapi.a;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class a {
	private final Geocoder geocoder;

	public a(Context context) {
		geocoder = new Geocoder(context);
	}

	/**
	 * The address of the point, or null when none is known.
	 */
	public List<Address> a(Double latitude, Double longitude) throws com.amap.mapapi.core.a {
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			return addresses == null || addresses.isEmpty() ? null : addresses;
		} catch (IOException e) {
			throw new com.amap.mapapi.core.a(e.getMessage());
		}
	}
}
