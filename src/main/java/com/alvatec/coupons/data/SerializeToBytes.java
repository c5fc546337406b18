/*
 * Single-method contract: implementations return their state as a byte array.
 */
package com.alvatec.coupons.data;

public interface SerializeToBytes {
    public byte[] toByteArray();
}
