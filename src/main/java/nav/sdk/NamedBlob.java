package nav.sdk;

/**
 * The given id and byte array are stored as given, with no copy.
 */
public final class NamedBlob extends KeyedPayload
{
    public NamedBlob( String idStr, byte[] bArray )
    {

        this.key = idStr;
        this.data = bArray;
    }
}
