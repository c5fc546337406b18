package com.alvatec.map.geocode;

import com.alvatec.common.NBIListener;

/**
 * Receives the address a ReverseGeocodeRequest found, along with the request state changes of
 * NBIListener.
 */
public interface ReverseGeocodeListener extends NBIListener {
	/**
	 * Called with the address at the requested point.
	 * 
	 * @param information the address found
	 * @param request the request that found it
	 */
	void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeRequest request);
}
