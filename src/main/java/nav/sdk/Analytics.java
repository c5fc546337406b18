/*
 * Forwards analytics calls from static methods to the AnalyticsCollector singleton, so callers
 * never hold a collector themselves. It also keeps two parallel arrays, event names and one flag
 * per name; resetEnabledEvents clears every flag and enableEvent sets one entry at a time.
 */
package nav.sdk;

public final class Analytics {

    /**
     * Index i names the event whose flag is eventEnabled[i], so the order here must stay in step
     * with that array.
     */
    static String[] eventNames = {
            "", "search-query-event",
            "search-detail-event", "map-event", "place-message-event",
            "call-event", "add-favorites-event", "route-request-event",
            "route-reply-event", "route-state-event", "gps-probes-event",
            "impression-event", "facebook-update-event",
            "wifi-probes-event", "feedback-event", "app-error-event",
            "nav-invocation-event", "coupon-analytics-action-event",
            "weburl-event", "arrival-event", "asr-event"
    };


    /**
     * Sized from eventNames so each name has a flag, all false at first as Java initializes
     * boolean arrays.
     */
    static boolean[] eventEnabled = new boolean[eventNames.length];

    private Analytics() {
    }

    public static void recordEvent(String state, int duration, float distance) {
		AnalyticsCollector.getInstance().recordEvent(state, duration, distance);
    }
    public static void flush() {
    	AnalyticsCollector.getInstance().flush();
    }
    public static int submitEvent(SearchQuery payload) {
    	return AnalyticsCollector.getInstance().addLocationRecord(payload);
    }

    public static void recordMetric(PoiRecord startPoint, PoiRecord finishPoint, String reason) {
    	AnalyticsCollector.getInstance().recordRouteEvent(startPoint, finishPoint, reason);
    }
    
    public static void recordRouteReply(int duration, float distance) {
    	AnalyticsCollector.getInstance().recordRouteReplyEvent(duration, distance);
    }

	static void resetEnabledEvents() {
		for (int i = 0; i < eventEnabled.length; i++) {
			eventEnabled[i] = false;
		}
	}

	/**
	 * The match ignores case and stops at the first hit, so an unknown name changes nothing.
	 */
	static void enableEvent(String name) {
		for (int i = 0; i < eventNames.length; i++) {
			if (eventNames[i].equalsIgnoreCase(name)) {
				eventEnabled[i] = true;
				return;
			}
		}
	}
	
	public static void register (GpsPosition payload) {
		if (AnalyticsCollector.getInstance() != null) {
			AnalyticsCollector.getInstance().onLocation(payload);
		}
	}

	public static void recordNavInvocation(final NavInvocation invocation) {
	   AnalyticsCollector.getInstance().recordNavInvocationEvent(invocation);
	}

	public static void recordCouponAction(final CouponActionEvent event) {
	   AnalyticsCollector.getInstance().recordCouponEvent(event);
	}
}
