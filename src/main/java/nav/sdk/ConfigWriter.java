package nav.sdk;

/**
 * Writes QA-log records (FeatureFlags.qaLogging) as text lines through EventLog: call traces,
 * fixes, error codes and the cell, Wi-Fi and result data of network location requests.
 */
public final class ConfigWriter {
	private static boolean traceEnabled = false;

	public static void setTraceEnabled(boolean enabled) {
		traceEnabled = enabled;
	}

	// Phase 0 enters a call, 1 leaves it, 2 and 3 mark events within it.
	public static void trace(byte phase, String where, String detail) {
		if (traceEnabled) {
			write("trace", phase, where, detail);
		}
	}

	public static void log(String message) {
		write("log", message);
	}

	public static void logCode(int code) {
		write("code", code);
	}

	public static void logFix(double longitude, double latitude, short code, byte type) {
		write("fix", longitude, latitude, code, type);
	}

	public static void logLocation(Object result) {
		write("location", result);
	}

	public static void logGeoResult(Object result) {
		write("georesult", result);
	}

	public static void writeFix(Object fix) {
		write("gpsfix", fix);
	}

	public static void logTileEvent(Object tile, int event, byte source) {
		write("tile", tile, event, source);
	}

	public static void writeUrl(byte type, String url) {
		write("url", type, url);
	}

	// One record: the fields separated by commas.
	public static void write(Object... fields) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			line.append(i > 0 ? "," : "").append(fields[i]);
		}
		EventLog.logText(line.toString());
	}
}
