/*
 * Carries one location fix, its address parts and two counts as public mutable fields, with no
 * validation and no accessors.
 */
package nav.sdk;

/**
 * Plain holder of location fix data.
 */
public final class LocationInfo2 {
	public long time;

	public float accuracy;

	public float altitude;

	public float speed;

	// Defaults to -1.
	public long provider = -1L;

	public long altitudeTime;

	public long elapsed;

	public String label;

	public long startTime;

	public long endTime;

	public String address;

	public String city;

	public String region;

	public String country;

	public String postalCode;

	public long count;

	public long total;
}
