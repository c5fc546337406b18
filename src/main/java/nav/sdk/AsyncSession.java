package nav.sdk;

/**
 * The session that posts its requests (RequestDispatcher), chosen by setting 9.
 */
public final class AsyncSession extends RequestDispatcher {
    public AsyncSession(ComponentFactory componentFactory, PreferenceStore preferenceStore) {
        super(componentFactory, preferenceStore, false);
    }
}
