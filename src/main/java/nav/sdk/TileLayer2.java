/*
 * Holds the settings of one map tile layer, fixed when it is built. The public constructor first
 * sets the source fields through the private one, then overwrites the zoom range, reference level,
 * dpi, locale and tile size. The getters return the stored values unchanged, and toString prints
 * only type, url and generation.
 */
package nav.sdk;

public final class TileLayer2 {
	private String type;
	private String url;
	private String generation;
	/**
	 * Replaced by the projection argument in the private constructor, just as the public
	 * constructor replaces the tile defaults below.
	 */
	private String projection = "mercator";
	private boolean secure;
	private String key;
	private int tileSize = 256;
	private int minZoom = 0;
	private int maxZoom = 19;
	private int refTileLevel = 0;
	private String dpi = "160";
	private String locale = "en-US";
	
	public TileLayer2(String type, String url, String key, String generation, String projection, boolean secure, 
			int minZoom, int maxZoom, int refTileLevel, String dpi, String locale, int tileSize) {
		this(type,url,key,generation,projection,secure);
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.refTileLevel = refTileLevel;
		this.dpi = dpi;
		this.locale = locale;
		this.tileSize = tileSize;
	}

	private TileLayer2(String type, String url, String key, String generation, String projection, boolean secure) {
		this.url = url;
		this.generation = generation;
		this.projection = projection;
		this.secure = secure;
		this.key = key;
		
		// Both "map" and "road", in any letter case, become the single type "base_map"; for
		// example, "ROAD" yields "base_map". Any other type, including null, is stored as given.
		if("map".equalsIgnoreCase(type) || "road".equalsIgnoreCase(type)) {
			this.type = "base_map";
		} else {
			this.type = type;
		}
	}
	
	public final int getTileSize() {
		return tileSize;
	}

	public final int getMinZoom() {
		return minZoom;
	}

	public final int getMaxZoom() {
		return maxZoom;
	}

	public final int getRefTileLevel() {
		return refTileLevel;
	}

	public final String getDpi() {
		return dpi;
	}

	public final String getLocale() {
		return locale;
	}

	public final String getType() {
		return type;
	}
		
	public final boolean isSecure() {
		return secure;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final String getGeneration() {
		return this.generation;
	}
	
	public final String getProjection() {
		return this.projection;
	}
	
	public final String getKey() {
		return key;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("type: ").append(this.type).append("\n");
		sb.append("url: ").append(this.url).append("\n");
		sb.append("generation: ").append(this.generation).append("\n");
		return sb.toString();
	}
	
	
}
