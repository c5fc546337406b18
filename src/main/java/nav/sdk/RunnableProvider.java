package nav.sdk;

/**
 * getRunnable always returns null unless a subclass overrides it.
 */
public class RunnableProvider extends RetryConfig {
	public Runnable getRunnable() {
		return null;
	}
}
