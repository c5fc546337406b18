/*
 * Collects key-value filter parameters for coupon search into an SDK SearchFilter2 and converts
 * them to and from bytes. Both constructors start from the same SearchFilter2 created by the field
 * initializer. The byte-array constructor replays the stored pairs through addKeyValuePair(), so
 * parsed pairs and hand-added pairs pass the same null checks.
 */
package com.alvatec.coupons.data;

import com.alvatec.common.NBIObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import nav.sdk.NameValuePair;
import nav.sdk.SearchFilter2;

/**
 * <p>
 * SearchFilter class is used to set parameters to be used in coupon search
 * requests <br/>
 * </p>
 */

public final class SearchFilter implements NBIObject, SerializeToBytes {
    /**
     * Initialized before either constructor body runs, so the byte-array constructor adds its
     * pairs to this object.
     */
    private SearchFilter2 filters = new SearchFilter2("all");

    public SearchFilter() {
    }

    public SearchFilter(final byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("data is null");
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);

        try {
            // The layout is a 4-byte count followed by each key and value as writeUTF strings. For
            // example, the pairs a=b and c=d take 4 + 3 + 3 + 3 + 3 = 16 bytes.
            int numFilters = dis.readInt();
            for (int i = 0; i < numFilters; i++) {
                String key = dis.readUTF();
                String value = dis.readUTF();
                addKeyValuePair(key, value);
            }
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
            try {
                bis.close();
            } catch (IOException e) {
            }
        }
        
    }

    /**
     * Adds a filter parameter.
     *
     * @param key parameter key, must not be null
     * @param value parameter value, must not be null
     */
    public final void addKeyValuePair(final String key, final String value) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        // No duplicate check happens here; each call hands a new NameValuePair to SearchFilter2.
        filters.addFilter(new NameValuePair(key, value));
    }

    public final Object getInternalObject() {
        return filters;
    }

    public final byte[] toByteArray() {
        byte[] result = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // The count comes from SearchFilter2, and the byte-array constructor reads back
            // exactly that many pairs.
            int numFilters = filters.getFilterCount();
            dos.writeInt(numFilters);
            for (int i = 0; i < numFilters; i++) {
                NameValuePair nameValuePair = filters.getFilter(i);
                dos.writeUTF(nameValuePair.getKey());
                dos.writeUTF(nameValuePair.getValue());
            }

            // Any IOException, such as writeUTF rejecting a string over 65535 encoded bytes, skips
            // this line and leaves result null with nothing logged.
            result = bos.toByteArray();
        } catch (IOException e) {
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
            }
            try {
                bos.close();
            } catch (IOException e) {
            }
        }

        return result;
    }
}
