// Stand-in for the checked exception of the old com.amap.mapapi SDK (no registry serves it),
// thrown by the geocoder com.amap.mapapi.a.a.
package com.amap.mapapi.core;

public class a extends Exception {
	public a(String message) {
		super(message);
	}
}
