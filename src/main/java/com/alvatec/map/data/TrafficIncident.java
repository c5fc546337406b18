package com.alvatec.map.data;

import nav.sdk.Incident;

/**
 * A traffic incident shown on the map.
 */
public class TrafficIncident {
	private final Incident incident;

	public TrafficIncident(Incident incident) {
		this.incident = incident;
	}

	public String getDescription() {
		return incident.getDescription();
	}
}
