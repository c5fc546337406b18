/*
 * Name and number pair stored as two modified UTF-8 strings, name first. fromStream is the only
 * way to build one and write emits the same layout, so the two must change together.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Subscriber implements NamedEntry {

    private String name;
    private String number;

    public static Subscriber fromStream(DataInputStream inputStream)
            throws IOException {
        Subscriber s = new Subscriber();
        s.name = inputStream.readUTF();
        s.number = inputStream.readUTF();
        return s;
    }

    private Subscriber() {
    }

    public final String getName() {
        return name;
    }

    public final String getNumber() {
        return number;
    }

    public final void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeUTF(name);
        outputStream.writeUTF(number);
    }
}
