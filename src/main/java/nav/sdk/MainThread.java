/*
 * Lazily created single holder of a Handler on the main looper, so runnables passed to post run on
 * Android's main thread.
 */
package nav.sdk;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private static MainThread instance;
    private Handler handler;

	
    public static MainThread getInstance() {
        if (instance == null) {
            instance = new MainThread();
        }
        return instance;
    }

    
    protected MainThread() {
        handler = new Handler(Looper.getMainLooper());
    }

    
    public final void post(Runnable runnable) {
        handler.post(runnable);
    }
}
