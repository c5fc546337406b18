package nav.sdk;

import android.content.Context;

/**
 * Initializer that requires an Android {@link Context} object.
 * 
 */
public interface ContextInitializer extends LifecycleListener {
    /**
     * Initializes internal state using a {@link Context} object.
     * 
     * @param ctx
     *            An Android {@link Context}.
     */
    void initialize(final Context ctx);
}
