package nav.sdk;

import java.io.InputStream;

/**
 * A named source of two streams: the primary one holds the template library, the secondary one
 * the named data.
 */
public interface RequestSession {
    InputStream getPrimaryStream();

    InputStream getSecondaryStream();

    String getName();

    void reset();
}
