package nav.sdk;

/**
 * Marker interface without members.
 */
public interface EmptyMarker {
}
