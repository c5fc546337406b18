package nav.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alvatec.common.NBIContextListener;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBINetworkListener;
import com.alvatec.common.internal.android.plugin.DefaultFactory;
import com.alvatec.common.internal.android.plugin.PluginFactory;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;
import com.jalnetec.nb.ResponseListener;

import java.util.Vector;

/**
 * The runtime behind an NBIContext: the settings (PreferenceStore), the platform components
 * (ComponentFactory), the NavEngine they start, and the lifecycle listeners of the SDK's parts.
 * The latest runtime is the default one that requests use.
 */
public final class AppRuntime implements ResponseListener
{
	static final String SERVICE_APPLICATION = "com.telecomsys.nbi.service";

	private static AppRuntime instance;
	private static String apiKey;
	private static NavEngine engine;
	private static OssCache ossCache;

	private final Context context;
	private final Handler handler;
	private final PreferenceStore config;
	private final ComponentFactory pal;
	private final Vector lifecycleListeners = new Vector();
	private final NavEngine listenedEngine;
	private String locale;
	private boolean lingering;
	private int currentId;
	private NBIContextListener errorListener;
	NBINetworkListener connectionListener;
	int connectionState;

	/**
	 * @param deploy the service to use, as "host" or "host:port"; null takes the "nbi.server"
	 *               setting (a system property) in the same form
	 */
	public AppRuntime(Context context, String apiKey, String deploy)
	{
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		AppRuntime.apiKey = apiKey;
		PluginFactory factory = new DefaultFactory();
		this.config = factory.getConfig(context, apiKey);
		this.pal = factory.getPAL(context);
		SessionConfig session = config.getStore();
		if (deploy == null)
		{
			deploy = System.getProperty("nbi.server");
		}
		if (deploy != null)
		{
			// A server named here is used as it is, not as the service's per-key host.
			setValue(32, Boolean.TRUE);
			int colon = deploy.lastIndexOf(':');
			session.setHostName(colon < 0 ? deploy : deploy.substring(0, colon));
			if (colon >= 0)
			{
				session.setPort(Integer.parseInt(deploy.substring(colon + 1)));
			}
		}
		session.setClientGuid(new PreferenceStore2(this).loadGuid());
		setLocale(LocaleUtils.getDefaultLocale());
		engine = NavEngine.getInstance(pal, config);
		engine.addListener(this);
		listenedEngine = engine;
		instance = this;
	}

	private void setValue(int key, Object value)
	{
		if (config instanceof DeviceInfoProvider)
		{
			((DeviceInfoProvider) config).setValue(key, value);
		}
	}

	public static AppRuntime getInstance()
	{
		return instance;
	}

	public static String getApiKey()
	{
		return apiKey;
	}

	public static NavEngine getEngine()
	{
		return engine;
	}

	/**
	 * The engine that requests run on.
	 */
	public static NavEngine getDefault()
	{
		return engine;
	}

	public static synchronized OssCache getOssCache()
	{
		if (ossCache == null)
		{
			ossCache = new OssCache();
		}
		return ossCache;
	}

