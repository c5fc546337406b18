/*
 * Storage interface with int-keyed string and flag reads, string-keyed put and get, and three
 * object-to-string encoders.
 */
package nav.sdk;

import java.io.InputStream;

public interface PreferenceStore
{
    SessionConfig getStore();

    InputStream openStream();

    String getString(int key);

    boolean isEnabled(int key);

    String encodeKey(Object object);

    String encodeValue(Object object);

    String encodeEntry(Object object);

    void put(String key, Object value);

    Object get(String key);
}
