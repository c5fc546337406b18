/*
 * Holds one speed-limit span of a route, read from a DataNode: the limit, two sign ids, and start
 * and end maneuver indices with offsets. The constructor reads these attributes and passes the
 * first "special-speed-zone" child to SpeedZoneReader, and toString reports the stored fields.
 * SpeedZoneReader also has static methods that parse a binary template library into a
 * PropertyTable.
 */
package nav.sdk;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SpeedLimitRegion {
  private final double speedLimit;
  private final String signId, signIdHighlighted;
  private final int startManIndex, endManIndex;
  private final double startManOffset, endManOffset;

  public SpeedLimitRegion(final DataNode dn, final RouteResult rr) 
  {
    speedLimit = NameValuePair.getDoubleProperty(dn, "speed-limit");
    signId = ParamUtil.getString(dn, "sign-id");
    signIdHighlighted = ParamUtil.getString(dn, "sign-id-highlighted");

    ParamUtil.getString(dn, "version");
    ParamUtil.getString(dn, "version-highlighted");
    ParamUtil.getString(dn, "dataset-id");

    // handle speed zone data
    startManIndex = (int)MapProjection.parseLongAttribute(dn, "start-maneuver-index");
    // Offsets are read as doubles, while indices are decoded as big-endian longs by MapProjection
    // and narrowed to int.
    startManOffset = NameValuePair.getDoubleProperty(dn, "start-maneuver-offset");
    endManIndex = (int)MapProjection.parseLongAttribute(dn, "end-maneuver-index");
    endManOffset = NameValuePair.getDoubleProperty(dn, "end-maneuver-offset");
    // Only the first special-speed-zone child is read; any further ones are ignored.
    final Enumeration e = dn.getChildrenNamed("special-speed-zone");
    if (e.hasMoreElements()) {
      final DataNode n = (DataNode)e.nextElement();

      new SpeedZoneReader(n);
    }

    int i = startManIndex;
    rr.getLeg(i);
    for (; i <= endManIndex; i++) {
      if (i != startManIndex && i != endManIndex) {
        rr.getLeg(i);
      }
      else if (i == startManIndex && i != endManIndex) {
        rr.getLeg(i);
      }
    }
  
    new Placeholder();
    new Placeholder();
  }

  @Override
  public final String toString() {
    // Builds a single bracketed line listing every stored field in declaration order.
    final StringBuffer sb = new StringBuffer();
    sb.append("SpeedLimitRegion [Speed Limit=");
    sb.append(speedLimit).append(", ");
    sb.append("signId=").append(signId).append(", ");
    sb.append("signIdHighlighted=").append(signIdHighlighted).append(", ");
    sb.append("startManIndex=").append(startManIndex).append(", ");
    sb.append("startManOffset=").append(startManOffset).append(", ");
    sb.append("endManIndex=").append(endManIndex).append(", ");
    sb.append("endManOffset=").append(endManOffset).append(']');
    return sb.toString();
  }

  static class SpeedZoneReader {

    public SpeedZoneReader(final DataNode dn) {
      final String szType = ParamUtil.getStringOrEmpty(dn, "speed-zone-type");

      if ("sz".equalsIgnoreCase(szType)) {
        ;
      }
      else if ("cz".equalsIgnoreCase(szType)) {
        ;
      }
      else if ("ez".equalsIgnoreCase(szType)) {
        ;
      }

      NameValuePair.getDoubleProperty(dn, "warn-ahead");
    }

    public SpeedZoneReader() {
    }

    /**
    * Read a template record library.
    *
    * @return <code>PropertyTable</code> instance.
    */
    public static PropertyTable readTemplateLibrary(final InputStream is) {
      // Stream layout: a 20-byte identifier, a 4-byte property count, that many key/value string
      // pairs, then records until the stream ends.
      final StreamByteSource sbs = new StreamByteSource(is);
      final BinaryReader dr = new DecodingStream(sbs);
      try {
        try {
          // Read the identifier.
          final byte[] id = dr.readBytes(20);
          // Read the properties.
          long count = dr.readInt(4);
          final Hashtable properties = new Hashtable();
          // Pairs go into a Hashtable, so a repeated key keeps the value read last.
          for (long n = 0; n < count; n++) {
            final String key = dr.readString();
            final String value = dr.readString();
            properties.put(key, value);
          }
          // Records are read after the properties from the same reader, so this order must match
          // the file layout.
          return new PropertyTable(id, properties, readEntries(dr));
        }
        finally {
          // The reader is closed whether parsing succeeds or throws.
          dr.close();
        }
      }
      catch (final ConfigException ex) {
        // A ConfigException from any read is rethrown as IllegalArgumentException carrying its
        // text.
        final String s = "malformed template library: " + ex;
        throw new IllegalArgumentException(s);
      }
    }

    private static Vector readEntries(final BinaryReader dr)
      throws ConfigException
    {
      final Vector records = new Vector();
      try {
        // reads records until the end of the stream
        for (long id = 0; ; id++) {
          // Each record starts with its 4-byte length; the loop counter becomes the record id, so
          // ids follow file order from 0.
          final long length = dr.readInt(4);
          records.addElement(readEntry(id, dr, length));
        }
      }
      catch (final EndOfStreamException xeos) {
        // The end-of-stream exception is the normal exit and returns the records read so far.
        records.trimToSize();
        return records;
      }
    }

    private static RequestKey readEntry(final long id, final BinaryReader lis,
                               final long length)
                               throws ConfigException {
      // Reading through a stream limited to the record's length keeps its strings from running
      // into the next record.
      final LimitedInputStream dr = new LimitedInputStream(lis, (int)length);

      // The first string is the record key; every later string up to the record's end is a value.
      final String key = dr.readString();
      final Vector vector = new Vector();
      try {
        while (true) {
          vector.addElement(dr.readString());
        }
      }
      catch (final EndOfStreamException xeos) {
        vector.trimToSize();
      }
      return new RequestKey(id, key, vector);
    }
  }
}
