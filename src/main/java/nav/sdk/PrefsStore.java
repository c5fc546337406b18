/*
 * Saves a tile source's zoom range, tile size, type and URL to the private SharedPreferences file
 * "nbisdk", and rebuilds a TileLayer2 from them later. Keys are the source name plus a suffix, so
 * the name "sat" uses "satUrl", "satMaxZoom", "satMinZoom", "satTileSize" and "satTileType".
 */
package nav.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore
{
  private AppRuntime runtime;

  public PrefsStore(AppRuntime runtime)
  {
    this.runtime = runtime;
  }

  private SharedPreferences getSharedPreferences()
  {
    Context context = this.runtime.getContext();
    return context.getSharedPreferences("nbisdk", Context.MODE_PRIVATE);
  }

  public final void saveSource(String name, TileLayer2 tileLayer)
  {
    SharedPreferences preferences = getSharedPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    String maxZoomKey = name + "MaxZoom";
    editor.putInt(maxZoomKey, tileLayer.getMaxZoom());
    String minZoomKey = name + "MinZoom";
    editor.putInt(minZoomKey, tileLayer.getMinZoom());
    // Sizes below 128 are stored as 128, so 64 saves 128 and 256 saves 256.
    int tileSize = Math.max(tileLayer.getTileSize(), 128);
    String tileSizeKey = name + "TileSize";
    editor.putInt(tileSizeKey, tileSize);
    String tileTypeKey = name + "TileType";
    String tileType = tileLayer.getType();
    editor.putString(tileTypeKey, tileType);
    String urlKey = name + "Url";
    String url = tileLayer.getUrl();
    editor.putString(urlKey, url);
    // commit writes the edits synchronously before returning.
    editor.commit();
  }

  public final TileLayer2 loadSource(String name)
  {
    TileLayer2 tileLayer = null;
    SharedPreferences preferences = getSharedPreferences();
    String urlKey = name + "Url";
    String url = preferences.getString(urlKey, null);
    // No saved URL means no source, and null is returned. Other missing values fall back to zooms
    // 19 and 1, size 256 and the name itself as the type.
    if (url != null)
    {
      String maxZoomKey = name + "MaxZoom";
      int maxZoom = preferences.getInt(maxZoomKey, 19);
      String minZoomKey = name + "MinZoom";
      int minZoom = preferences.getInt(minZoomKey, 1);
      String tileSizeKey = name + "TileSize";
      int tileSize = preferences.getInt(tileSizeKey, 256);
      String tileTypeKey = name + "TileType";
      String tileType = preferences.getString(tileTypeKey, name);
      tileLayer = new TileLayer2(tileType, url, "", "", "", true, minZoom, maxZoom, 0, "", "", tileSize);
    }
    return tileLayer;
  }
}
