/*
 * Holds shared, mutable static settings: priorities run from 1 to 7 and the scale factor is 3.0.
 * getDefaultZoom always returns 0.
 */
package nav.sdk;

public final class MapConstants {

	public static int MIN_PRIORITY = 1;
	public static int MAX_PRIORITY = 7;
    public static double scaleFactor = 3.0;
    
    public final int getDefaultZoom()
    {
    	return 0;
    }
}
