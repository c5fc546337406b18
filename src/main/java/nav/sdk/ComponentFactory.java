/*
 * Declares the one source from which the SDK gets its platform services: APN and Wi-Fi state,
 * tiles, files and records, location providers and fixing, math, logging and the session. It also
 * has a destroy call and a stream wrapper.
 */
package nav.sdk;

import java.io.InputStream;

public abstract interface ComponentFactory
{
	ApnResolver getApnResolver();

	TileSource getTileSource();

	FileStore getFileStore();

	WifiStateSource getWifiStateSource(WifiConfig wifiConfig);

	MathFunctions getMathFunctions();

	Logger getLogger();

	Session2 getSession();

	LocationFixer getLocationFixer();

	TileStore2 getTileStore();

	LocationProvider2 getLocationProvider2();

	RecordStore getRecordStore();

	LocationProvider getLocationProvider();

	void destroy();

	LocationServiceStatus getLocationServiceStatus(RequestCallback callback);

	InputStream wrapStream(InputStream inputStream, boolean enabled);
}
