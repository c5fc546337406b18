package nav.sdk;

/**
 * Base for keyed items that have a position.
 */
public abstract class GeoDataItem {

    /**
     * Double value indicating a latitude
     */
    protected double latitude = -999;

    /**
     * Double value for indicating a longitude
     */
    protected double longitude = -999;
	/**
	 * Separate from the abstract getKey(); getKey2 returns only what setKey stored, and null until
	 * then.
	 */
	private String key;

    /**
     * Return the primary key
     * @return PrimaryKey
     */
    public abstract String getKey();
    public final String getKey2() {  return this.key; }
    public final void setKey(String k) {  this.key = k; }
    
    /**
     * Return the data
     * @return data
     */
    public abstract byte[] getData();

    /**
     * Set the data
     * @param data contents to be set
     */
    public abstract void setData(byte[] data);

	/**
	 * Index of the item, -1 while unset.
	 */
	protected int index = -1;
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int id) {
		index = id;
	}

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
