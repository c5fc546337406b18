package stubs.server;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import nav.sdk.AnimationController;
import nav.sdk.DataNode;
import nav.sdk.MapProjection;
import nav.sdk.ParamUtil;
import nav.sdk.XmlElement;

/**
 * Stand-in for the service's analytics collection: answers the SDK's "analytics-events" request.
 * It stores every analytics-event it is sent (see {@link #received()}), and when the request asks
 * for the analytics configuration it turns on each event category asked for.
 */
public final class AnalyticsHandler implements Handler {
    /** Upload at the latest after this many seconds; records live this many minutes. */
    static final int MAX_HOLD_TIME = 60;
    static final int MAX_DATA_AGE = 24 * 60;
    static final int MAX_REQUEST_SIZE = 64 * 1024;

    /** Category asked for -> configuration element sent back and the event types it enables. */
    private static final String[][] CATEGORIES = {
        { "gold-category", "gold-events-config", "search-detail-event", "map-event", "place-message-event", "call-event" },
        { "poi-category", "poi-events-config", "search-query-event" },
        { "route-tracking-category", "route-tracking-config", "route-request-event", "route-reply-event", "route-state-event" },
        { "gps-probes-category", "gps-probes-config", "gps-probes-event" },
        { "wifi-probes-category", "wifi-probes-config", "wifi-probes-event" },
        { "feedback-category", "feedback-config", "feedback-event" },
        { "app-errors-category", "app-errors-config", "app-error-event" },
        { "nav-invocation-category", "nav-invocation-config", "nav-invocation-event" },
        { "coupons-category", "coupon-events-config", "coupon-analytics-action-event" },
    };

    private static final List<String> received = new ArrayList<>();

    /**
     * The events stored so far, one line each: the event element's name, then its action or
     * platform when it has one, e.g. "coupon-analytics-action-event view".
     */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public XmlElement reply(DataNode request) {
        for (Enumeration e = request.getChildrenNamed("analytics-event"); e.hasMoreElements(); ) {
            DataNode event = (DataNode) e.nextElement();
            for (Enumeration c = event.getChildren(); c.hasMoreElements(); ) {
                DataNode body = (DataNode) c.nextElement();
                String detail = ParamUtil.getStringOrEmpty(body, "action");
                DataNode action = body.getChildCount() > 0 ? body.getChild(0) : null;
                if (detail.length() == 0 && action != null) {
                    detail = action.getName() + " " + ParamUtil.getStringOrEmpty(action, "platform");
                }
                synchronized (AnalyticsHandler.class) {
                    received.add((body.getName() + " " + detail).trim());
                }
            }
        }
        XmlElement reply = new XmlElement("reply");
        DataNode want = AnimationController.getOnlyChild(request, "want-analytics-config");
        DataNode categories = want == null ? null : AnimationController.getOnlyChild(want, "event-categories");
        if (categories != null) {
            XmlElement config = new XmlElement("analytics-config", reply);
            MapProjection.putLittleEndianLong(config, "max-hold-time", MAX_HOLD_TIME);
            MapProjection.putLittleEndianLong(config, "max-data-age", MAX_DATA_AGE);
            MapProjection.putLittleEndianLong(config, "max-request-size", MAX_REQUEST_SIZE);
            XmlElement gold = null;
            for (int i = 0; i < CATEGORIES.length; i++) {
                if (AnimationController.getOnlyChild(categories, CATEGORIES[i][0]) == null) {
                    continue;
                }
                XmlElement element = new XmlElement(CATEGORIES[i][1], config);
                // Priority by category: the order above, first is highest.
                MapProjection.putLittleEndianLong(element, "priority", CATEGORIES.length - i);
                if (i == 0) {
                    gold = element;
                } else if (i == 3) {
                    MapProjection.putLittleEndianLong(element, "sample-rate", 1);
                } else if (i == 4) {
                    MapProjection.putLittleEndianLong(element, "max-speed", 30);
                    MapProjection.putLittleEndianLong(element, "collection-interval", 60);
                    MapProjection.putLittleEndianLong(element, "minimum-distance-delta", 100);
                    MapProjection.putLittleEndianLong(element, "max-horizontal-uncertainty", 100);
                }
            }
            if (gold != null) {
                // The gold configuration names the event types to send at once.
                for (int i = 0; i < CATEGORIES.length; i++) {
                    if (AnimationController.getOnlyChild(categories, CATEGORIES[i][0]) != null) {
                        for (int j = 2; j < CATEGORIES[i].length; j++) {
                            new XmlElement("event-type", gold).putString("name", CATEGORIES[i][j]);
                        }
                    }
                }
            }
        }
        return reply;
    }
}
