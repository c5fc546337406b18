package nav.sdk;

/**
 * Causes debugging info to be logged.
 */
public final class DebugLog {

	/** Turns debug logging on or off. */
	public static boolean enabled = false;

	/**
	 * Logs an exception.
	 * 
	 * @param e
	 *            Exception to log.
	 */
	public static void logException(Exception e) {
		// Nothing is logged while disabled, and a null exception is always dropped.
		if (enabled && e != null) {
			Log2.logThrowable(e, 1152921504606846976L, (byte) 1);
		}
	}

	/**
	 * Log a misc object to debug log.
	 * 
	 * @param o
	 *            Object to log.
	 */
	public static void logObject(Object o) {
		if (enabled) {

			Log2.logObject(o, 1152921504606846976L, (byte) 1);
		}

	}

	/**
	 * Log as trace.
	 *
	 * @param o Object to log.
	 */
	public static void logTrace(Object o) {
		// logTrace and logInfo differ only in the level byte passed to Log2.
		if (enabled) {

			Log2.logObject(o, 1024L, (byte) 8);
		}
	}

	/**
	 * Log as info.
	 *
	 * @param o Object to log.
	 */
	public static void logInfo(Object o) {
		if (enabled) {

			Log2.logObject(o, 1024L, (byte) 4);
		}
	}
}
