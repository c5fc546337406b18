package nav.sdk;

/**
 * This class is used to aggregate log information for each log entry.
 * 
 *
 */
public final class LogEntry
{
	private long category;
	private byte level;
	private String message;
	private Throwable cause;

	/**
	 * Constructor used to build an entry with a message.
	 * 
	 * @param message the message for logging
	 * @param category One of the log categories.
	 * @param level The log level.
	 */
	public LogEntry(final String message, final long category, final byte level)
	{
		this.category = category;
		this.level = level;
		// The message may be null for entries built from a message.
		this.message = message;
		System.currentTimeMillis();
	}

	/**
	 * Constructor used to build an entry with a throwable exception.
	 * 
	 * @param cause The Throwable cause for this result.
	 * @param category One of the log categories.
	 * @param level The log level.
	 */
	public LogEntry(final Throwable cause, final long category, final byte level)
	{
		this.category = category;
		this.level = level;
		this.cause = cause;
		// The throwable's message may be null, in which case toString prints "null".
		message = cause.getMessage();
		System.currentTimeMillis();
	}

	/**
	 * Extracts information for each entry in a String format for display.
	 * 
	 * @return A message string describing the log information.
	 */
	public final String toString()
	{
		// The output format is "[ category ] [ level ] message".
		final StringBuffer sb = new StringBuffer();
		sb.append("[ ");

		// Each category is a single bit matched by equality. A value with several bits set matches
		// none and prints as a number: for example, 2|8 prints 10. Long.MIN_VALUE is the top bit.
		// Adding a category here keeps the names in step with the values used in Log2 calls, such
		// as 2L for Local Search and 8L for Weather Search.
		if (category == Long.MIN_VALUE)
			sb.append("Common");
		else if (category == 256L)
			sb.append("Map");
		else if (category == 1024L)
			sb.append("Navigation");
		else if (category == 512L)
			sb.append("Traffic");
		else if (category == 2L)
			sb.append("Local Search");
		else if (category == 8L)
			sb.append("Weather Search");
		else if (category == 32768L)
			sb.append("SMS");
		else if (category == 4L)
			sb.append("Fuel Search");
		else if (category == 1048576L)
			sb.append("QA Logging");
		else if (category == 131072L)
			sb.append("Paid Search");
		else if (category == 32L)
			sb.append("Event Search");
		else if (category == 64L)
			sb.append("Theater Search");
		else if (category == 16L)
			sb.append("Movie Search");
		else if (category == 128L)
			sb.append("Venue Search");
		else if (category == 16384L)
			sb.append("Fileset");
		else if (category == 4096L)
			sb.append("Vector Tiles");
		else if (category == 2251799813685248L)
			sb.append("Store");
		else if (category == 524288L)
			sb.append("Application");
		else if (category == 262144L)
			sb.append("UI");
		else if (category == 1125899906842624L)
			sb.append("Network");
		else if (category == 4611686018427387904L)
			sb.append("TPS");
		else if (category == 2305843009213693952L)
			sb.append("SDK");
		else if (category == 2199023255552L)
			sb.append("Single Search");
		else if (category == 1L)
			sb.append("Geocode");
		else if (category == 65536L)
			sb.append("Sync");
		else if (category == 536870912L)
			sb.append("Touch");
		else if (category == 4503599627370496L)
			sb.append("GPS");
		else if (category == 1152921504606846976L)
			sb.append("Request");
		else if (category == 134217728L)
			sb.append("Settings");
		else if (category == 268435456L)
			sb.append("TileMaps");
		else if (category == 67108864L)
			sb.append("Cache");
		else if (category == 1073741824L)
			sb.append("Profile");
		else if (category == 2147483648L)
			sb.append("Memory Profiling");
		else if (category == 2097152L)
			sb.append("MOTD");
		else if (category == 4194304L)
			sb.append("ASR");
		else if (category == 8388608L)
			sb.append("Auth");
		else if (category == 1099511627776L)
			sb.append("Download Manager");
		else if (category == 2048L)
			sb.append("Announcement");
		else if (category == 4294967296L)
			sb.append("Speed Profiling");
		else if (category == 68719476736L)
			sb.append("Metadata");
		else if (category == 274877906944L)
			sb.append("Enhanced Data Manager");
		else if (category == 137438953472L)
			sb.append("System Test");
		else if (category == 17592186044416L)
			sb.append("Speed Limit Signs");
		else if (category == 16777216L)
			sb.append("Analytics");
		else if (category == 8796093022208L)
			sb.append("Unified Map");
		else if (category == 4398046511104L)
			sb.append("Authentication");
		else if (category == 34359738368L)
			sb.append("CellID");
		else if (category == 33554432L)
			sb.append("DataStore");
		else if (category == 8192L)
			sb.append("Place Messaging");
		else if (category == 9007199254740992L)
			sb.append("Audio");
		else
			sb.append(category);
		sb.append(" ] ");

		sb.append("[ ");

		// The known levels are 1, 2, 4 and 8. Any other value prints empty brackets rather than a
		// number, so the level cannot be recovered from the string. The levels are separate bits,
		// like the categories, and are matched by equality.
		switch(level)
		{
			case 8:
				sb.append("Informational");
				break;

			case 1:
				sb.append("Error");
				break;

			case 4:
				sb.append("Warning");
				break;

			case 2:
				sb.append("Severe");
					break;

			default:
				sb.append("");
				break;
		}
		sb.append(" ] ");
		sb.append(message);

		return sb.toString();
	}

	/**
	 * @return The cause associated with this logged result. Returns null if the
	 *            log was initially constructed with a message string.
	 */
	public final Throwable getCause()
	{
		return cause;
	}
}
