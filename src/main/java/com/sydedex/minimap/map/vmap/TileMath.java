/*
 * Converts between latitude/longitude, Web Mercator pixel positions, 256-pixel tiles and base-4
 * quadkeys on a single grid of 2^28 pixels per side. latLongToPixel projects a point, pixelToTile
 * divides its pixels into tiles, and quadKeyToTile, quadKeyToPoint and tileToQuadKey move between
 * tile x/y and quadkey strings. All methods are static and share no state; the returned objects
 * carry x in field a and y in field b.
 */
package com.sydedex.minimap.map.vmap;

import android.graphics.Point;

import com.amap.mapapi.map.bj;

/**
*<p>
* 图块数学计算
*</p>
*/
public final class TileMath {
	private static double clamp(double value, double min, double max) {
		return Math.min(Math.max(value, min), max);
	}

	/**
	 * Pixel y grows southward: latitude 85.0511287798 gives y 0, the equator about 134217726
	 * (2^27) and the southern limit the clamp maximum.
	 */
	public static bj latLongToPixel(double latitude, double longitude) {
		// ±85.0511287798° is where Mercator y reaches the ±20037508.34 m x range, which makes the
		// projected world square.
		double lat = clamp(latitude, -85.0511287798D, 85.0511287798D);
		double lon = clamp(longitude, -180D, 180D);
		double x = (Math.PI * lon) / 180D;
		double y = (Math.PI * lat) / 180D;
		// Offset so the west edge is 0. For lon 180 this gives 40075016.69 / 0.14929107 ≈
		// 268435456.
		x = (x * 6378137D + 20037508.342789244D) / 0.14929107086948487D;
		// 3189068.5 is half of 6378137, and 0.5·ln((1+sin φ)/(1−sin φ)) equals ln tan(π/4+φ/2), so
		// this is the Mercator northing subtracted from the north edge.
		y = (long) (20037508.342789244D - 3189068.5D * Math.log((1.0D + Math.sin(y))
				/ (1.0D - Math.sin(y)))) / 0.14929107086948487D;
		// Round to nearest, then clamp to 2^28 − 1 so the east edge stays in range.
		int pixelX = (int) clamp(x + 0.5D, 0.0D, 268435455D);
		int pixelY = (int) clamp(y + 0.5D, 0.0D, 268435455D);
		bj coord = new bj();
		coord.a = pixelX;
		coord.b = pixelY;

		return coord;
	}

	/**
	 * Tiles are 256 pixels wide, so pixel 513 falls in tile 2.
	 */
	public static bj pixelToTile(int pixelX, int pixelY) {
		bj tilecoordinate = new bj();
		// Integer division truncates toward zero; pixels from latLongToPixel are never negative,
		// so this is a floor for them.
		tilecoordinate.a = pixelX / 256;
		tilecoordinate.b = pixelY / 256;
		return tilecoordinate;
	}

	/**
	 * Each digit is xbit + 2·ybit, with the first char as the highest bit. Other chars give 0
	 * bits. "13" gives x 3, y 1.
	 */
	public static bj quadKeyToTile(String s) {
		int x = 0;
		int y = 0;
		int length = s.length();
		// Each bit is written once starting from zero, so the clearing in '0', '1' and '2' changes
		// nothing, and any other character leaves both bits 0. Java uses only the low five bits of
		// an int shift count, so keys longer than 31 digits wrap their shifts.
		for (int pos = 1; pos <= length; pos++) {
			int bit = s.charAt(pos - 1);
			switch (bit) {
			case '0':
				bit = 1 << length - pos;
				x &= ~bit;
				y &= ~bit;
				break;

			case '1':
				bit = 1 << length - pos;
				x |= bit;
				y &= ~bit;
				break;

			case '2':
				bit = 1 << length - pos;
				x &= ~bit;
				y |= bit;
				break;

			case '3':
				bit = 1 << length - pos;
				x |= bit;
				y |= bit;
				break;
			}
		}

		bj tilecoordinate = new bj();
		tilecoordinate.a = x;
		tilecoordinate.b = y;

		return tilecoordinate;
	}

	/**
	 * Inverse of quadKeyToTile: x 3, y 1 at level 2 gives "13".
	 */
	public static String tileToQuadKey(int x, int y, int level) {
		StringBuffer quadKey = new StringBuffer();
		// A level of 0 or less gives the empty string; bits of x or y at or above level are not
		// written.
		for (int bitIndex = level; bitIndex > 0; bitIndex--) {
			int digit = 0;
			long mask = 1 << bitIndex - 1;
			if ((x & mask) != 0L)
				digit = 1;
			if ((mask & y) != 0L)
				digit += 2;
			quadKey.append(digit);
		}
		return quadKey.toString();
	}

	/**
	 * Same parsing as quadKeyToTile, but returned as a Point.
	 */
	public static Point quadKeyToPoint(String s) {
		int x = 0;
		int y = 0;
		int length = s.length();
		// Kept in step with quadKeyToTile; a change to the digit rules belongs in both.
		for (int pos = 1; pos <= length; pos++) {
			int bit = s.charAt(pos - 1);
			switch (bit) {
			case '0':
				bit = 1 << length - pos;
				x &= ~bit;
				y &= ~bit;
				break;

			case '1':
				bit = 1 << length - pos;
				x |= bit;
				y &= ~bit;
				break;

			case '2':
				bit = 1 << length - pos;
				x &= ~bit;
				y |= bit;
				break;

			case '3':
				bit = 1 << length - pos;
				x |= bit;
				y |= bit;
				break;
			}
		}

		Point tilecoordinate = new Point();
		tilecoordinate.x = x;
		tilecoordinate.y = y;

		return tilecoordinate;
	}
}
