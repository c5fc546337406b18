package com.alvatec.map.android;

import android.graphics.Bitmap;

import com.alvatec.common.NBIContext;
import com.alvatec.coupons.data.Coupon;
import com.alvatec.coupons.data.Store;
import com.alvatec.map.data.Coordinates;
import nav.sdk.Location2;
import com.alvatec.map.data.MapVector;
import com.alvatec.map.data.Place;

import nav.sdk.RouteOptions;
import nav.sdk.AppRuntime;
import nav.sdk.ResourcePack;
import nav.sdk.ProviderSession;
import nav.sdk.GeoResult;
import nav.sdk.Place2;
import nav.sdk.NavInvocation;
import nav.sdk.CouponActionEvent;
import nav.sdk.Analytics;
import nav.sdk.Coupon3;

/**
 * Utility methods for the Map feature
 */
public class MapUtils {

	/**
	 * Powers of two, so these values can be combined as bit flags.
	 */
	public static final int ROUTING_ICON_SMALL = 1;
	public static final int ROUTING_ICON_MEDIUM = 2;
	public static final int ROUTING_ICON_LARGE = 4;

	/**
	 * These three strings are the only viewType values recordCouponAnalyticsEvent accepts;
	 * anything else throws.
	 */
	public static final String COUPON_ANALYTICS_EVENT_VIEW_DETAILS = "view";

	public static final String COUPON_ANALYTICS_EVENT_CALL = "call";

	public static final String COUPON_ANALYTICS_EVENT_NAVIGATE = "navigate";

	/**
	 * Returns whether navigation is available and records the result as an analytics event.
	 * 
	 * @param context NBIContext
	 * @throws IllegalArgumentException if context is null.
	 * @return boolean indicating whether navigation is available
	 */
	public static boolean isNavigationAvailable(NBIContext context)
	{
		if(context == null) {
			throw new IllegalArgumentException("context cannot be null.");
		}
		
		// Every call records and flushes an analytics event, so this is more than a plain check.
		AppRuntime runtime = ((AppRuntime)context.getInternalObject());
		boolean navAvail = runtime.isNavigationEnabled();

		// Record analytic
		NavInvocation navInvocation = new NavInvocation("Android", context
				.getCarrier(), context.getNbiVersion(), navAvail);
		Analytics.recordNavInvocation(navInvocation);
		Analytics.flush();

		return navAvail;
	}
	
	/**
	 * Instructs the navigation app to navigate the user to the specified destination using the
	 * specified route and vehicle settings.
	 * 
	 * @param context NBIContext
	 * @param destination Place to be routed to
	 * @param routeType fastest | shortest | easiest 
	 * @param avoid String containing one or more of "C", "F", "T", "H"
	 * @param vehicle str containing car | bicycle | truck | pedestrian
	 * @param immediate boolean specifying whether navigation should begin immediately or not
	 * @throws IllegalArgumentException if any of the Arguments are Null. 
	 */
	public static void navigateTo(NBIContext context, Place destination, String routeType, String avoid,
			String vehicle, boolean immediate)
	{
		// All strings are required, but an empty routeType, avoid or vehicle just omits that
		// parameter from the command.
		if ((context == null) || (destination == null) || (routeType == null) ||
			(avoid == null) || (vehicle == null)) {
			throw new IllegalArgumentException("Arguments cannot be null.");
		}
		
		// Create NavInvocation
		// Record analytic
		NavInvocation navInvocation = new NavInvocation("Android", context
				.getCarrier(), context.getNbiVersion(), (Place2) destination
				.getInternalObject(), buildRouteSettings(routeType, avoid, vehicle));
		Analytics.recordNavInvocation(navInvocation);
		Analytics.flush();
		
		// Builds "&commands=N&immediate=T&lat=..." with each parameter prefixed by '&', then hands
		// it to the runtime.
		StringBuffer buffer = new StringBuffer();
				
		buffer.append("&commands=").append("N");
			
		//set immediate option for route calculation
		if (immediate) {
			buffer.append("&immediate=").append("T");
		} else {
			buffer.append("&immediate=").append("F");
		}
		
		Location2 location = destination.getLocation();
		
		// Coordinates
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		
		// -999.0 is the missing-coordinate marker, as in MapConfiguration, so such coordinates are
		// left out.
		if ((latitude != -999.0) && (longitude != -999.0)) {
			buffer.append("&lat=").append(location.getLatitude());
			buffer.append("&lon=").append(location.getLongitude());
		}
		
		if ((location.getAirport() != null) && (location.getAirport().length() > 0)) {
			buffer.append("&airportcode=").append(location.getAirport());
		}
		if ((destination.getName() != null) && (destination.getName().length() > 0)) {
			// Text fields go through Place.makeStringForApp2App; coordinates, the airport code and
			// the route options are appended as they are.
			buffer.append("&name=").append(Place.makeStringForApp2App(destination.getName()));
		}
		if ((location.getStreet() != null) && (location.getStreet().length() > 0)) {
			// Sends the address and a space (when there is an address), then the street, but only
			// when the street is non-empty.
			buffer.append("&street=").append(Place.makeStringForApp2App(
					(location.getAddress() != null ? location.getAddress() + " " : "") +
																	   location.getStreet()));
		}
		if ((location.getCity() != null) && (location.getCity().length() > 0)) {
			buffer.append("&city=").append(Place.makeStringForApp2App(location.getCity()));
		}
		if ((location.getState() != null) && (location.getState().length() > 0)) {
			buffer.append("&state=").append(Place.makeStringForApp2App(location.getState()));
		}
		if ((location.getPostalCode() != null) && (location.getPostalCode().length() > 0)) {
			buffer.append("&postal=").append(Place.makeStringForApp2App(location.getPostalCode()));
		}
		if ((location.getCountry() != null) && (location.getCountry().length() > 0)) {
			buffer.append("&country=").append(Place.makeStringForApp2App(location.getCountry()));
		}
		
		if ((routeType != null) && (routeType.length() > 0)) {
			buffer.append("&navroutetype=").append(routeType);
		}
		
		if ((avoid != null) && (avoid.length() > 0)) {
			buffer.append("&navavoid=").append(avoid);
		}
		
		if ((vehicle != null) && (vehicle.length() > 0)) {
			buffer.append("&navvehicletype=").append(vehicle);
		}
		
		AppRuntime runtime = ((AppRuntime)context.getInternalObject());
		runtime.dispatchCommand(new String(buffer));
	}