	public Context getContext()
	{
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getAndroidContext()
	{
		return context;
	}

	public ComponentFactory getServiceProvider()
	{
		return pal;
	}

	public ApnResolver getApnResolver()
	{
		return pal.getApnResolver();
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
		config.getStore().setLocale(locale);
		setValue(31, LocaleUtils.getLanguage(locale));
	}

	public String getLocale()
	{
		return locale;
	}

	public String getCarrier()
	{
		return config.getStore().getCarrier();
	}

	/**
	 * The GUID the service gave this client, kept across runs; null before the first one.
	 */
	public byte[] getClientGuid()
	{
		PreferenceStore2 store = new PreferenceStore2(this);
		byte[] guid = config.getStore().getClientGuid();
		if (guid != null && guid.length > 0)
		{
			store.saveGuid(guid);
			return guid;
		}
		return store.loadGuid();
	}

	public int getCurrentId()
	{
		return currentId;
	}

	public void setCurrentId(int currentId)
	{
		this.currentId = currentId;
	}

	public synchronized void setContextErrorListener(NBIContextListener listener)
	{
		this.errorListener = listener;
	}

	public synchronized void setNetworkListener(NBINetworkListener listener)
	{
		this.connectionListener = listener;
	}

	public boolean isServiceApplicationAvailable()
	{
		try
		{
			context.getPackageManager().getPackageInfo(SERVICE_APPLICATION, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Shows the URL in the application that handles it; popup opens it in a task of its own.
	 */
	public boolean launchURL(String url, boolean popup, Activity parent)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (popup || parent == null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try
		{
			(parent != null ? parent : context).startActivity(intent);
			return true;
		}
		catch (android.content.ActivityNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * The navigation application takes its commands as the query of this URI.
	 */
	static final String NAVIGATION_URI = "app2app://navigate?";

	public boolean isNavigationEnabled()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NAVIGATION_URI));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Hands the command parameters ("&commands=N&lat=...") to the navigation application.
	 */
	public boolean dispatchCommand(String parameters)
	{
		return launchURL(NAVIGATION_URI + parameters.substring(1), true, null);
	}

	public void addLifecycleListener(LifecycleListener listener)
	{
		if (!lifecycleListeners.contains(listener))
		{
			lifecycleListeners.addElement(listener);
		}
	}

	public void removeLifecycleListener(LifecycleListener listener)
	{
		lifecycleListeners.removeElement(listener);
	}

	/**
	 * A view that lives in an activity's context; it hears the lifecycle until unregistered.
	 */
	public void register(ContextInitializer initializer, Context context)
	{
		addLifecycleListener(initializer);
		if (lingering)
		{
			lingering = false;
			LifecycleListener[] listeners = listeners();
			for (int i = 0; i < listeners.length; i++)
			{
				listeners[i].onCancelLingerTimer();
			}
		}
	}

	public void unregister(ContextInitializer initializer)
	{
		removeLifecycleListener(initializer);
	}

	/**
	 * Each registered view is told that the activity ends; those of that activity let go. With no
	 * view left, the linger timer starts.
	 */
	public void unregisterActivity(Activity activity)
	{
		LifecycleListener[] listeners = listeners();
		for (int i = 0; i < listeners.length; i++)
		{
			if (listeners[i] instanceof ContextInitializer)
			{
				((ContextInitializer) listeners[i]).initialize(activity);
			}
		}
		listeners = listeners();
		for (int i = 0; i < listeners.length; i++)
		{
			if (listeners[i] instanceof ContextInitializer)
			{
				return;
			}
		}
		lingering = true;
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].onStartLingerTimer();
		}
	}

	public void onLowMemory()
	{
		LifecycleListener[] listeners = listeners();
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].onLowMemory();
		}
		GlobalCache.clear(false);
	}

	public void clearCache()
	{
		LifecycleListener[] listeners = listeners();
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].onClearCache();
		}
		GlobalCache.clear(true);
	}

	public void destroy()
	{
		LifecycleListener[] listeners = listeners();
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].onContextDestroy();
		}
		lifecycleListeners.removeAllElements();
		synchronized (this)
		{
			errorListener = null;
			connectionListener = null;
		}
		listenedEngine.removeListener(this);
		if (instance == this)
		{
			engine.destroy();
			pal.destroy();
			engine = null;
			instance = null;
		}
	}

	private LifecycleListener[] listeners()
	{
		synchronized (lifecycleListeners)
		{
			LifecycleListener[] array = new LifecycleListener[lifecycleListeners.size()];
			lifecycleListeners.copyInto(array);
			return array;
		}
	}

	// Engine events: errors go to the context error listener, a lost connection to the network
	// listener, both on the main thread.

	public void onError(Throwable error)
	{
		final NBIContextListener listener;
		synchronized (this)
		{
			listener = errorListener;
			connectionState = 1;
		}
		if (listener != null)
		{
			final NBException cause = error instanceof NBException ? (NBException) error
					: new NBException(NBException.NE_NET, error.getMessage());
			handler.post(new Runnable()
			{
				public void run()
				{
					listener.onContextError(new NBIException(cause));
				}
			});
		}
		handler.post(new ConnectionLostTask(this));
	}

	public void onMessage(String message)
	{
	}

	public void onResult(ContentPayload result)
	{
		synchronized (this)
		{
			connectionState = 0;
		}
	}

	public void onComplete()
	{
		synchronized (this)
		{
			connectionState = 0;
		}
	}
}
