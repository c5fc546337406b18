package com.alvatec.map.data;

/**
 * The region a search looks in, given by its center.
 */
public class SearchRegion {
	private final Coordinates center;

	public SearchRegion(Coordinates center) {
		this.center = center;
	}

	public Coordinates getCenter() {
		return center;
	}
}