	/**
	 * Build the RouteSettings object using the flags from the string.
	 * @param routeType
	 * @param avoid
	 * @param vehicle
	 * @return the route settings
	 */
	private static RouteOptions buildRouteSettings(String routeType, String avoid,
			String vehicle) {
		
		// RouteType
		RouteOptions routeSettings = RouteOptions.createEmpty();
		int routeFlags = routeSettings.getRouteType();
		// Case-insensitive. An unrecognized routeType keeps the RouteOptions default.
		if (routeType.equalsIgnoreCase("easiest")) {
			routeFlags = 2;
		} else if (routeType.equalsIgnoreCase("fastest")) {
			routeFlags = 0;
		} else if (routeType.equalsIgnoreCase("shortest")) {
			routeFlags = 1;
		}
		routeSettings.setRouteType(routeFlags);
		
		// Avoid
		int avoidFlags = 0;
		// Letters are case-sensitive, unknown characters are ignored, and repeats add nothing. For
		// example, "CT" gives 0x1|0x2 = 0x3, and "FH" gives 0x10|0x4 = 0x14.
		for (int i = 0; i < avoid.length(); i++) {
			char value = avoid.charAt(i);
			switch (value) {
			case 'C':
				avoidFlags |= 0x1;
				break;
			case 'F':
				avoidFlags |= 0x10;
				break;
			case 'H':
				avoidFlags |= 0x4;
				break;
			case 'T':
				avoidFlags |= 0x2;
				break;
			default:
				break;
			}
		}
		routeSettings.setAvoidFeatures(avoidFlags);
		
		// Vehicle
		int vehicleFlags = routeSettings.getVehicleType();
		if (vehicle.equalsIgnoreCase("bicycle")) {
			vehicleFlags = 2;
		} else if (vehicle.equalsIgnoreCase("car")) {
			vehicleFlags = 0;
		} else if (vehicle.equalsIgnoreCase("pedestrian")) {
			vehicleFlags = 3;
		} else if (vehicle.equalsIgnoreCase("truck")) {
			vehicleFlags = 1;
		}
		routeSettings.setVehicleType(vehicleFlags);
		
		return routeSettings;
	}

	/**
	 * Get Icon for specified routing string, sized for the screen density.
	 * 
	 * @param context NBIContext
	 * @param routingString The routing string action for which icon will be returned.
	 * @return the icon image
	 */
	public static Bitmap getRoutingIconImage(NBIContext context, String routingString) {
		
		AppRuntime runtime = ((AppRuntime)context.getInternalObject());
		ResourcePack respak = new ResourcePack(runtime.getAndroidContext(), "respak.zip");
		float scale = runtime.getAndroidContext().getResources().getDisplayMetrics().density;
		String prefix = "medium";
		// A density of exactly 1 gives "medium". For example, density 2.0 gives "large-" +
		// routingString + ".png".
		if(scale > 1) {
			prefix = "large";
		} else if (scale < 1) {
			prefix = "small";
		}
		
		String res = prefix + "-" + routingString + ".png";
		return respak.loadNavIcon(res);
	}
	
	/**
	 * Map Distance Helper Function that computes distance between two coordinates.
	 * @param from start point
	 * @param to end point
	 * @return The computed MapVector.
	 */
	public static MapVector mapDistance(Coordinates from, Coordinates to)
	{
		// One-element out-parameter: GeoResult.distance returns the distance and writes the
		// bearing into bearing[0].
		double[] bearing = new double[1];
		double distance = GeoResult.distance(from.getLatitude(), from.getLongitude(),
				to.getLatitude(), to.getLongitude(), bearing);

		return new MapVector(bearing[0], distance);
	}

	/**
	 * Analytics for coupon view event.
	 * 
	 * @param viewType The view event type.
	 * @param coupon The coupon. Cannot be null.
	 * @param store Store that the coupon will be redeemable at.
	 */
	public static void recordCouponAnalyticsEvent(NBIContext context, String viewType, Coupon coupon, Store store) {
		// context is not checked here. A null viewType fails the check below and throws
		// IllegalArgumentException.
		if (coupon == null) {
			throw new IllegalArgumentException("coupon is null");
		}
		boolean isValidViewType = COUPON_ANALYTICS_EVENT_VIEW_DETAILS.equals(viewType) ||
								  COUPON_ANALYTICS_EVENT_CALL.equals(viewType) ||
								  COUPON_ANALYTICS_EVENT_NAVIGATE.equals(viewType);
		
		if (!isValidViewType) {
			throw new IllegalArgumentException("event is invalid.");
		}
		
		Coupon3 couponInternal = ProviderSession.convertCoupon(coupon);
		CouponActionEvent actionEvent = new CouponActionEvent(viewType, couponInternal);
		
		// Optional: without a store, the event is sent with no coupon location.
		if (store != null) {
			actionEvent.setCouponLocation(ProviderSession.convertStore(store));
		}

		Analytics.recordCouponAction(actionEvent);
		Analytics.flush();
		return;
	}
}
