package nav.sdk;

/**
 * A GPS position as the analytics, route and QA-log writers read it.
 */
public interface GpsPosition {
    /**
     * Horizontal uncertainty in meters by code k, 10 * (1.1^k - 1) for k = 0 to 31 (the GPS
     * uncertainty coding); LocationResults picks the nearest code for a distance.
     */
    double[] FOV_TABLE = {
        0.0, 1.0, 2.1, 3.31, 4.641, 6.105, 7.716, 9.487, 11.436, 13.579, 15.937, 18.531, 21.384,
        24.523, 27.975, 31.772, 35.95, 40.545, 45.599, 51.159, 57.275, 64.002, 71.403, 79.543,
        88.497, 98.347, 109.182, 121.1, 134.21, 148.631, 164.494, 181.943
    };

    double getLatitude();

    double getLongitude();

    double getHeading();

    double getSpeed();

    long getTime();

    // The uncertainty angle.
    double getTilt();

    // The uncertainty axis and distance, in meters.
    double getHorizontalFov();

    double getVerticalFov();

    short getLocationMethod();
}
