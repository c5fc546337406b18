/*
 * Reads images, raw bytes and localized strings from a zip archive stored as an asset, either in
 * the calling app or, failing that, in a separate service package. The constructor finds the asset
 * manager and chooses an image folder from screen density and size; every read method then reopens
 * the archive, scans entries in order until a match and closes the streams in finally. Entries
 * that are not found and read errors leave null results or unchanged tables, except in
 * loadStrings, which turns I/O failures into IllegalArgumentException.
 */
package nav.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helper class which loads images, raw entries and strings from a zip 
 * archive packed within the assets of the APK or of the service application.
 *
 */
public class ResourcePack
{
	
	/**
	 * Asset name of the resource pack archive
	 */
	private String packName;
	
	/**
	 * Image folder within the archive, depends on the screen size and density
	 */
	private String resFolder;
	
	/**
	 * Asset manager which holds the resource pack archive
	 */
	private AssetManager assets;
	
	/**
	 * Locates the resource pack and picks the image folder from the screen 
	 * density and size
	 * @param context application context
	 * @param packAssetName asset name of the resource pack archive
	 */
	public ResourcePack( Context context, String packAssetName )
	{
		packName = packAssetName;
		assets = openAssets( context, packName );
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        // The product and division are integer before conversion, so dp sizes are truncated;
        // 1280x800 pixels at 160 dpi give 1280 by 800 dp, which passes the 960 by 720 tablet test.
        float widthDp = ( metrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT ) / metrics.densityDpi;
        float heightDp = ( metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT ) / metrics.densityDpi;
        boolean isTablet = false;
        if( widthDp >= 960 && heightDp >= 720 || widthDp >= 720 && heightDp >= 920 )
        	isTablet = true;
        // The default covers densities not matched below, such as 1.5 or 3; density 1 uses the
        // high folder only on tablets.
        resFolder = "high_res/";
        if( density == 2 )
        	resFolder = "extra_high_res/";
        else if( density == 1 )
            resFolder = isTablet ? "high_res/" : "medium_res/";
        else if( density < 1 )
        	resFolder = "low_res/";
	}	
    
	/**
	 * Probes the pack by opening and closing it at once; on IOException it switches to the assets
	 * of a fixed service application and throws RuntimeException if that package is not installed.
	 */
	private static AssetManager openAssets( Context context, String resourcePackId )
	{
		AssetManager assetManager;        
		assetManager = context.getResources().getAssets();
		try
		{
			assetManager.open( resourcePackId ).close();
		}
		catch( IOException e )
		{
			assetManager = null;
		}
		if( assetManager == null )
		{
			PackageManager packageManager = context.getPackageManager();
			Resources resources;
			try 
			{
				resources = packageManager.getResourcesForApplication( "com.telecomsys.nbi.service" );
			} 
			catch ( PackageManager.NameNotFoundException e ) 
			{
				throw new RuntimeException( "Failed to locate respak.zip" );
			}
			assetManager = resources.getAssets();
		}
		return assetManager;
	}	
	
