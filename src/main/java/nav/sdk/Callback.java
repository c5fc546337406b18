/*
 * Declares one no-argument, no-result notification method, onDone, for implementers.
 */
package nav.sdk;

public interface Callback {
	void onDone();
}
