/*
 * Describes one map tile and turns it into cache or request keys. The constructor validates format
 * and resolution. equals and hashCode compare position, zoom, type, size, resolution and format,
 * and add the source URL when a source is set. getKey fills the key template that the shared
 * SourceRegistry holds for the tile's type, using either a quadkey or x, y and z, plus language
 * and route data. If no template applies, it builds a $-separated composite, and the result is
 * cached on the first call. getBitString gives the quadkey alone, and findLayerName reads a layer
 * name back out of a key.
 */
package nav.sdk;

public final class TileKey
{
    private int tileX;
    private int tileY;
    private int zoom;
    /**
     * getSize reports 256 instead once markHighDpi is called, but hashCode and the fallback key
     * use this raw value.
     */
    private int size;
    private float scale;
    private String type;
    private String routeCode;
    private String resolution;
    /**
     * Not used by equals, hashCode or getKey.
     */
    private String locale = "en-us";
    private String format = "png";
    /**
     * For route tiles, base64-encoded into the key.
     */
    private byte[] data;
    private Theme theme;
    private TileLayer2 source;
    private int flags;
    private String tag;
    private boolean highDpi = false;
    private boolean persistable;
    /**
     * Built once by getKey and never cleared, so calling setSource or setRouteCode after the first
     * call does not change it.
     */
    private String cachedKey;
    /**
     * One registry shared by all instances; getKey looks up the source by tile type, and
     * clearCache empties it for every instance.
     */
    private static SourceRegistry cacheManager = SourceRegistry.getInstance();

    public TileKey(int x, int y, int zoom, String type, float scale, int size, String resolution, String format, boolean persistable)
    {
        this(x, y, zoom, type, scale, size, resolution, format, null, persistable);
    }

    public TileKey(int x, int y, int zoom, String type, float scale, int size, String resolution, String format, byte[] data, boolean persistable)
    {
        super();

        // A null type, resolution or format, a format other than png, jpg or gif, or a resolution
        // other than "96" or "192" throws IllegalArgumentException; size and scale are not
        // checked.
        if (type == null || resolution == null || format == null) {
            throw new IllegalArgumentException("Parameter cannot be null");
        }
        else if (!format.equals("png") && !format.equals("jpg") && !format.equals("gif")) {
            throw new IllegalArgumentException("Invalid format");
        }
        else if (!resolution.equals("96") && !resolution.equals("192")) {
            throw new IllegalArgumentException("Invalid resolution");
        }
        else {
            tileX = x;
            tileY = y;
            this.zoom = zoom;
            this.type = type;
            this.scale = scale;
            this.size = size;
            this.resolution = resolution;
            this.format = format;
            this.data = data;
            this.persistable = persistable;
            source = null;
            flags = 0;
            tag = null;
        }
    }

    public final int getX()
    {
        return tileX;
    }

    public final int getY()
    {
        return tileY;
    }

    public final int getZoom()
    {
        return zoom;
    }

    public final String getType()
    {
        return type;
    }

    public final float getScale()
    {
        return scale;
    }

    public final int getSize()
    {
        if (highDpi) {
            return 256;
        }
        return size;
    }

    public final String getResolution()
    {
        return resolution;
    }

    public final byte[] getData()
    {
        return data;
    }

    public final String getFormat()
    {
        return format;
    }

