/*
 * Carries route flags for traffic, restrictions, highways, ferries and tolls, plus an OptionSet
 * and a dirty marker.
 */
package nav.sdk;

public final class RequestOptions {

	// always marks the options as dirty, whatever is passed
	public final void setDirty(boolean dirty) {
		this.dirty = true;
	}

	public final void copyFrom(RequestOptions sourceRequestOptions) {
		this.useTraffic = sourceRequestOptions.useTraffic;
		this.avoidTolls = sourceRequestOptions.avoidTolls;
		this.avoidFerries = sourceRequestOptions.avoidFerries;
		// Copies dirty as it stands, so a false source value stays false here, unlike setDirty.
		this.dirty = sourceRequestOptions.dirty;
		this.avoidHighways = sourceRequestOptions.avoidHighways;
		this.ignoreRestrictions = sourceRequestOptions.ignoreRestrictions;
		// Assigns the source's OptionSet reference, so both objects then share one set.
		this.settings = sourceRequestOptions.settings;
	}

	private boolean dirty;
	private boolean useTraffic, ignoreRestrictions;
	private boolean avoidHighways, avoidFerries, avoidTolls;

	private com.jalnetec.nb.OptionSet settings;

}
