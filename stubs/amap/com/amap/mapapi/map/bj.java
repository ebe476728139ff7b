// Stand-in for the tile coordinate of the old com.amap.mapapi SDK (no registry serves it): a is
// x and b is y.
package com.amap.mapapi.map;

public class bj {
	public int a;
	public int b;
}
