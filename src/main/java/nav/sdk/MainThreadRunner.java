/*
 * Hands a Runnable to the shared MainThread instance through its post method.
 */
package nav.sdk;

public class MainThreadRunner {

	public void runOnUiThread(Runnable action) {
		MainThread.getInstance().post(action);
	}

}
