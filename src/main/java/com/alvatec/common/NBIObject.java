package com.alvatec.common;

/**
 * A public SDK object that wraps an internal one.
 */
public interface NBIObject {

    Object getInternalObject();
}
