/*
 * Writes log entries to the data source's logger when AppConfig supplies one, and otherwise to
 * standard output. In both cases any cause is logged after the message.
 */
package nav.sdk;

public final class Logger2 {

	private int count = 0;
	private boolean debugMode = false;

	public Logger2() {
	}
		
	/**
	 * Synchronized so that one entry's message and stack trace are not interleaved with those of
	 * another caller.
	 */
	public synchronized void log(LogEntry logEntry) {
		ComponentFactory dataSource = null;
		try {
			// Any failure getting the data source is swallowed, so logging falls back to
			// System.out instead of throwing.
			dataSource = AppConfig.getInstance().getDataSource();
		} catch (Exception e) {				
		}
		if (dataSource != null && dataSource.getLogger() != null) {
			dataSource.getLogger().logMessage(logEntry.toString());
			if (logEntry.getCause() != null) {
				dataSource.getLogger().logException(logEntry.getCause());
			}
		} else {
			System.out.println(logEntry);
			if (logEntry.getCause() != null) {
				logEntry.getCause().printStackTrace();
			}
		}
	}
}
