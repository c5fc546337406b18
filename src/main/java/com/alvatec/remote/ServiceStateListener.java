package com.alvatec.remote;

/**
 * Told by ServiceBinder when a lost service connection can't be bound again (error 10001).
 */
public interface ServiceStateListener {
   void onServiceError(int error);
}
