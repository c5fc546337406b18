/*
 * A mutable latitude and longitude pair, with exact equality and comma-joined text.
 */
package com.alvatec.map.data;

/**
 * A latitude and a longitude in degrees.
 */
public class Coordinates {
	private double latitude;
	private double longitude;

	public Coordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Compares both values with ==, with no tolerance, so 1.0 and 1.0000001 differ; null gives
	 * false.
	 */
	public boolean equal(Coordinates other) {
		return other != null && other.latitude == latitude && other.longitude == longitude;
	}

	/**
	 * Latitude comes first, e.g. 12.5 and -3.0 print as 12.5,-3.0.
	 */
	public String toString() {
		return latitude + "," + longitude;
	}
}
