/*
 * Contract for a location source that requests, cancels and reports fixes and error codes.
 */
package nav.sdk;

public interface LocationProvider2 {
    void cancel();

    boolean isInProgress();

    void onFix(LocationCallback2 locationCallback2, String str);

    void onLocationError(int i);

    boolean requestLocationFix();
}
