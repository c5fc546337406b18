package com.jalnetec.nb;

/**
 * Told of the engine's lifecycle state; AppConfig calls it with state 1 when it shuts down.
 */
public interface LifecycleListener
{
    public void onLifecycleEvent(short state);
}
