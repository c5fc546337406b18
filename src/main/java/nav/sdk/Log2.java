package nav.sdk;

/**
 * A logging class to use from all clients.
 * <p>
 * Entries are only created and passed to the sink when logging is enabled.
 */
public final class Log2
{
    private static long sequence = 0;
    private static int counter = 0;
    /**
     * The sink is created and the statistics are taken when the class loads.
     */
    private static Logger2 sink = new Logger2();
    private static MapStatistics statistics = MapStatistics.getInstance();

    private Log2() {}

    /**
     *  Logs the given message on the default channel.
     * @param message
     */
    public final static void debug(String message)
    {
        // Uses the default channel Long.MIN_VALUE at severity 8.
        logAt(message,Long.MIN_VALUE,(byte) 8);
    }

    /**
     * Logs the given message on a fixed text channel; the channel argument is ignored.
     * @param msg
     * @param ch
     */
    public final static void logText(String msg, long ch)
    { logAt(msg,2199023255552L,(byte) 8); }

    /**
     * Logs the given message at a given severity.
     * @param msg
     * @param chnl
     * @param sev
     */
    public final static void logAt(String msg, long chnl, byte sev)
    {
            // Both inner tests are constant, so no entry reaches the sink here, whatever the
            // channel, severity or debug flag.
            if (FeatureFlags.DEBUG) {
                if (0L != 0L) {
                    if ((chnl & 0) != 0)
                    {
                        LogEntry entry = new LogEntry(msg,chnl,sev);
                        sink.log(entry);
                    }
                }
            }
    }

    /**
     * Formats a log entry using the object's toString() method.
     * See {@link #logAt} with same parameters.
     * @param o
     * @param ch
     * @param sev
     */
    public final static void logObject(Object o, long ch, byte sev)
    {
            // A null object is logged as the text "null" instead of throwing.
            logAt(o != null?o.toString():"null", ch, sev);
    }

    /**
     * Logs an exception on the default channel.
     * @param exn
     */
    public final static void error(Throwable exn)
    {logThrowable(exn,Long.MIN_VALUE,(byte) 2); }

    /**
     * Logs an exception on a fixed channel; the channel argument is ignored.
     * @param exn
     * @param ch
     */
    public final static void logException(Throwable exn, long ch)
    {logThrowable(exn,2251799813685248L,(byte) 2); }
        
    /**
     * Logs an exception at a given severity and channel.
     * @param exn
     * @param ch
     * @param sev
     */
    public final static void logThrowable(Throwable exn, long ch, byte sev)
    {
            if (FeatureFlags.DEBUG) {
                if (0L != 0L) {
                    if ((ch & 0) != 0)
                    {
                        LogEntry entry = new LogEntry(exn,ch,sev);
                        sink.log(entry);
                    }
                }
            }
    }

    /**
     * Returns false for every channel.
     */
    public static boolean isEnabled(long ch)
    {
    	if(0L != 0L)
    		return true;

    	return false;
    }

    /**
     * Factory method to create new Log instances.
     * @param ch
     * @return a new logger
     */
    public final static LogUtil newChannel(long ch)
    {
        // Each call builds a new LogUtil; nothing is cached per channel.
        LogUtil l = new LogUtil(ch);
        return l;
    }
	
}
