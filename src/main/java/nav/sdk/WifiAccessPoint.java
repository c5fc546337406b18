/*
 * Represents a Wi-Fi access point as a geo data item keyed by its MAC address, and serializes the
 * address, coordinates and index to bytes and back.
 */
package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class WifiAccessPoint extends GeoDataItem {

    private String macAddress;

    public WifiAccessPoint() {
    }

    @Override
    public final String getKey() {
        // The key is "WIFI:" followed by the address, so a null address gives "WIFI:null".
        String key = new String();
        key = "WIFI:" + this.macAddress;
        return key;
    }

    @Override
    public final double getLatitude() {
        return this.latitude;
    }

    @Override
    public final void setLatitude(double coord) {
        this.latitude = coord;
    }

    @Override
    public final double getLongitude() {
        return this.longitude;
    }

    @Override
    public final void setLongitude(double coord) {
        this.longitude = coord;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }

    @Override
    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setMacAddress(String mac) {
        this.macAddress = mac;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    @Override
    public final byte[] getData() {
        // The layout is the address in modified UTF-8 behind a two-byte length, then latitude and
        // longitude as eight-byte doubles, then a four-byte int index; setData reads them in this
        // same order.
        byte data[] = null;

        // take advantage of standard Java functions to serialize
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytestream);

            dos.writeUTF(this.macAddress);
            dos.writeDouble(this.latitude);
            dos.writeDouble(this.longitude);
            dos.writeInt(this.index);

            dos.flush();

            data = bytestream.toByteArray();
        } catch (Exception ex) {
            // Any write failure, including the NullPointerException that writeUTF throws for a
            // null address, yields null.
            data = null;
        }

        return data;
    }

    @Override
    public final void setData(byte[] localdata) {
        // A null array leaves every field unchanged.
        if (localdata == null) {
            return;
        }

        // A short or malformed array stops at the failing field; fields read before it keep their
        // new values, and the error is dropped.
        try {
            ByteArrayInputStream bytestream = new ByteArrayInputStream(localdata);
            DataInputStream dis = new DataInputStream(bytestream);

            macAddress = dis.readUTF();
            latitude = dis.readDouble();
            longitude = dis.readDouble();
            index = dis.readInt();

            dis.close();
        } catch (Exception e) {
        }
    }
}
