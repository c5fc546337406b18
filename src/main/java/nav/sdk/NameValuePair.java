package nav.sdk;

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
	/*
	 * Reads and writes double values as long attributes.
	 */
	public static double getDoubleProperty(DataNode element, String name){
		return Double.longBitsToDouble(MapContext.AttributeUtil.getLongAttribute(element, name));
	}
	public static void setDoubleProperty(DataNode2 element, String name, double value){
		MapContext.AttributeUtil.setLongAttribute(element, name, Double.doubleToLongBits(value));
	}
	
}
