package com.alvatec.map.data;

/**
 * A bearing in degrees and a distance in meters between two coordinates.
 */
public class MapVector {
	private final double bearing;
	private final double distance;

	public MapVector(double bearing, double distance) {
		this.bearing = bearing;
		this.distance = distance;
	}

	public double getBearing() {
		return bearing;
	}

	public double getDistance() {
		return distance;
	}
}
