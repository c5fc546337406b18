package com.alvatec.map.geocode;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIRequest;

import nav.sdk.AppRuntime;
import nav.sdk.BaseGeocodeRequest;
import nav.sdk.ChannelRequest;
import nav.sdk.GeoPoint3;
import nav.sdk.GeocodeRequest2;
import nav.sdk.LcHolder;
import nav.sdk.NbiListenerAdapter;
import nav.sdk.ReverseGeocodeListener2;

/**
 * Looks up the address at a latitude and longitude. The listener hears the request state changes
 * and the address on the main thread, through the engine (event code 15).
 */
public class ReverseGeocodeRequest implements NBIRequest {
	private GeoPoint3 point;
	private GeocodeRequest2 request;

	/**
	 * @param context the SDK context
	 * @param latitude latitude of the point
	 * @param longitude longitude of the point
	 * @param option not used: the request sends only the point and its scale
	 * @param listener receives the address
	 */
	public ReverseGeocodeRequest(NBIContext context, double latitude, double longitude, boolean option,
			ReverseGeocodeListener listener) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		context.getInternalObject();
		point = new GeoPoint3(latitude, longitude);
		request = new GeocodeRequest2(
				new ChannelRequest(new ReverseGeocodeListener2(new ResultHandler(this, listener))),
				AppRuntime.getDefault());
	}

	public void startRequest() {
		request.start(point);
	}

	public boolean isRequestInProgress() {
		return request.isRequestInProgress();
	}

	public void cancelRequest() {
		request.cancelRequest();
	}

	/**
	 * Turns the internal callbacks into the public listener's, with this request.
	 */
	private static final class ResultHandler extends NbiListenerAdapter implements nav.sdk.ReverseGeocodeListener {
		ResultHandler(ReverseGeocodeRequest request, ReverseGeocodeListener listener) {
			super(request, listener);
		}

		public void onReverseGeocode(LcHolder location, BaseGeocodeRequest request) {
			((ReverseGeocodeListener) mListener).onReverseGeocode(
					new ReverseGeocodeInformation(location.getLc()), (ReverseGeocodeRequest) mRequest);
		}
	}
}
