package com.alvatec.common;

/**
 * Set with NBIContext.setContextErrorListener: told of errors that reach the context.
 */
public interface NBIContextListener {

    void onContextError(NBIException exception);
}
