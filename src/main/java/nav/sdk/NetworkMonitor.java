/*
 * Reports Android connectivity to the SDK by acting as a broadcast receiver for connectivity
 * changes. It registers itself on the first setOptions call that finds no listener, and destroy
 * unregisters it and drops the listener. The sessions from openSession hold no state; every call
 * asks ConnectivityManager afresh. onReceive turns each broadcast into onStop or onStart on the
 * current listener.
 */
package nav.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Android's view of the data connection: session type 0 is a CDMA data connection, type 1 any
 * other. The listener is told when connectivity comes and goes.
 */
final class NetworkMonitor extends BroadcastReceiver implements LocationProvider
{
	private final Context context;
	private Listener listener;

	NetworkMonitor(Context context)
	{
		this.context = context;
	}

	public synchronized void setOptions(Listener listener)
	{
		// Registering only while no listener is held lets later calls swap the listener without
		// registering the receiver twice.
		if (this.listener == null)
		{
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		this.listener = listener;
	}

	public ProviderSession openSession(final byte sessionType)
	{
		return new ProviderSession()
		{
			public boolean isConnected()
			{
				NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (info == null || !info.isConnected())
				{
					return false;
				}
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				boolean cdma = info.getType() == ConnectivityManager.TYPE_MOBILE && tm != null
						&& tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
				// For example, type 0 on a CDMA mobile network gives true == true, so it is
				// connected, and type 1 on Wi-Fi gives false == false, also connected.
				return cdma == (sessionType == 0);
			}

			public boolean isThrottled()
			{
				NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				return info != null && info.isRoaming();
			}
		};
	}

	public synchronized void destroy()
	{
		if (listener != null)
		{
			context.unregisterReceiver(this);
			listener = null;
		}
	}

	public void onReceive(Context context, Intent intent)
	{
		// The field is read once into a local, so a concurrent destroy that clears it cannot leave
		// a null between the check and the call.
		Listener target = listener;
		if (target != null)
		{
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
			{
				target.onStop();
			}
			else
			{
				target.onStart();
			}
		}
	}
}
