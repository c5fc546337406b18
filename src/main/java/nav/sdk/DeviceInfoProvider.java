package nav.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Android implementation for device information required by various ops.
 * 
 */
public final class DeviceInfoProvider implements PreferenceStore
{
	private NavSettings deviceInfo;
	private String phoneNumber;

	public DeviceInfoProvider( final Context context, final String token )
	{
		final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
		String number = telephonyManager.getLine1Number();

		boolean sdkEmulator = false;

		if( "google_sdk".equals( Build.PRODUCT ) || "sdk".equals( Build.PRODUCT ) )
		{
			sdkEmulator = true;
		}

		if( sdkEmulator )
		{
			number = "9991119100"; // make up a phone number, emulator not emulating...
		}

		if( number != null && number.length() == 0 )
		{
			number = null;
		}

		phoneNumber = number;
		deviceInfo = new NavSettings( 0 );
		deviceInfo.setAuthToken( token );
		deviceInfo.setUserIdentifier( phoneNumber );
		deviceInfo.setDeviceName( Build.MODEL );
		deviceInfo.setCarrier( getCarrierId( context ) );
		deviceInfo.setUserAgent( "Android" );

		if( phoneNumber == null )
		{
			String serial = null;

			try
			{
				final Class clazz = Class.forName( "android.os.Build" );
				final Field serialField = clazz.getField( "SERIAL" );
				serial = (String)serialField.get( null );
			}
			catch( final Exception e )
			{
				// don't have to worry, it would be caught below this block.
			}

			if( deviceInfo != null && serial != null && serial.length() > 0 )
			{
				final byte[] data =
				{
					123
				};
				deviceInfo.setDeviceUniqueId( serial );
				deviceInfo.setPlatformName( new String( data ) );
				deviceInfo.setPlatformVersion( "\u0000" );
				deviceInfo.setBuildId( "N/A" );
				deviceInfo.setHardwareModel( "\u0000" );
				deviceInfo.setOsName( "\u0000" );
				deviceInfo.setOsVersion( "N/A" );
			}
		}

		final WindowManager windowManager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
		if( windowManager != null )
		{
			final Display display = windowManager.getDefaultDisplay();
			if( display != null )
			{
				final DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics( metrics );
				deviceInfo.setLimits( display.getWidth(), display.getHeight(), (int)( DisplayMetrics.DENSITY_DEFAULT * metrics.density ) );
			}
		}
	}

	// delegate
	public final SessionConfig getStore()
	{
		return deviceInfo.getStore();
	}

	public final InputStream openStream()
	{
		if( phoneNumber == null )
		{
			return StreamSource.openStream( 0 );
		}

		return deviceInfo.openStream();
	}

	public final String getString( final int key )
	{
		return deviceInfo.getString( key );
	}

	public final boolean isEnabled( final int key )
	{
		return deviceInfo.isEnabled( key );
	}

	public final String encodeKey( final Object key )
	{
		return deviceInfo.encodeKey( key );
	}

	public final String encodeValue( final Object value )
	{
		return deviceInfo.encodeValue( value );
	}

	public final String encodeEntry( final Object key )
	{
		return deviceInfo.encodeEntry( key );
	}

	public final void put( final String key, final Object value )
	{
		deviceInfo.put( key, value );
	}

	public final Object get( final String key )
	{
		return deviceInfo.get( key );
	}

	public final void setValue( final int key, final Object value )
	{
		deviceInfo.setValue( key, value );
	}

	private String getCarrierId( final Context context )
	{
		String carrierId = null;

		try
		{
			final Class clazz = Class.forName( "com.motorola.os.Build" );
			final Field customerIdField = clazz.getField( "CUSTOMERID" );
			carrierId = (String)customerIdField.get( null );
			carrierId = carrierId.toLowerCase();
		}
		catch( final Exception exception )
		{
			// don't have to worry, it would be caught below this block.
		}

		if( carrierId == null || carrierId.length() == 0 )
		{
			carrierId = Build.BRAND.toLowerCase();
		}

		final TelephonyManager tm = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );

		boolean hasLte = false;
		final PackageManager pm = context.getPackageManager();
		if( pm != null )
		{
			hasLte = pm.hasSystemFeature( "com.verizon.hardware.telephony.lte" )
				|| pm.hasSystemFeature( "com.vzw.hardware.lte" )
				|| pm.hasSystemFeature( "com.verizon.hardware.telephony.ehrpd" )
				|| pm.hasSystemFeature( "com.vzw.hardware.ehrpd" );
		}

		String carrierName = tm.getNetworkOperatorName();
		carrierName = carrierName.toLowerCase();

		final String verizon = "Verizon".toLowerCase();
		if( hasLte || carrierId.contains( verizon ) || carrierName.contains( verizon ) )
		{
			carrierId = "Verizon";
		}

		return carrierId;
	}
}