	/**
	 * Entry names are lowercased before the compare but name is not, so name must be lowercase to
	 * match; returns null when nothing matches or reading fails. Decoding reads straight from the
	 * zip stream, which is positioned at the matched entry's data.
	 */
	public final Bitmap loadImage( String name )
	{
		InputStream is = null;		
		BufferedInputStream buffer = null;
		ZipInputStream zis = null;
		Bitmap image = null;		
		
		try
		{				
			is = assets.open( packName );
			buffer = new BufferedInputStream( is );
			zis = new ZipInputStream( buffer );
			ZipEntry ze;			
			while( (ze = zis.getNextEntry() ) != null )
			{
				String elementName = ze.getName().toLowerCase();
				
				if( elementName.equals( resFolder + name ) )
				{						
					MapContext.Logger.log( "INFO", "Image found, unzip it and provide to system call");
					image = BitmapFactory.decodeStream( zis );
					break;
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		} finally 
		{
			try{
				if( zis != null )
					zis.close();
				if( buffer != null )
					buffer.close();
				if( is != null )
					is.close();
			}catch( IOException e )
				{	
				}
		}
		return ( image );
	}
	
	/**
	 * Same scan as loadImage, but in a folder that does not depend on screen density.
	 */
	public final Bitmap loadNavIcon( String name )
	{
		InputStream is = null;		
		BufferedInputStream buffer = null;
		ZipInputStream zis = null;
		Bitmap image = null;
		
		try
		{
			is = assets.open( packName );
			buffer = new BufferedInputStream( is );
			zis = new ZipInputStream( buffer );
			ZipEntry ze;
			while( ( ze = zis.getNextEntry() ) != null)
			{
				String elementName = ze.getName().toLowerCase();
				
				if( elementName.equals( ( "routing_icons/" + name ) ) )
				{					
					MapContext.Logger.log( "INFO", "NavImage found, unzip it and provide to system call" );
					image = BitmapFactory.decodeStream( zis );
					break;
				}
			}
		}catch( IOException e )
		{
			e.printStackTrace();
		} finally 
		{
			try{
				if( zis != null )
					zis.close();
				if( buffer != null )
					buffer.close();
				if( is != null )
					is.close();
			}catch( IOException e )
				{	
				}
		}
		return ( image );
	}	
	
	/**
	 * Loads contents of resource entry to byte array
	 * @param context application context
	 * @param resource entry name within the archive
	 * @return entry contents, or null if the entry was not found
	 */
	public final byte[] readEntry( Context context, String resource )
	{
		InputStream is = null;
		BufferedInputStream buffer = null;
		ZipInputStream zis = null;
		byte[] rawBytes = null;
		
		try
		{
			Resources res = context.getResources();
			res.getAssets();	
			is = assets.open( packName );
			buffer = new BufferedInputStream( is );
			zis = new ZipInputStream( buffer );
			ZipEntry ze;
			while( (ze = zis.getNextEntry() ) != null)
			{
				String elementName = ze.getName();
				
				// Unlike the image loaders, this match is case-sensitive.
				if( elementName.equals( resource ) ) 
				{					
					rawBytes = new byte[ (int)ze.getSize() ];
					int readBytes = 0;
					int remainBytes = (int)ze.getSize();
					int offset = 0;
					readBytes = zis.read( rawBytes, offset, remainBytes );
					// A zip read may return fewer bytes than asked; for a 1000-byte entry, a first
					// read of 512 leaves remainBytes 488 at offset 512, and the loop ends when a
					// read returns all that is left or hits end of stream.
					while( remainBytes != 0 && readBytes != -1 && readBytes != remainBytes )
					{
						remainBytes -= readBytes;
						offset += readBytes;
						readBytes = zis.read( rawBytes, offset, remainBytes );
					}
					break;
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		} finally 
		{
			try{
				if( zis != null )
					zis.close();
				if( buffer != null )
					buffer.close();
				if( is != null )
					is.close();
			}catch( IOException e )
				{	
				}
		}
		return ( rawBytes );
	}	
	
	/**
	 * Keys are entry names with the folder prefix removed, so with resFolder "medium_res/" the
	 * entry "medium_res/pin.png" becomes "pin.png"; keys already in the table are kept and their
	 * entries are not decoded.
	 */
	final void loadAllImages( Hashtable<String, Bitmap> resources )
	{
		InputStream is = null;		
		BufferedInputStream buffer = null;
		ZipInputStream zis = null;
		int folderLen = resFolder.length();
		
		try
		{
			is = assets.open( packName );
			buffer = new BufferedInputStream( is );
			zis = new ZipInputStream( buffer );
			ZipEntry ze;
			while( (ze = zis.getNextEntry()) != null )
			{
				if( !ze.isDirectory() )
				{
					Bitmap res;
					String elementName = ze.getName().toLowerCase();
					if( elementName.startsWith( resFolder ) )
					{
						if( elementName.endsWith( ".png" ) )
						{
							String name = elementName.substring( folderLen );
							if( resources.get( name ) == null )
							{
								res = BitmapFactory.decodeStream( zis );
								resources.put( name, res );
							}
						}
					}
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		} finally 
		{
			try{
				if( zis != null ) zis.close();
				if( buffer != null ) buffer.close();
				if( is != null ) is.close();
			}catch( IOException e ){}
		}					
	}

	/**
	 * Relies on entry order: files count only after a directory entry ending in values/ has been
	 * seen, and the first later file whose lowercased name ends with stringsLang is parsed, so
	 * stringsLang must be lowercase. If none matches, items stays as it was and no error is
	 * raised.
	 */
	final void loadStrings( String stringsLang, Hashtable<String, String> items )
		throws IllegalArgumentException 
	{		
		InputStream is = null;		
		ZipInputStream zis = null;
		boolean isFound = false;
		try
		{			
			is = assets.open( packName );
			zis = new ZipInputStream( new BufferedInputStream( is ) );		
			ZipEntry ze;			
			while( ( ze = zis.getNextEntry() ) != null )
			{
				if( ze.isDirectory() )
				{
					String elementName = ze.getName().toLowerCase();
					if( elementName.endsWith( "values/" ) )
						isFound = true;
				}
				else if( isFound )
				{
					String elementName = ze.getName().toLowerCase();
					if( elementName.endsWith( stringsLang ) )
					{
						parseStrings( zis, items );
						break;
					}
				}
			}
		}
		catch( IOException e )
		{
			// Parse failures reach here too, since parseStrings reports them as IOException; the
			// original exception becomes the cause.
			StringBuilder errorBuilder = new StringBuilder();
			errorBuilder.append( "File " ).append( stringsLang ).append( " doesn't exist or incorrect" );
			IllegalArgumentException error = new IllegalArgumentException( errorBuilder.toString() );
			error.initCause( e );
			throw error;
		} finally 
		{
			try
			{
				if( zis != null )
					zis.close();
				if( is != null )
					is.close();	
			}
			catch( IOException e ){}
		}
	}
    
    /**
     * Collects each string element's name attribute and the value of its first child node, and a
     * later duplicate name replaces the earlier one. Any exception, including one from an element
     * with no child node, ends the parse as an IOException with no cause, and entries added before
     * it stay in items.
     */
    private static void parseStrings( InputStream source, Hashtable<String, String> items ) 
    	throws IOException
    {
    	Document doc = null;
    	try
		 {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	    DocumentBuilder builder = factory.newDocumentBuilder();
    	    doc = builder.parse( new InputSource( source ) );     	    
    	    doc.getDocumentElement().normalize();
            NodeList listOfStrings = doc.getElementsByTagName( "string" );	        
	        for ( int s = 0; s < listOfStrings.getLength(); s++)
	        {
	            Element stringNode = (Element) listOfStrings.item( s );
	            String name = stringNode.getAttribute( "name" );
	            String value = stringNode.getChildNodes().item( 0 ).getNodeValue();
	            if( name != null && value != null )
	            	items.put( name, value );
	        }
		 }
		 catch( Exception e )
		 {
			 throw new IOException();
		 }
    }
    private ResourcePack(){}
}
