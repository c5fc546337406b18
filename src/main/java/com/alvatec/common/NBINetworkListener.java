package com.alvatec.common;

/**
 * Set with NBIContext.setNetworkListener: told when the connection to the service is lost.
 */
public interface NBINetworkListener {

    void onConnectionLost();
}
