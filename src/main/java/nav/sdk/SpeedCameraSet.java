package nav.sdk;

/**
 * The speed cameras along a route. Has no members.
 */
final class SpeedCameraSet {
}
