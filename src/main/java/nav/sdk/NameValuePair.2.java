package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NameValuePair {
    private String key;
    private String value;
    private String label;
    private String type = "T";
    private boolean flag;

    /**
     * Format: version int 1, then key, value, label and type as optional strings, then the flag.
     * read must follow this order exactly.
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(1);
        StreamCodec.writeOptionalString(dataOutputStream, this.key);
        StreamCodec.writeOptionalString(dataOutputStream, this.value);
        StreamCodec.writeOptionalString(dataOutputStream, this.label);
        StreamCodec.writeOptionalString(dataOutputStream, this.type);
        dataOutputStream.writeBoolean(this.flag);
    }

    public static NameValuePair read(DataInputStream dataInputStream) throws IOException {
        // Any version other than 1 is rejected before a field is read.
        if (dataInputStream.readInt() != 1) {
            throw new IOException("Unsupported data format version.  Pair only supports version 1.");
        }
        NameValuePair nameValuePair = new NameValuePair(null, null);
        nameValuePair.key = StreamCodec.readOptionalString(dataInputStream);
        nameValuePair.value = StreamCodec.readOptionalString(dataInputStream);
        nameValuePair.label = StreamCodec.readOptionalString(dataInputStream);
        // The stored type replaces the default "T", including a stored null.
        nameValuePair.type = StreamCodec.readOptionalString(dataInputStream);
        nameValuePair.flag = dataInputStream.readBoolean();
        return nameValuePair;
    }

    public NameValuePair(String str, String str2) {
        this.key = str;
        this.value = str2;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String str) {
        this.type = str;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    public final void setFlag(boolean z) {
        this.flag = z;
    }
}
