/*
 * Static helpers that read and write optional values on Data streams, each value prefixed by a
 * boolean presence flag, with lists also carrying an int count before their items. A reader
 * returns null when the flag is false, so writer and reader must handle fields in the same order.
 * The long constructor stores seven of its arguments at indices 2 through 8 of a nine-slot array.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class StreamCodec {
    private double[] values;

    public StreamCodec(double radiusKilometeres, double baseX, double topX, double apLatitude, double baseY, double topY, double parametrizedLatitude, double parametrizedThetaQuarter, double baseTheta, double quarterAngle, double latitude, double parametrizedThetaTopQuarter, double parametrizedThetaTopQuarterApex) {
        // Slots 0 and 1 keep their default 0.0.
        values = new double[9];
        values[2] = topX;
        values[3] = apLatitude;
        values[4] = baseY;
        values[5] = topY;
        values[6] = parametrizedLatitude;
        values[7] = parametrizedThetaQuarter;
        values[8] = baseTheta;
    }

    public StreamCodec() {
    }

    public static void writeOptionalString(DataOutputStream dos, String s) throws IOException {
        // A null string writes only the false flag and nothing else.
        dos.writeBoolean(s != null);

        if (s != null) {
            // writeUTF writes a two-byte length followed by modified UTF-8, which readUTF expects.
            dos.writeUTF(s);
        }
    }

    public static String readOptionalString(DataInputStream dis) throws IOException {
        String s = null;

        if (dis.readBoolean()) {
            s = dis.readUTF();
        }

        return s;
    }

    public static Vector readOptionalVlList(DataInputStream dis) throws IOException {
        Vector vl = null;

        if (dis.readBoolean()) {
            // The count is a 4-byte int; zero or a negative count yields an empty, non-null
            // vector.
            int size = dis.readInt();

            // Starts with capacity 1 and grows as items are added.
            vl = new Vector(1);

            for (int i = 0; i < size; ++i) {
                // Each item is decoded by NameValuePair.read, so its writer must use the matching
                // layout.
                NameValuePair vli = NameValuePair.read(dis);

                vl.addElement(vli);
            }
        }

        return vl;
    }

    public static void writeOptionalItem(DataOutputStream dos, Place2 item) throws IOException {
        dos.writeBoolean(item != null);

        if (item != null) {
            // The item writes its own body after the flag; readOptionalItem decodes it with
            // Place2.read.
            item.write(dos);
        }
    }

    public static Place2 readOptionalItem(DataInputStream dis) throws IOException {
        Place2 item = null;

        if (dis.readBoolean()) {
            item = Place2.read(dis);
        }

        return item;
    }

    public static Vector readOptionalDhList(DataInputStream dis) throws IOException {
        Vector hl = null;

        if (dis.readBoolean()) {
            int size = dis.readInt();

            hl = new Vector(1);

            for (int i = 0; i < size; ++i) {
                // Items are decoded one by one with PhoneNumber.read, exactly count times.
                PhoneNumber di = PhoneNumber.read(dis);

                hl.addElement(di);
            }
        }

        return hl;
    }

    public static Vector readOptionalQcList(DataInputStream dis) throws IOException {
        Vector qcl = null;

        if (dis.readBoolean()) {
            int size = dis.readInt();

            qcl = new Vector(1);

            for (int i = 0; i < size; ++i) {
                // Items are decoded one by one with Category.read, exactly count times.
                Category qci = Category.read(dis);

                qcl.addElement(qci);
            }
        }

        return qcl;
    }
}
