/*
 * Static logging front end whose methods, all but logError and getSize, are synchronized on the
 * EventLog class, so calls from different threads run one at a time. The typed loggers for GPS
 * fixes, raster cache state and traffic each send one fixed command code and value through
 * sendCommand. Each wraps the send in a try/catch that passes the exception message, prefixed with
 * a tag, to logError. logPosition goes through sendPosition with command 3, and logMessage goes
 * through writeInternal. Shared static state is the store marker, the active flag and the logger
 * channel, all created when the class loads.
 */
package nav.sdk;

import java.io.InputStream;

public class EventLog {
    protected static NullMarker store = new NullMarker();
    private static boolean active = false;
    /**
     * Created once when the class loads and used by logError for every warning; the argument is
     * handed straight to Log2.newChannel.
     */
    private static LogUtil logger = Log2.newChannel(1048576L);

    public synchronized static void close() {

    }

    public synchronized static void clear() {

    }

    public synchronized static void sendCommand(final short command, final int value) {

    }

    public synchronized static void logPosition(final GpsPosition position) {
        // sendPosition is also synchronized on EventLog.class, and Java monitors are re-entrant,
        // so this nested call from the lock holder does not block.
        sendPosition((short)3, position);
    }

    public synchronized static void logGpsFix(final GpsPosition position) {
        try {
            // Only the fixed pair 38 and 82 is sent; the position argument does not reach
            // sendCommand.
            sendCommand((short)38, 82);
        }
        catch (Exception ex) {
            // A failure becomes a warning tagged with the method name and is not passed on to the
            // caller.
            logError("logGpsFixInternal > " + ex.getMessage());
        }
    }

    public synchronized static void setActive(final boolean enabled) {

    }

    private static synchronized void writeInternal(final String message) {

    }

    public synchronized static void writeBlob(final byte[] data) {

    }

    public synchronized static void logEvent(final String name, final int value1, final int value2, final int value3) {

    }

    public synchronized static void logNamedEvent(final String name, final String value1, final String value2, final int value3) {

    }

    public synchronized static void logCount(final String name, final int value1, final int value2, final int value3) {

    }

    public synchronized static void logTiming(final String name, final int value1, final int value2, final int value3) {

    }

    public synchronized static void logMessage(final String message) {
        // writeInternal is private, so this method is the public route to it; the text is passed
        // unchanged.
        writeInternal(message);
    }

    public synchronized static void startLogging() {

    }

    public synchronized static void stopLogging() {

    }

    public synchronized static void logText(final String text) {

    }

    private synchronized static void sendPosition(final short command, final GpsPosition position) {

    }

    public synchronized static void logRasterCacheState(final int value1, final int value2, final int value3, final int value4, final int value5) {
        try {
            // None of the five counters is forwarded; every call sends the same command 86 with
            // value 20, and a failure becomes a tagged warning as in the other typed loggers.
            sendCommand((short)86, 20);
        }
        catch (Exception ex) {
            logError("logRasterCacheState > " + ex.getMessage());
        }
    }

    public synchronized static void logTile(final int tileX, final int tileY, final int zoom, final byte value1, final byte value2) {

    }

    public synchronized static void logTrafficSession(final String session) {
        try {
            sendCommand((short)53, 200);
        }
        catch (Exception ex) {
            logError("logTrafficSession > " + ex.getMessage());
        }
    }

    public synchronized static void logTrafficRegion(final int region, final double latitude, final double longitude, final String name) {
        try {
            sendCommand((short)137, 36);
        }
        catch (Exception ex) {
            logError("logTrafficRegion > " + ex.getMessage());
        }
    }

    public synchronized static void logTrafficFlow(final String name, final String value, final char direction, final double latitude, final double longitude) {
        try {
            sendCommand((short)138, 43);
        }
        catch (Exception ex) {
            // The tag reads logTrafficFlow2, not the method name, so a search of the warning log
            // for this method needs that exact text.
            logError("logTrafficFlow2 > " + ex.getMessage());
        }
    }

    /**
     * Not synchronized, so it takes no class lock itself; the catch blocks above reach it while
     * already holding the lock.
     */
    protected static void logError(final String message) {
        EventLog.logger.warning(message);
    }

    /**
     * Protected, so only subclasses and classes in nav.sdk can create instances; every other
     * member of the class is static.
     */
    protected EventLog() {
        super();
    }

    public synchronized static InputStream getInputStream() {
        // Callers get null here and must not read from the result.
        return null;
    }

    public static int getSize() {
        // Unlike its neighbours this method is not synchronized; it returns the constant 0.
        return 0;
    }
}
