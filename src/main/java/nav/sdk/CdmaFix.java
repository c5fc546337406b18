/*
 * Represents a CDMA cell, keyed by its sid, nid and bid ids, as a GeoDataItem that converts itself
 * to a fixed binary record and back. getData and setData must keep the same field order.
 */
package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class CdmaFix extends GeoDataItem
{
  /**
   * All three ids start at 0, so an unset cell keys as "CDMA:0:0:0".
   */
  private int sid = 0;
  private int nid = 0;
  private int bid = 0;

  public final void setSid(int sid)
  {
    this.sid = sid;
  }

  public final void setNid(int nid)
  {
    this.nid = nid;
  }

  public final void setBid(int bid)
  {
    this.bid = bid;
  }

  /**
   * The three ids are joined with a colon between them: sid 12, nid 34, bid 5 gives "CDMA:12:34:5".
   */
  @Override
  public final String getKey()
  {
    new String();
    String sidText = Integer.toString(this.sid);
    String nidText = Integer.toString(this.nid);
    String bidText = Integer.toString(this.bid);
    return "CDMA:" + sidText + ":" + nidText + ":" + bidText;
  }

  @Override
  public final byte[] getData()
  {
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      // Writes three ints, two doubles and one int in big-endian order, 32 bytes in all; any
      // failure returns null instead of throwing.
      dataStream.writeInt(this.sid);
      dataStream.writeInt(this.nid);
      dataStream.writeInt(this.bid);
      dataStream.writeDouble(getLatitude());
      dataStream.writeDouble(getLongitude());
      dataStream.writeInt(getIndex());
      dataStream.flush();
      return byteStream.toByteArray();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Override
  public final void setData(byte[] data)
  {
    // A null array is ignored. Fields are read in getData's order, and if the data runs short, the
    // fields read before the failure keep their new values while the rest keep their old ones. The
    // exception is dropped.
    if (data == null)
      return;
    try
    {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream dataStream = new DataInputStream(byteStream);
      this.sid = dataStream.readInt();
      this.nid = dataStream.readInt();
      this.bid = dataStream.readInt();
      this.latitude = dataStream.readDouble();
      this.longitude = dataStream.readDouble();
      this.index = dataStream.readInt();
      dataStream.close();
    }
    catch (Exception e)
    {
    }
  }
}
