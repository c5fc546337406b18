/*
 * BaseContext variant that puts Android services in front of the base ones. The tile store is
 * wrapped once in a LayeredTileCache over the base store. The location fixer comes from the GPS
 * manager and the provider from the network manager, each falling back to the base version when
 * its manager returns null.
 */
package nav.sdk;

import android.content.Context;

/**
 * <code>LocationAwareContext</code> is a <code>BaseContext</code>
 * extension which provides platform dependent <code>TileStore</code>
 * usage.
 *
 */
public final class LocationAwareContext extends BaseContext
{
	private LayeredTileCache tileCache;

	/**
	 * Create a <code>LocationAwareContext</code> using
	 * the <code>Context</code> provided.
	 */
	public LocationAwareContext(Context context)
	{
		super(context);
	}

	/**
	 * Retrieve the <code>TileStore</code> used by this
	 * <code>Context</code>.
	 */
	@Override
	public final TileStore2 getTileStore()
	{
		// Built on the first call and then reused, so every caller gets the same LayeredTileCache.
		if (tileCache == null)
		{
			tileCache = new LayeredTileCache(getApplicationContext(), super.getTileStore());
		}

		return tileCache;
	}

	@Override
	public final LocationFixer getLocationFixer()
	{
		LocationFixer provider = com.alvatec.remote.location.GpsLocationManager
				.getInstance(getApplicationContext());
		if (provider == null)
		{
			provider = super.getLocationFixer();
		}
		return provider;
	}

	@Override
	public final LocationProvider2 getLocationProvider2()
	{
		LocationProvider2 routeProvider = com.alvatec.remote.location.NetworkLocationManager
				.getInstance(getApplicationContext());
		if (routeProvider == null)
		{
			routeProvider = super.getLocationProvider2();
		}
		return routeProvider;
	}

    @Override
    public final LocationServiceStatus getLocationServiceStatus(RequestCallback callback) {
        // A null callback yields null rather than a bound status object.
        return (callback == null) ? null : QALogClient.bind(callback, getApplicationContext());
    }
}
