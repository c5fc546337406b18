package nav.sdk;

/**
 * The traffic record a route reply names (its traffic-record-identifier), for the navigation
 * state the reply was parsed into.
 */
final class TrafficRecord {
    private String identifier;

    TrafficRecord(DataNode reply, NavContext state, String identifier) {
        this.identifier = identifier;
    }

    final String getIdentifier() {
        return this.identifier;
    }
}
