/*
 * Holds one application error and writes it to, or reads it back from, a versioned data stream.
 * The constructor is private, so read is the only way to build one, and the getters expose what it
 * restored.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An application error carried by an analytics event: its category, code, detailed code and
 * description, and free-form key/value pairs.
 */
public final class AppError {
    private String errorType;
    private long errorCode;
    private String detailedCode;
    private String detailedDescription;
    private Vector freeform;

    private AppError() {
    }

    /**
     * Layout: version int 1, the four fields, then the count of free-form pairs and each key and
     * value. read must mirror this order.
     */
    static void write(DataOutputStream out, AppError error) throws IOException {
        out.writeInt(1);
        StreamCodec.writeOptionalString(out, error.errorType);
        out.writeLong(error.errorCode);
        StreamCodec.writeOptionalString(out, error.detailedCode);
        StreamCodec.writeOptionalString(out, error.detailedDescription);
        // A null free-form list is written as a count of 0, so read gives back an empty Vector
        // rather than null.
        int count = error.freeform != null ? error.freeform.size() : 0;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            NameValuePair pair = (NameValuePair) error.freeform.elementAt(i);
            StreamCodec.writeOptionalString(out, pair.getKey());
            StreamCodec.writeOptionalString(out, pair.getValue());
        }
    }

    static AppError read(DataInputStream in) throws IOException {
        // Any version other than 1 fails at once, before a field is read, so a stream in another
        // layout is never half-parsed.
        if (in.readInt() != 1) {
            throw new IOException("Unsupported data format version.  AppError only supports version 1.");
        }
        AppError error = new AppError();
        error.errorType = StreamCodec.readOptionalString(in);
        error.errorCode = in.readLong();
        error.detailedCode = StreamCodec.readOptionalString(in);
        error.detailedDescription = StreamCodec.readOptionalString(in);
        int count = in.readInt();
        // The Vector is sized from the count read; a negative count makes the Vector constructor
        // throw IllegalArgumentException.
        error.freeform = new Vector(count);
        for (int i = 0; i < count; i++) {
            // The key is read before the value because Java evaluates arguments left to right,
            // which matches the order write used.
            error.freeform.addElement(new NameValuePair(StreamCodec.readOptionalString(in), StreamCodec.readOptionalString(in)));
        }
        return error;
    }

    public final String getErrorType() {
        return this.errorType;
    }

    public final long getErrorCode() {
        return this.errorCode;
    }

    public final String getDetailedCode() {
        return this.detailedCode;
    }

    public final String getDetailedDescription() {
        return this.detailedDescription;
    }

    public final Vector getFreeform() {
        return this.freeform;
    }
}
