/*
 * Reads a byte attribute from a DataNode and returns one shared zero-length array when
 * getAttribute throws AttributeNotFoundException, so callers never see that exception.
 */
package nav.sdk;

public final class BinaryHelper
{
    private static byte[] EMPTY_BYTES = new byte[0];


    public static byte[] getBytesOrEmpty(DataNode sourceNode, String attributeName)
    {
        byte[] bytesParam = EMPTY_BYTES;
        try
        {
            bytesParam = sourceNode.getAttribute(attributeName);
        }
        catch (AttributeNotFoundException notFoundException)
        {
            //Do nothing
        }

        return bytesParam;
    }

}
