/*
 * Holds the settings for opening a server session: identity strings, host and port, and a
 * Hashtable of tuning properties seeded with retry and timeout defaults. A few setters reject
 * null, or null and empty, input with IllegalArgumentException, while the rest accept anything.
 * Flags and string properties share one table, so each key must be read with the getter that
 * matches how it was stored. isComplete reports whether the required fields are present.
 */
package nav.sdk;

import java.util.Hashtable;

public final class SessionConfig {
    private String authToken;
    private String hostName;
    private String locale;
    private String carrier;
    private String device;
    private String clientKey;
    private String deviceId;
    private String appId;
    private String appKey;
    private String userId;
    private String userAgent;
    private String sessionId;
    private String region;
    private int port;
    private boolean secure;
    private Hashtable properties;
    private Hashtable extraParams;
    /**
     * Shared Boolean instances stored by setFlag, so no new Boolean is allocated per call.
     */
    private static final Boolean BOOL_TRUE = new Boolean(true);
    private static final Boolean BOOL_FALSE = new Boolean(false);
    private byte[] clientGuid;

    public SessionConfig() {
        // The defaults are port 8128 and secure set to true; no method in this class changes
        // secure.
        this.port = 8128;
        this.secure = true;
        this.properties = new Hashtable();
        // Defaults are stored as decimal strings such as "3" and "10000", so they must be read
        // with getProperty, not getBooleanProperty.
        this.properties.put("retry_times", String.valueOf(3));
        this.properties.put("retry_interval", String.valueOf(10000));
        this.properties.put("conn_idle_timeout", String.valueOf(60));
        this.properties.put("req_timeout", String.valueOf(30));
        this.properties.put("connection_read_timeout", String.valueOf(10000));
    }

    public final String getAuthToken() {
        return this.authToken;
    }

    public final String getCarrier() {
        return this.carrier;
    }

    public final String getDevice() {
        return this.device;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final void setAuthToken(final String s) {
        if (s == null) {
            throw new IllegalArgumentException("authenticationToken is null");
        }
        this.authToken = s;
    }

    public final void setCarrier(final String carrier) {
        if (carrier == null) {
            throw new IllegalArgumentException("carrier is null");
        }
        this.carrier = carrier;
    }

    /**
     * device and deviceId reject both null and the empty string; authToken, carrier and locale
     * reject only null.
     */
    public final void setDevice(final String device) {
        if (device == null) {
            throw new IllegalArgumentException("device is null");
        }
        if (device.length() == 0) {
            throw new IllegalArgumentException("device is an empty string");
        }
        this.device = device;
    }

    public final void setLocale(final String locale) {
        if (locale == null) {
            throw new IllegalArgumentException("locale is null");
        }
        this.locale = locale;
    }

    public final boolean isSecure() {
        return this.secure;
    }

    public final String getHostName() {
        return this.hostName;
    }

    public final void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    public final int getPort() {
        return this.port;
    }

    public final void setPort(final int port) {
        this.port = port;
    }

    public final String getClientKey() {
        return this.clientKey;
    }

    public final void setClientKey(final String clientKey) {
        this.clientKey = clientKey;
    }

    public final String getCountryCode() {
        return null;
    }

    public final void setFlag(final String s, final boolean b) {
        // Stores a Boolean, so a later getProperty on this key throws ClassCastException.
        this.properties.put(s, b ? SessionConfig.BOOL_TRUE : SessionConfig.BOOL_FALSE);
    }

    public final void setProperty(final String s, final String s2) {
        // Hashtable rejects null keys and values with NullPointerException, so both arguments must
        // be non-null. Storing a string over a flag makes getBooleanProperty fail for that key.
        this.properties.put(s, s2);
    }

    public final boolean getBooleanProperty(final String s) {
        final Boolean b;
        // An absent key yields false, while a key holding a String, such as the seeded
        // retry_times, throws ClassCastException on the cast.
        if ((b = (Boolean) this.properties.get(s)) != null) {
            return b;
        }
        return false;
    }

    public final String getProperty(final String s) {
        // Returns null for an absent key.
        return (String) this.properties.get(s);
    }

    public final Hashtable getExtraParams() {
        return this.extraParams;
    }

    public final void setExtraParams(final Hashtable extraParams) {
        this.extraParams = extraParams;
    }

    public final boolean isComplete(final boolean b) {
        // The argument waives only the clientKey requirement; hostName, device, locale, carrier
        // and extraParams must always be non-null. Example: with all five set and clientKey null,
        // isComplete(false) is false and isComplete(true) is true. userId, appKey and the other
        // fields are not checked.
        return (this.clientKey != null || b) && this.hostName != null && this.device != null && this.locale != null && this.carrier != null && this.extraParams != null;
    }

    public final byte[] getClientGuid() {
        return this.clientGuid;
    }

    public final void setClientGuid(final byte[] clientGuid) {
        this.clientGuid = clientGuid;
    }

    public final MarkerObject[] getEntries() {
        return null;
    }

    public final String getBaseUrl() {
        return null;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setDeviceId(final String deviceId) {
        if (deviceId == null) {
            throw new IllegalArgumentException("deviceId is null");
        }
        if (deviceId.length() == 0) {
            throw new IllegalArgumentException("deviceId is an empty string");
        }
        this.deviceId = deviceId;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public final void setUserId(final String userId) {
        this.userId = userId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final void setRegion(final String region) {
        this.region = region;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }
}
