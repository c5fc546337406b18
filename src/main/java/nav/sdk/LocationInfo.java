package nav.sdk;

/**
 * Accessors for the data of a location.
 * 
 *
 */
public interface LocationInfo {

	/**
	 * Read-only view: no setters, so implementations decide how each value is filled.
	 */
	public String getTitle();

	public double getLatitude();

	public double getLongitude();

	public double getHeading();

	public double getSpeed();

	public double getAccuracy();

	public double getAltitude();
	
	public String getDescription();
}
