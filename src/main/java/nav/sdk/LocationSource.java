/*
 * Declares two accessors, one returning a GuidanceTracker and one a RouteResult.
 */
package nav.sdk;

public interface LocationSource {

	GuidanceTracker getProvider();
	RouteResult getSettings();
}
