/*
 * A process-wide singleton that receives engine request callbacks and turns each one into a
 * dispatched event. Every callback fills the one shared RequestState under its lock, enqueues it
 * on a TaskDispatcher keyed by the state's policyId, then resets it for the next callback. The
 * four callbacks differ only in the code they store and the extra field they fill: onResult and
 * onData keep result_code, onError stores 10 and the exception, onProgress stores 7 and the
 * progress value. destroy clears the singleton so that a later getInstance builds a new factory.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * Process-wide singleton that forwards engine callbacks to a TaskDispatcher dispatcher through one reused
 * RequestState.
 */
public final class LocationEngineFactory implements ResultListener3 {

	public final void onResult(com.jalnetec.nb.NBRequest request, ResultCallback4 result,
			int result_code) {
		// The lock keeps two callbacks from filling the shared state at once; reset runs while
		// still holding it, right after enqueue.
		synchronized (pendingEvent) {

			pendingEvent.status = request;
			pendingEvent.result = result;
			pendingEvent.errorCode = result_code;
			dispatcher.enqueue(pendingEvent.policyId, pendingEvent);
			pendingEvent.reset();
		}
	}

	public final void onError(com.jalnetec.nb.NBRequest request, ResultCallback4 result,
			int result_code, NBException nbe) {
		synchronized (pendingEvent) {

			pendingEvent.status = request;
			pendingEvent.result = result;
			// The engine's result_code is dropped here and 10 is stored instead, next to the
			// exception.
			pendingEvent.errorCode = 10;
			pendingEvent.error = nbe;

			dispatcher.enqueue(pendingEvent.policyId, pendingEvent);
			pendingEvent.reset();
		}
	}

	public final void onProgress(com.jalnetec.nb.NBRequest status, ResultCallback4 result,
			int result_code, int n_status) {

		synchronized (pendingEvent) {

			pendingEvent.status = status;
			pendingEvent.result = result;
			// 7 is stored as the code and the engine's n_status goes into progress.
			pendingEvent.errorCode = 7;
			pendingEvent.progress = n_status;

			dispatcher.enqueue(pendingEvent.policyId, pendingEvent);
			pendingEvent.reset();
		}
	}

	public final void onData(com.jalnetec.nb.NBRequest status, ResultCallback4 result,
			int result_code, Object object) {

		synchronized (pendingEvent) {

			pendingEvent.status = status;
			pendingEvent.result = result;
			pendingEvent.errorCode = result_code;
			pendingEvent.payload = object;
			dispatcher.enqueue(pendingEvent.policyId, pendingEvent);

			pendingEvent.reset();
		}
	}

	/**
	 * The method is static synchronized, so it locks the same class monitor that destroy takes
	 * while clearing instance.
	 */
	public static synchronized LocationEngineFactory getInstance() {

		if (instance == null) {
			instance = new LocationEngineFactory();
		}
		return instance;
	}

	private LocationEngineFactory() {

		mainThreadRunner = new MainThreadRunner();
		dispatcher = new TaskDispatcher(mainThreadRunner);
		pendingEvent = new RequestState(true);
	}

	public final void destroy() {

		synchronized (LocationEngineFactory.class) {
			instance = null;
		}
		mainThreadRunner = null;
		// When pendingEvent exists, this waits for any callback in progress to finish its enqueue
		// before the fields are nulled.
		synchronized (pendingEvent != null ? pendingEvent : this) {
			dispatcher = null;
			pendingEvent = null;
		}
	}

	private MainThreadRunner mainThreadRunner;
	private TaskDispatcher dispatcher;
	private RequestState pendingEvent;
	private static LocationEngineFactory instance;
}
