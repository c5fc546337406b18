package nav.sdk;

/**
 * The id of the traffic record of the route last received.
 */
final class TrafficState {
    private static String recordId;

    private TrafficState() {
    }

    static synchronized void setRecordId(String id) {
        recordId = id;
    }
}
