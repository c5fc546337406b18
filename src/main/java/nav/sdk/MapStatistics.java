package nav.sdk;

/**
 * Singleton holding map statistics.
 */
public final class MapStatistics {
	public int minZoom;
	public int maxZoom;
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public int zoomLevel;
	/**
	 * Created eagerly at class load; its public mutable fields are shared by every caller of
	 * getInstance.
	 */
	private static MapStatistics instance = new MapStatistics();

	public static MapStatistics getInstance() {
		return instance;
	}

	private MapStatistics() {
	}
}
