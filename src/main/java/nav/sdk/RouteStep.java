/*
 * Read-only view of one route step: a command string, distance, duration, trip times and delays,
 * start and end places, a maneuver point, and toll, highway and ferry flags.
 */
package nav.sdk;

public interface RouteStep {
    DeltaTrack getElement();

    String getCommand();

    double getDistance();

    double getDuration();

    GeoPoint2 getManeuver();

    boolean isToll();

    PlaceName getStartPoint();

    PlaceName getEndPoint();

    double getTripTime();

    double getFreeFlowTripTime();

    double getTotalDelay();

    double getDelay();

    boolean isHighway();

    boolean isFerry();
}