    @Override
    public final int hashCode()
    {
        // Uses the usual 31-multiplier mixing; theme, locale, route code and data are left out.
        int hashCode = zoom;
        hashCode = 31 * hashCode + tileX;
        hashCode = 31 * hashCode + tileY;
        hashCode = 31 * hashCode + size;
        hashCode = hashCode * 31 + type.hashCode();
        hashCode = hashCode * 31 + resolution.hashCode();
        hashCode = hashCode * 31 + format.hashCode();
        if (source != null) {
            hashCode = 31 * hashCode + source.getUrl().hashCode();
        }
        return hashCode;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // theme is compared by reference, and the source URLs are compared only when this key has
        // a source.
        boolean flag = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof TileKey)) {
            return false;
        }
        TileKey tileKey = (TileKey) obj;
        if (tileX != tileKey.tileX)
            flag = false;
        else if (tileY != tileKey.tileY)
            flag = false;
        else if (zoom != tileKey.zoom)
            flag = false;
        else if (!type.equals(tileKey.type) || size != tileKey.getSize())
            flag = false;
        else if (!resolution.equals(tileKey.resolution))
            flag = false;
        else if (!format.equals(tileKey.format) || theme != tileKey.theme)
            flag = false;

        if (flag && source != null) {
            flag = tileKey.source != null && source.getUrl().equals(tileKey.source.getUrl());
        }
        return flag;
    }

    public final boolean isPersistable()
    {
        return persistable;
    }

    public final String getCachePath()
    {
        return null;
    }

    public final String getLocale()
    {
        return locale;
    }

    public final void setLocale(String locale)
    {
        this.locale = locale;
    }

    public final String getRouteCode()
    {
        return routeCode;
    }

    public final void setRouteCode(String routeCode)
    {
        this.routeCode = routeCode;
    }

    public final Theme getTheme()
    {
        return theme;
    }

    public final void setTheme(Theme theme)
    {
        this.theme = theme;
    }

    public final TileLayer2 getSource()
    {
        return source;
    }

    public final void setSource(TileLayer2 source)
    {
        this.source = source;
    }

    public final String getTag()
    {
        return tag;
    }

    public final void setTag(String tag)
    {
        this.tag = tag;
    }

    public final void markHighDpi()
    {
        highDpi = true;
    }

    public final int getFlags()
    {
        return flags;
    }

    public final void setFlags(int flags)
    {
        this.flags = flags;
    }

    public final byte[] getExtraData()
    {
        return null;
    }

    public final String getAltKey()
    {
        return null;
    }

    public final String getKey()
    {
        if (cachedKey == null) {
            String key = null;
            TileLayer2 tileSource;
            String tileSourceKey;
            // A template is used only when a source is registered for the type and its key
            // template is non-empty.
            if ((tileSource = cacheManager.getSource(type)) != null
                    && (tileSourceKey = tileSource.getKey()) != null && !tileSourceKey.equals("")) {
                // The quadkey has one digit per zoom level from the top bit down, the x bit adding
                // 1 and the y bit 2; x 3, y 5, zoom 3 gives bits 011 and 101, hence digits 2, 1, 3
                // and "213".
                if (tileSourceKey.indexOf("$q") != -1) {
                    int x = tileX;
                    int y = tileY;
                    int z = zoom;
                    StringBuffer qk = new StringBuffer();
                    int i = z;
                    while (i > 0) {
                        byte digit = 0;
                        int mask = 1 << i - 1;
                        if ((x & mask) != 0) {
                            ++digit;
                        }
                        if ((y & mask) != 0) {
                            digit += 2;
                        }
                        qk.append(digit);
                        --i;
                    }
                    tileSourceKey = TextUtils.replaceAll(tileSourceKey, "$q", qk.toString());
                }
                else {
                    tileSourceKey = TextUtils.replaceWithInt(tileSourceKey, "$x", tileX);
                    tileSourceKey = TextUtils.replaceWithInt(tileSourceKey, "$y", tileY);
                    tileSourceKey = TextUtils.replaceWithInt(tileSourceKey, "$z", zoom);
                }
                // Language and route placeholders are filled whichever coordinate form was used.
                tileSourceKey = TextUtils.replaceAll(tileSourceKey, "$language", AppConfig.getInstance().getLanguage());
                if (type.equals("route") && data != null) {
                    tileSourceKey = TextUtils.replaceAll(tileSourceKey, "$rid1", new String(HashCodec.base64Encode(data)));
                    tileSourceKey = TextUtils.replaceAll(tileSourceKey, "$rc1", routeCode);
                }
                key = tileSourceKey;
            }
            if (key == null) {
                // Zoom, resolution, size and format run together without separators: x 3, y 5,
                // zoom 3, resolution "96", size 256, png and base_map give
                // "3$5$396256png$base_map".
                key = tileX + "$" + tileY + "$" + zoom + resolution + size + format + "$" + type;
                if (source != null) {
                    key = key + "$" + source.getUrl();
                }
                if (type.equals("route") && data != null) {
                    key = key + "$" + new String(HashCodec.base64Encode(data));
                }
            }
            cachedKey = key;
        }
        return cachedKey;
    }

    /**
     * Clears only the shared registry; keys already cached in TileKey instances stay as they are.
     */
    public static void clearCache()
    {
        cacheManager.clear();
    }

    /**
     * Produces the same digits as the $q substitution in getKey; zoom 0 gives an empty string.
     */
    public final String getBitString()
    {
        StringBuffer qk = new StringBuffer();
        int i = zoom;
        while (i > 0) {
            byte digit = 0;
            int mask = 1 << i - 1;
            if ((tileX & mask) != 0) {
                ++digit;
            }
            if ((tileY & mask) != 0) {
                digit += 2;
            }
            qk.append(digit);
            --i;
        }
        return qk.toString();
    }

    /**
     * Searches the key for "$" plus each name in list order and returns the first one found, so a
     * fallback key ending in "$traffic" gives "traffic"; a null key or no match returns null.
     */
    public static String findLayerName(String key)
    {
        if (key == null) {
            return null;
        }
        String[] layers = { "auto_pin", "custom_base_map", "custom_overlay_map", "base_map", "route", "satellite", "hybrid",
                "traffic" };
        for (int i = 0; i < layers.length; i++) {
            String layer = layers[i];
            if (key.indexOf("$" + layer) != -1) {
                return layer;
            }
        }
        return null;
    }
}
