/*
 * Two corners and a point-in-box test that orders each axis with min and max, so any pair of
 * opposite corners gives the same box.
 */
package com.alvatec.map.data;

/**
 * The area between two opposite corners, in any order.
 */
public class BoundingBox {
	private final Coordinates point1;
	private final Coordinates point2;

	public BoundingBox(Coordinates point1, Coordinates point2) {
		this.point1 = point1;
		this.point2 = point2;
	}

	public Coordinates getPoint1() {
		return point1;
	}

	public Coordinates getPoint2() {
		return point2;
	}

	public boolean containsPoint(Coordinates c) {
		double lat = c.getLatitude();
		double lon = c.getLongitude();
		// Edges are inclusive: corners (10,20) and (5,30) span latitudes 5..10 and longitudes
		// 20..30, so (5,25) is inside.
		return lat >= Math.min(point1.getLatitude(), point2.getLatitude())
				&& lat <= Math.max(point1.getLatitude(), point2.getLatitude())
				&& lon >= Math.min(point1.getLongitude(), point2.getLongitude())
				&& lon <= Math.max(point1.getLongitude(), point2.getLongitude());
	}
}
