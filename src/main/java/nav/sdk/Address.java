package nav.sdk;

/**
 * A position given as a plain point (GpsPoint): one of the two kinds of position a search
 * accepts, beside a GpsPosition.
 */
public interface Address extends GeoLocation {
}
