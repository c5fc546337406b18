package com.alvatec.map.data;

/**
 * A route as the map draws it: the route's id on the server and the box that holds the route.
 */
public class ManeuverList {
	private final byte[] routeID;
	private final BoundingBox box;

	public ManeuverList(byte[] routeID, BoundingBox box) {
		this.routeID = routeID;
		this.box = box;
	}

	public byte[] getRouteID() {
		return routeID;
	}

	public BoundingBox routeBoundingBox() {
		return box;
	}
}
