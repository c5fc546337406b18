/*
 * Holds a location, an accuracy byte and an incomplete flag, all set once by the constructor and
 * exposed only through getters.
 */
package nav.sdk;

public final class PositionResult {
    public static byte UNSET = -1;
    private Location2 location;
    private byte accuracy;
    private boolean incomplete;

    public PositionResult(Location2 location, byte accuracy, boolean incomplete) {
        this.location = location;
        this.accuracy = accuracy;
        this.incomplete = incomplete;
    }

    public final Location2 getLocation() {
        return this.location;
    }

    public final byte getAccuracy() {
        return this.accuracy;
    }

    public final boolean isIncomplete() {
        return this.incomplete;
    }

}
