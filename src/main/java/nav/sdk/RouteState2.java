/*
 * Tracks one route request (origin, destination, options and ProfileSettings) together with a
 * numeric state, a phase derived from it and several flags. setState is where the phase follows
 * the state, though setPhase can still override it directly. The no-argument constructor leaves
 * every field at its default, including a null trace, phase 0 and active false. The four-argument
 * one starts an active request.
 */
package nav.sdk;

public class RouteState2 {
    private Place2 origin;
    private Place2 destination;
    private RouteOptions routeOptions;
    private ProfileSettings trace;
    private int state;
    /**
     * Starts true only through the four-argument constructor; setActive changes it afterwards.
     */
    private boolean active;
    private byte[] payload;
    private String language;
    private boolean notified;
    private boolean pending;
    private byte phase;
    private RouteResult navResult;

    public RouteState2() {
    }

    public RouteState2(final Place2 origin, final Place2 destination, final RouteOptions routeOptions, final ProfileSettings trace) {
        this.state = 0;
        this.active = true;
        this.notified = false;
        this.pending = false;
        this.phase = 0;
        this.origin = origin;
        this.destination = destination;
        this.routeOptions = routeOptions;
        // A null trace is replaced with a fresh ProfileSettings, so getTrace never returns null
        // for objects built by this constructor.
        if (trace != null) {
            this.trace = trace;
        }
        else {
            this.trace = new ProfileSettings();
        }
        // Overwrites the 0 set above, so a new request starts in phase 1.
        this.phase = 1;
    }

    public byte getPhase() {
        return this.phase;
    }

    public void setPhase(final byte phase) {
        this.phase = phase;
    }

    public Place2 getDestination() {
        return this.destination;
    }

    public Place2 getOrigin() {
        return this.origin;
    }

    public RouteOptions getRouteOptions() {
        return this.routeOptions;
    }

    public ProfileSettings getTrace() {
        return this.trace;
    }

    public boolean isFinished() {
        return this.state == 7;
    }

    public NullLocation getError() {
        return null;
    }

    public RouteResult getNavResult() {
        return this.navResult;
    }

    public void setNavResult(final RouteResult navResult) {
        this.navResult = navResult;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public NullLocation getSession() {
        return null;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Example: setState(8) sets phase 5, setState(4) sets phase 4, and setState(7) sets phase 3
     * and makes isFinished true. States without a case, such as 2, leave the phase unchanged.
     */
    public void setState(final int state) {
        this.state = state;
        switch (this.getState()) {
            case 3:
            case 8: {
                this.setPhase((byte)5);
                break;
            }
            case 4:
            case 5: {
                this.setPhase((byte)4);
                break;
            }
            case 7: {
                this.setPhase((byte)3);
                break;
            }
        }
    }

    public SearchResult getSnapshot() {
        return null;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setPayload(final byte[] payload) {
        this.payload = payload;
    }

    public boolean isNotified() {
        return this.notified;
    }

    public void markNotified(final boolean b) {
        this.notified = true;
    }

    public void clearPending(final boolean b) {
        this.pending = false;
    }

    public boolean isPending() {
        return this.pending;
    }

    public String getTag() {
        return null;
    }

    public GpsPoint getCurrentLocation() {
        if (this.getOrigin() != null) {
            return new GpsPoint(this.getOrigin().getLocation().getLatitude(), this.getOrigin().getLocation().getLongitude());
        }
        // Without an origin, the pair -999.0, -999.0 is returned; it lies outside the valid
        // latitude and longitude ranges.
        return new GpsPoint(-999.0, -999.0);
    }
}
