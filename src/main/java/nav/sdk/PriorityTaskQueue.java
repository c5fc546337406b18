package nav.sdk;

/**
 * FIFO of the engine events that TaskDispatcher takes first. The engine fills one shared (cached)
 * RequestState and resets it as soon as add returns, so add keeps a copy of a cached entry.
 */
final class PriorityTaskQueue extends ElementQueue {

	PriorityTaskQueue(int capacity) {
		super(capacity);
	}

	@Override
	public boolean add(RetryConfig entry) {
		RequestState state = (RequestState) entry;
		return super.add(state.cached ? (RetryConfig) state.clone() : state);
	}
}
