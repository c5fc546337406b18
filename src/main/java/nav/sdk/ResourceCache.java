/*
 * Serves bitmaps and localized strings from the "respak.zip" resource pack. The image table is
 * static, filled once by the first instance and shared by all, while each instance loads its own
 * strings.
 */
package nav.sdk;

import android.graphics.Bitmap;

import com.alvatec.common.NBIContext;

import java.util.Hashtable;

public final class ResourceCache
{
  private static Hashtable images;
  private Hashtable strings;
  private ResourcePack resourcePack;

  public ResourceCache(NBIContext context)
  {
    AppRuntime runtime = (AppRuntime)context.getInternalObject();
    this.resourcePack = new ResourcePack(runtime.getContext(), "respak.zip");
    if (images == null)
    {
      images = new Hashtable();
      this.resourcePack.loadAllImages(images);
    }
    this.strings = new Hashtable();
    String locale = runtime.getLocale();
    // The locale "en-US" gives "strings-en-us.xml", because the whole name is lowercased.
    String fileName = "strings" + "-" + locale + ".xml";
    this.resourcePack.loadStrings(fileName.toLowerCase(), this.strings);
  }

  public final Bitmap getBitmap(String name)
  {
    String key = name.toLowerCase();
    Bitmap bitmap = (Bitmap)images.get(key);
    if (bitmap == null)
    {
      bitmap = this.resourcePack.loadImage(key);
      // Only images that are found get cached, so a missing name is looked up in the pack again on
      // every call.
      if (bitmap != null)
        images.put(key, bitmap);
    }
    return bitmap;
  }

  public final String getString(String key)
  {
    return (String)this.strings.get(key);
  }
}
