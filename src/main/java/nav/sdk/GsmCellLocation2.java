package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Represents a GSM (Global System for Mobile Communications) cell.
 */
public final class GsmCellLocation2 extends GeoDataItem {
    private int cellId;
    private int mcc;
    private int mnc;
    private int lac;

    /**
     * Constructs this GSM cell with default values.
     */
    public GsmCellLocation2() {
        super();

        cellId = 0;
        mcc = 0;
        mnc = 0;
        lac = 0;
    }

    /**
     * @param cid
     *            Cell ID
     */
    public final void setCellId(final int cid) {
        cellId = cid;
    }

    /**
     * @param m
     *            Mobile Country Code for this GSM
     */
    public final void setMcc(final int m) {
        mcc = m;
    }

    /**
     * 
     * @param m
     *            Mobile Network Code for this GSM
     */
    public final void setMnc(final int m) {
        mnc = m;
    }

    /**
     * 
     * @param l
     *            Location Area Code for this GSM
     */
    public final void setLac(final int l) {
        lac = l;
    }

    /**
     * @see GeoDataItem#getKey()
     */
    @Override
    public final String getKey() {
        // Order is mnc, mcc, cellId, lac, unlike the mcc, mnc, lac, cellId order of getData.
        return "GSM:" + Integer.toString(mnc) + ":" + Integer.toString(mcc)
                + ":" + Integer.toString(cellId) + ":" + Integer.toString(lac);
    }

    /**
     * @see GeoDataItem#getData()
     */
    @Override
    public final byte[] getData() {
        // Stays null if writing throws.
        byte[] rv = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Layout is big-endian: four ints, two doubles, then the index int, 36 bytes in all.
            // setData must read in the same order.
            dos.writeInt(mcc);
            dos.writeInt(mnc);
            dos.writeInt(lac);
            dos.writeInt(cellId);
            dos.writeDouble(getLatitude());
            dos.writeDouble(getLongitude());
            dos.writeInt(getIndex());
            dos.flush();
            rv = baos.toByteArray();
        } catch (Exception e) {

        }
        return rv;
    }

    /**
     * @see GeoDataItem#setData(byte[])
     */
    @Override
    public final void setData(final byte[] data) {
        // Null input leaves all fields unchanged.
        if (data == null) {
            return;
        }

        try {
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bais);
            // On truncated input the fields read before the failure keep their new values and the
            // rest stay unchanged, as the exception is swallowed.
            mcc = dis.readInt();
            mnc = dis.readInt();
            lac = dis.readInt();
            cellId = dis.readInt();
            latitude = dis.readDouble();
            longitude = dis.readDouble();
            index = dis.readInt();
            dis.close();
        } catch (Exception e) {

        }
    }

}
