package nav.sdk;

/**
 * getRunnable always returns null unless a subclass overrides it.
 */
public class RunnableProvider extends RetryConfig {
	public RunnableProvider() {
		// Code 5: TaskDispatcher runs getRunnable().
		super(5);
	}

	public Runnable getRunnable() {
		return null;
	}
}
