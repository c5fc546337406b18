package com.alvatec.map.geocode;

import nav.sdk.Location2;

/**
 * The result of a reverse geocode: the address at the requested point.
 */
public final class ReverseGeocodeInformation {
	private Location2 location;

	ReverseGeocodeInformation(Location2 location) {
		this.location = location;
	}

	/**
	 * Returns the address found, which may be null.
	 */
	public Location2 getMapLocation() {
		return location;
	}
}
