/*
 * Decodes a binary record block into location items. An 11-byte header gives the record type plus
 * the offset and count of the cell records and of the Wi-Fi records, and each section is then read
 * from its offset. Type 0 yields CdmaFix items, any other type yields GsmCellLocation2 items, and
 * every Wi-Fi record yields a WifiAccessPoint. All items go into one Vector, cells first, which
 * getItems returns.
 */
package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// Parses the binary report format into CdmaFix, GsmCellLocation2, or WifiAccessPoint items.
public final class ReportEntry {
    private String key;
    private Vector items = new Vector();

    // Every parsed item is keyed with "x,y"
    public ReportEntry(int x, int y, byte[] data) {
        // The key is built before parsing because parseRecords stamps it on each cell item, so x 3
        // and y -7 give "3,-7"; Wi-Fi items are not given the key.
        this.key = x + "," + y;
        this.items = parseRecords(data);
    }

    private Vector parseRecords(byte[] data) {
        Vector vector = new Vector();

        try {
            DataInputStream dataInputStream =
                    new DataInputStream(new ByteArrayInputStream(data));

            // The header is one unsigned byte plus five unsigned shorts, 11 bytes in all; the last
            // short is read and discarded.
            int recordType = dataInputStream.readUnsignedByte();
            int cellOffset = dataInputStream.readUnsignedShort();
            int cellCount = dataInputStream.readUnsignedShort();
            int wifiOffset = dataInputStream.readUnsignedShort();
            int wifiCount = dataInputStream.readUnsignedShort();
            dataInputStream.readUnsignedShort();
            // With no mark set, reset returns to the start of the array; skipping offset + 10
            // bytes means an offset of 1 lands on byte 11, the first byte after the header.
            dataInputStream.reset();
            dataInputStream.skipBytes(cellOffset + 11 - 1);

            // Each cell record is 56 bytes: 8 bytes of ids (two shorts and an int for CDMA, four
            // shorts for GSM), 30 skipped bytes, then latitude, longitude and a two-byte index.
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                CdmaFix cdmaFix = null;
                GsmCellLocation2 gsmCellLocation = null;
                int sid = 0;
                int nid = 0;
                int bid = 0;
                int mcc = 0;
                int mnc = 0;
                int lac = 0;
                int cellId = 0;

                if (recordType == 0) {
                    cdmaFix = new CdmaFix();
                    sid = dataInputStream.readUnsignedShort();
                    nid = dataInputStream.readUnsignedShort();
                    bid = dataInputStream.readInt();
                } else {
                    gsmCellLocation = new GsmCellLocation2();
                    mcc = dataInputStream.readUnsignedShort();
                    mnc = dataInputStream.readUnsignedShort();
                    lac = dataInputStream.readUnsignedShort();
                    cellId = dataInputStream.readUnsignedShort();
                }

                // fields not used here
                dataInputStream.readDouble();
                dataInputStream.readDouble();
                dataInputStream.readUnsignedShort();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();

                double latitude = dataInputStream.readDouble();
                double longitude = dataInputStream.readDouble();
                int index = dataInputStream.readUnsignedShort();

                if (recordType == 0) {
                    cdmaFix.setSid(sid);
                    cdmaFix.setNid(nid);
                    cdmaFix.setBid(bid);
                } else {
                    gsmCellLocation.setMcc(mcc);
                    gsmCellLocation.setMnc(mnc);
                    gsmCellLocation.setLac(lac);
                    gsmCellLocation.setCellId(cellId);
                }

                GeoDataItem geoDataItem = recordType == 0 ? (GeoDataItem) cdmaFix
                        : gsmCellLocation;

                geoDataItem.setKey(key);
                geoDataItem.setIndex(index);
                geoDataItem.setLatitude(latitude);
                geoDataItem.setLongitude(longitude);
                vector.addElement(geoDataItem);
            }

            dataInputStream.reset();
            dataInputStream.skipBytes(wifiOffset + 11 - 1);

            for (int wifiIndex = 0; wifiIndex < wifiCount; wifiIndex++) {
                byte[] macBytes = new byte[6];
                // Each Wi-Fi record is 24 bytes: a 6-byte MAC turned into a string by
                // HashCodec.toHex, then latitude, longitude and a two-byte index.
                dataInputStream.read(macBytes);

                double latitude = dataInputStream.readDouble();
                double longitude = dataInputStream.readDouble();
                int index = dataInputStream.readUnsignedShort();
                WifiAccessPoint wifiAccessPoint;
                (wifiAccessPoint = new WifiAccessPoint()).setMacAddress(
                        new String(HashCodec.toHex(macBytes)));
                wifiAccessPoint.setLatitude(latitude);
                wifiAccessPoint.setLongitude(longitude);
                wifiAccessPoint.setIndex(index);
                vector.addElement(wifiAccessPoint);
            }
        } catch (IOException e) {
            // did not read data properly from the byte array
            if (FeatureFlags.DEBUG) {
                e.printStackTrace();
            }
        }

        // A short array ends parsing with an EOFException, so the vector holds only the records
        // fully read before it, since each item is added after its last field.
        return vector;
    }

    public final Vector getItems() {
        return items;
    }
}
