/*
 * Supplies the platform components that the engine asks a ComponentFactory for, all built around
 * one context. Most components are created lazily in synchronized getters and cached in fields.
 * The tile source, file store, session and record store come from shared getInstance calls on each
 * request. destroy stops the network monitor, APN resolver and GPS listener and drops the cached
 * wifi scanner, tile store and locator, so their getters build new ones afterwards. The math
 * functions and logger are kept.
 */
package nav.sdk;

import android.content.Context;

import java.io.InputStream;

/**
 * The Android component factory: builds each platform component from the application context on
 * first use and keeps it until destroy.
 */
public abstract class BaseContext implements ComponentFactory
{
	private final Context context;
	private ApnResolver apnResolver;
	private WifiScanner wifiScanner;
	private MathFunctions mathFunctions;
	private Logger logger;
	private TileStore2 tileStore;
	private LocationProvider2 locationProvider2;
	private NetworkMonitor networkMonitor;
	private GpsLocationListener gpsFixer;

	protected BaseContext(Context context)
	{
		// Falls back to the given context when it reports no application context, so the stored
		// context is not null as long as the argument is not.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public final Context getApplicationContext()
	{
		return context;
	}

	public synchronized ApnResolver getApnResolver()
	{
		if (apnResolver == null)
		{
			apnResolver = new ApnResolver(context);
		}
		return apnResolver;
	}

	public TileSource getTileSource()
	{
		return TileCacheManager.getInstance(context);
	}

	public FileStore getFileStore()
	{
		return AssetReader.getInstance(context);
	}

	public synchronized WifiStateSource getWifiStateSource(WifiConfig wifiConfig)
	{
		if (wifiScanner == null)
		{
			wifiScanner = new WifiScanner(context);
		}
		// The listener is set on every call, even when the scanner already existed, so the scanner
		// reports to whichever WifiConfig asked last.
		wifiScanner.setListener(wifiConfig);
		return wifiScanner;
	}

	public synchronized MathFunctions getMathFunctions()
	{
		if (mathFunctions == null)
		{
			mathFunctions = new MathFunctions3();
		}
		return mathFunctions;
	}

	public synchronized Logger getLogger()
	{
		if (logger == null)
		{
			logger = new Logger();
		}
		return logger;
	}

	public Session2 getSession()
	{
		return CellInfoProvider.getInstance(context);
	}

	/**
	 * GPS fixes from Android's LocationManager.
	 */
	public synchronized LocationFixer getLocationFixer()
	{
		if (gpsFixer == null)
		{
			gpsFixer = new GpsLocationListener(new NoOpLocationListener(), context);
		}
		return gpsFixer;
	}

	public synchronized TileStore2 getTileStore()
	{
		if (tileStore == null)
		{
			tileStore = new DiskTileCache(context);
		}
		return tileStore;
	}

	public synchronized LocationProvider2 getLocationProvider2()
	{
		if (locationProvider2 == null)
		{
			locationProvider2 = new WifiCellLocator();
		}
		return locationProvider2;
	}

	public RecordStore getRecordStore()
	{
		return TileStore.getInstance(context, "locations");
	}

	public synchronized LocationProvider getLocationProvider()
	{
		if (networkMonitor == null)
		{
			networkMonitor = new NetworkMonitor(context);
		}
		return networkMonitor;
	}

	/**
	 * No service client of its own: subclasses bind one.
	 */
	public LocationServiceStatus getLocationServiceStatus(RequestCallback callback)
	{
		return null;
	}

	public InputStream wrapStream(InputStream inputStream, boolean nowrap)
	{
		return new InflatingInputStream(inputStream, nowrap);
	}

	/**
	 * Synchronized like the getters, so a getter running at the same moment cannot store a new
	 * component into a field that destroy is clearing.
	 */
	public synchronized void destroy()
	{
		if (networkMonitor != null)
		{
			networkMonitor.destroy();
			networkMonitor = null;
		}
		if (apnResolver != null)
		{
			apnResolver.destroy();
			apnResolver = null;
		}
		if (gpsFixer != null)
		{
			gpsFixer.stopLocationFix();
			gpsFixer = null;
		}
		wifiScanner = null;
		tileStore = null;
		locationProvider2 = null;
	}
}
