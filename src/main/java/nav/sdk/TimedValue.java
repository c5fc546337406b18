/*
 * Pairs a timestamp with an arbitrary value, both visible within the package.
 */
package nav.sdk;

public class TimedValue {
	long timestamp;
	Object value;
	
	public void reset() {
	}
}
