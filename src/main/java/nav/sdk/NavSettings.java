package nav.sdk;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * The client's settings: the session fields sent to the service (in a SessionConfig), the
 * numbered settings read through PreferenceStore, and named entries.
 */
public final class NavSettings implements PreferenceStore
{
	private final SessionConfig store = new SessionConfig();
	private final Hashtable numbered = new Hashtable();
	private final Hashtable entries = new Hashtable();
	private final int templateId;

	/**
	 * @param templateId which template library openStream gives
	 */
	public NavSettings(int templateId)
	{
		this.templateId = templateId;
		store.setExtraParams(new Hashtable());
		// Defaults: analytics of searches and routes (14), of navigation invocations (36) and of
		// coupons (37) on; two map tile loaders (33).
		setValue(14, Boolean.TRUE);
		setValue(36, Boolean.TRUE);
		setValue(37, Boolean.TRUE);
		setValue(33, "2");
	}

	public void setAuthToken(String token)
	{
		store.setAuthToken(token);
	}

	/**
	 * With a phone number the client identifies by it (mode 4); without one, by its API key and
	 * client GUID (mode 2).
	 */
	public void setUserIdentifier(String mdn)
	{
		store.setClientKey(mdn);
		setValue(11, mdn != null ? "4" : "2");
	}

	public void setDeviceName(String name)
	{
		store.setDevice(name);
	}

	public void setCarrier(String carrier)
	{
		store.setCarrier(carrier);
	}

	public void setUserAgent(String platform)
	{
		store.setUserAgent(platform);
	}

	public void setDeviceUniqueId(String id)
	{
		store.setDeviceId(id);
	}

	public void setPlatformName(String value)
	{
		store.getExtraParams().put("platform_name", value);
	}

	public void setPlatformVersion(String value)
	{
		store.getExtraParams().put("platform_version", value);
	}

	public void setBuildId(String value)
	{
		store.getExtraParams().put("build_id", value);
	}

	public void setHardwareModel(String value)
	{
		store.getExtraParams().put("hardware_model", value);
	}

	public void setOsName(String value)
	{
		store.getExtraParams().put("os_name", value);
	}

	public void setOsVersion(String value)
	{
		store.getExtraParams().put("os_version", value);
	}

	public void setLimits(int width, int height, int dpi)
	{
		store.getExtraParams().put("screen_width", String.valueOf(width));
		store.getExtraParams().put("screen_height", String.valueOf(height));
		store.getExtraParams().put("screen_dpi", String.valueOf(dpi));
	}

	/**
	 * Sets a numbered setting; a String is read back with getString, a Boolean with isEnabled.
	 */
	public void setValue(int key, Object value)
	{
		numbered.put(Integer.valueOf(key), value);
	}

	public SessionConfig getStore()
	{
		return store;
	}

	public InputStream openStream()
	{
		return StreamSource.openStream(templateId);
	}

	/**
	 * Null when the setting is not set.
	 */
	public String getString(int key)
	{
		Object value = numbered.get(Integer.valueOf(key));
		return value == null ? null : value.toString();
	}

	/**
	 * False when the setting is not set; a String setting is enabled when it reads "true".
	 */
	public boolean isEnabled(int key)
	{
		Object value = numbered.get(Integer.valueOf(key));
		return value != null && Boolean.valueOf(value.toString()).booleanValue();
	}

	public String encodeKey(Object key)
	{
		return String.valueOf(key);
	}

	public String encodeValue(Object value)
	{
		return String.valueOf(value);
	}

	public String encodeEntry(Object key)
	{
		return encodeKey(key) + "=" + encodeValue(entries.get(key));
	}

	public void put(String key, Object value)
	{
		entries.put(key, value);
	}

	public Object get(String key)
	{
		return entries.get(key);
	}
}
