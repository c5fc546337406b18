package com.jalnetec.nb;

import java.util.Vector;

import nav.sdk.ComponentFactory;
import nav.sdk.EventLog;
import nav.sdk.FeatureFlags;
import nav.sdk.GlobalCache;
import nav.sdk.MathUtil;
import nav.sdk.PreferenceStore;
import nav.sdk.AppConfig;
import nav.sdk.StoreHandle;
import nav.sdk.TimedValue;

/**
 * Process-wide singleton that starts AppConfig on creation and tears it down in destroy.
 */
public class NavEngine
{
    private static NavEngine instance;
    /**
     * Guarded by this object's monitor; getListeners hands out a copy so callers can iterate
     * without holding it.
     */
    private Vector listeners = new Vector();
    private volatile boolean valid;
    private long sequence = 0;

    /**
     * Only the first call uses its arguments: it validates them, including network completeness,
     * and builds the engine. Later calls return the existing instance and ignore both arguments.
     */
    public static NavEngine getInstance(ComponentFactory pal, PreferenceStore prefStore)
    {
        synchronized(NavEngine.class) {
            if (instance == null) {
                // Validation runs before assignment, so a rejected config leaves instance null and
                // the next call tries again.
                validateConfig(pal, prefStore, true);
                instance = new NavEngine(pal, prefStore);
                
                // Set Math components for math util
                MathUtil.setMathProvider(pal.getMathFunctions());
            }
        }

        return instance;
    }
    
    /**
     * Throws IllegalArgumentException for a null factory, a missing network config or an
     * incomplete store. The network config must be present either way; the flag only changes the
     * completeness check.
     */
    private static void validateConfig(ComponentFactory pal, PreferenceStore preferences, boolean validateNetworkConfig)
    {
   		if (pal == null) {
			throw new IllegalArgumentException("PAL cannot be null");
		}
		// check config params are specified
		if (pal.getApnResolver() == null) {
			throw new IllegalArgumentException("Network Config is not set");
		}
		if (!preferences.getStore().isComplete(validateNetworkConfig)) {
			throw new IllegalArgumentException("Network Config is not complete");
		}
    }

    private NavEngine(ComponentFactory pal, PreferenceStore prefStore)
    {
        FeatureFlags.loadFlags(prefStore);
        AppConfig.init(pal, prefStore, this);
        valid = true;
    }
    
    /**
     * Reruns setup on the current instance without the network completeness check. The math
     * provider is not reset.
     */
    public final void reinitialize(ComponentFactory pal, PreferenceStore prefStore)
    {
    	validateConfig(pal, prefStore, false);
        FeatureFlags.loadFlags(prefStore);
        AppConfig.init(pal, prefStore, this);
        valid = true;
    }

    /**
     * Posts teardown to the main queue and waits up to 2 s for it. wait releases this monitor so
     * the posted task can lock it to notify. Listeners and cache are cleared after the wait, even
     * on timeout or interrupt; an interrupt leaves the thread's interrupt flag set.
     */
    public final void destroy()
    {
        synchronized(this) {
            AppConfig.getInstance().getMainQueue().enqueue(
                new TimedValue() {
                    @Override
                    public final void reset()
                    {
                       	// The class lock keeps getInstance from building a new engine halfway
                       	// through teardown.
                       	synchronized(NavEngine.class) {
                            // close the event log
                            if (FeatureFlags.qaLogging) {
                                EventLog.close();
                            }
                            
                            GlobalCache.close();
                            AppConfig.getInstance().shutdown();
                            
                            StoreHandle.closeAll();
                            
                            // Cleared so the next getInstance call builds a fresh engine.
                            instance = null;    
                            NavEngine.this.valid = false;
                      	}
                    	synchronized(NavEngine.this) {
                    		NavEngine.this.notifyAll();	
                    	}
                      	
                    }          	
                }
            );

            try {
                // 5 * 400 = 2000 ms upper bound for the posted teardown.
                NavEngine.this.wait(5 * 400);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
            listeners.removeAllElements();
            GlobalCache.releaseCache();
        }
        
    }
    
    public final synchronized ResponseListener[] getListeners()
    {
        ResponseListener[] array = new ResponseListener[listeners.size()];
        listeners.copyInto(array);
        
        return array;
    }
    
    /** Adds a response listener unless it is already registered.
      *
      * @param listener Listener to be added
      */  
    public final synchronized void addListener(ResponseListener listener)
    {
        // Duplicate check uses equals, so an equal listener is not added twice.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }
    
    public final synchronized void removeListener(ResponseListener listener)
    {
        listeners.removeElement(listener);
    }

    /** Determines if the engine is initialized and not destroyed.
      * @return <code>true</code> if the engine is valid.
      */
    public final boolean isValid()
    {
        return valid;
    }
}
