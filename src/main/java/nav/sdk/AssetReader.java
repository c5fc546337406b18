/*
 * Reads whole files into byte arrays from either the Android asset manager or the file system,
 * through one shared instance. Once deleteFile has stored a prefix beginning with "assets:", any
 * path starting with that prefix is read from the assets with its scheme removed. Every other path
 * is read from disk after doubled slashes are collapsed. listFiles builds on readFile to return a
 * file's text lines, and I/O failures are logged and become a null result rather than an
 * exception.
 */
package nav.sdk;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class AssetReader
  implements FileStore
{
  private static AssetReader instance;
  private AssetManager assets;
  private String assetPrefix;
  private Context context;
  /**
   * readFile returns null for any normalized path held here, before it checks the disk.
   */
  private Vector skippedPaths = new Vector();

  private AssetReader(Context context)
  {
    if (context == null)
      throw new IllegalArgumentException("invalid context : null");
    this.context = context;
    this.assets = this.context.getAssets();
  }

  /**
   * Only the first call's context is used, and a null context there throws
   * IllegalArgumentException. Later calls return the same instance whatever they pass, until
   * destroy clears it.
   */
  public static AssetReader getInstance(Context context)
  {
    if (instance == null)
      instance = new AssetReader(context);
    return instance;
  }

  private byte[] readAsset(String path)
  {
    byte[] data = null;
    InputStream stream = null;
    try
    {
      if (path == null)
        throw new IllegalArgumentException("invalid path : null");
      // The asset name is the text after the first colon, minus one slash right after it.
      // "assets:/img/a.png" moves the separator from 6 to 7 and gives "img/a.png", and
      // "assets:img/a.png" gives "img/a.png" too.
      int separator = path.indexOf(":");
      // skip one slash directly after the scheme
      if (path.indexOf("/", separator + 1) == separator + 1)
        separator++;
      String assetName = path.substring(separator + 1);
      stream = this.assets.open(assetName);
      // The buffer is sized from available() on the opened stream and then filled by readFully.
      data = new byte[stream.available()];
      new DataInputStream(stream).readFully(data);
      stream.close();
      stream = null;
    }
    catch (IOException e)
    {
      Log2.logThrowable(e, 2251799813685248L, (byte)1);
      data = null;
    }
    finally
    {
      closeQuietly(stream);
    }
    return data;
  }

  public final byte[] readFile(String path)
  {
    // Asset routing applies only when a non-empty prefix is set and the path is non-empty and
    // starts with it, case-sensitively.
    if ((this.assetPrefix != null) && (!this.assetPrefix.equals("")) && (path != null) && (!path.equals("")) && (path.startsWith(this.assetPrefix)))
      return readAsset(path);
    FileInputStream stream = null;
    byte[] data;
    try
    {
      // Each non-overlapping "//" becomes "/", so "/sdcard//maps/a.bin" is read as
      // "/sdcard/maps/a.bin".
      String normalizedPath = path.replaceAll("//", "/");
      if (this.skippedPaths.contains(normalizedPath))
        return null;
      File file = new File(normalizedPath);
      if (!file.exists())
        return null;
      data = new byte[(int)file.length()];
      stream = new FileInputStream(file);
      new DataInputStream(stream).readFully(data);
    }
    catch (IOException e)
    {
      Log2.logThrowable(e, 2251799813685248L, (byte)1);
      data = null;
    }
    finally
    {
      closeQuietly(stream);
    }
    return data;
  }

  private static void closeQuietly(InputStream stream)
  {
    if (stream != null)
    {
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        Log2.logThrowable(e, 2251799813685248L, (byte)1);
      }
    }
  }

  public final void deleteFile(String customUri)
  {
    // Stores customUri as the asset prefix when it starts with "assets:" in any letter case, as
    // "Assets:/" does. Otherwise it clears the prefix and throws IllegalArgumentException, so a
    // rejected call also turns off asset routing.
    if ((customUri != null) && (!customUri.equals("")) && (customUri.toLowerCase().indexOf("assets:") == 0))
    {
      this.assetPrefix = customUri;
      return;
    }
    this.assetPrefix = null;
    throw new IllegalArgumentException("invalid customURI : " + customUri);
  }

  public final String[] listFiles(String path)
  {
    Vector lines = null;
    try
    {
      byte[] data = readFile(path);
      if ((data == null) || (data.length == 0))
        return null;
      lines = new Vector();
      BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        lines.addElement(line);
    }
    catch (IOException e)
    {
      Log2.logThrowable(e, 2251799813685248L, (byte)1);
    }
    // An empty or unreadable file gives null. Otherwise each line, without its terminator, becomes
    // one element, decoded with the platform default charset.
    return (String[])lines.toArray(new String[0]);
  }

  public static void destroy()
  {
    // The next getInstance call builds a fresh instance from the context it is given.
    instance = null;
  }
}
