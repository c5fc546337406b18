package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is a NameValuePair object.  It is used to store name-value pair information
 * together as simple strings.
 * 
 */
public class NameValuePair
{
	// This holds the key for the pair
	private String key;
   
	// This holds the value of the key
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

	/**
	 * Returns the key String associated with the name-value pair.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Returns the value String associated with the name-value pair.
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Instantiates a name-value pair object.
	 * @param key The key value to be associated with this value.
	 * @param value The value to be associated with the key.
	 */
	public NameValuePair(String key, String value)
	{
		this.key = "";
		this.value = "";

		// Set the parameters to the local attribute
		this.key = key;
		this.value = value;
	}

	public NameValuePair()
	{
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
	/*
	 * Reads and writes double values as the 8 bits of the double.
	 */
	public static double getDoubleProperty(DataNode element, String name){
		// The 8 bits of the double, most significant byte first; a negative value has its sign bit.
		byte[] bytes = element.getAttribute(name);
		long bits = 0;
		for (int i = 0; i < bytes.length; i++) {
			bits = (bits << 8) | (bytes[i] & 0xFF);
		}
		return Double.longBitsToDouble(bits);
	}
	public static void setDoubleProperty(XmlElement element, String name, double value){
		long bits = Double.doubleToLongBits(value);
		byte[] bytes = new byte[8];
		for (int i = bytes.length - 1; i >= 0; i--) {
			bytes[i] = (byte) bits;
			bits >>>= 8;
		}
		element.putBytes(name, bytes);
	}
	
}
