/*
 * Describes a navigation request in one of two forms and serialises it to and from data streams.
 * The four-argument constructor makes type 1, which carries only the cancelable flag. The
 * five-argument one makes type 2, which carries a destination and route options that must not be
 * null. write and read share one field order behind a leading format version of 1, so any change
 * to one must be made to the other.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NavInvocation
{
    private int type;
    private String name;
    private String carrier;
    private String tag;
    private RouteOptions routeOptions;
    private Place2 destination;
    private boolean cancelable;

    /**
     * Used only by read, which fills every field from the stream.
     */
    private NavInvocation() {
    }

    private NavInvocation(final String name, final String carrier, final String tag) {
        this.name = name;
        this.carrier = carrier;
        this.tag = tag;
    }

    public NavInvocation(final String name, final String carrier, final String tag, final boolean cancelable) {
        this(name, carrier, tag);
        this.cancelable = cancelable;
        this.type = 1;
    }

    /**
     * Throws IllegalArgumentException with the given message when the object is null; used to
     * reject missing type 2 arguments.
     */
    private static void checknotNull(final Object o, final String s) {
        if (o != null) {
            return;
        }
        throw new IllegalArgumentException(s);
    }

    public NavInvocation(final String name, final String carrier, final String tag, final Place2 destination, final RouteOptions routeOptions) {
        this(name, carrier, tag);
        checknotNull(destination, "destination cannot be null");
        checknotNull(routeOptions, "routeOptions cannot be null");
        this.routeOptions = routeOptions;
        this.destination = destination;
        this.type = 2;
    }

    public final int getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final String getCarrier() {
        return this.carrier;
    }

    public final String getTag() {
        return this.tag;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final Place2 getDestination() {
        return this.destination;
    }

    public final RouteOptions getRouteOptions() {
        return this.routeOptions;
    }

    static void write(final DataOutputStream dataOutputStream, final NavInvocation navInvocation) throws IOException {
        // Format version; read rejects any other value with an IOException.
        dataOutputStream.writeInt(1);
        dataOutputStream.writeInt(navInvocation.type);
        // writeUTF throws NullPointerException on a null string, so name, carrier and tag must all
        // be set, and each must stay within writeUTF's 65535-byte encoded limit.
        dataOutputStream.writeUTF(navInvocation.name);
        dataOutputStream.writeUTF(navInvocation.carrier);
        dataOutputStream.writeUTF(navInvocation.tag);
        dataOutputStream.writeBoolean(navInvocation.cancelable);
        StreamCodec.writeOptionalItem(dataOutputStream, navInvocation.destination);
        final RouteOptions routeOptions;
        // A presence flag precedes the options, so a type 1 invocation writes false here and
        // nothing more.
        dataOutputStream.writeBoolean((routeOptions = navInvocation.routeOptions) != null);
        if (routeOptions != null) {
            routeOptions.write(dataOutputStream);
        }
    }

    static NavInvocation read(final DataInputStream dataInputStream) throws IOException {
        final NavInvocation navInvocation = new NavInvocation();
        // The version is checked before any field is read; the fields then follow in exactly the
        // order write produced them.
        if (dataInputStream.readInt() == 1) {
            navInvocation.type = dataInputStream.readInt();
            navInvocation.name = dataInputStream.readUTF();
            navInvocation.carrier = dataInputStream.readUTF();
            navInvocation.tag = dataInputStream.readUTF();
            navInvocation.cancelable = dataInputStream.readBoolean();
            navInvocation.destination = StreamCodec.readOptionalItem(dataInputStream);
            RouteOptions read = null;
            if (dataInputStream.readBoolean()) {
                read = RouteOptions.read(dataInputStream);
            }
            navInvocation.routeOptions = read;
            return navInvocation;
        }
        throw new IOException("Unsupported data format version.  NavInvocationEvent only supports version 1.");
    }
}
