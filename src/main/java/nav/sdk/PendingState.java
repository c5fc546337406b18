/*
 * Holds a handle, a timestamp and a retry count, starting as null, 0 and 0.
 */
package nav.sdk;

public final class PendingState
{

    public PendingState()
    {
        handle = null;
        timestamp = 0L;
        retryCount = 0;
    }

    public IntHolder handle;
    public long timestamp;
    public int retryCount;
}
