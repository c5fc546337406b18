package nav.sdk;

import java.io.UnsupportedEncodingException;

public class ServiceEndpoint implements HostInfo
{
    //region Fields

    private SessionConfig endpoint;

    private String hostName;
    private int port;

    private boolean plainHost;

    //endregion


    //region Ctor

    public ServiceEndpoint(SessionConfig endpoint, boolean plainHost)
    {
        this.plainHost = plainHost;
        setEndpoint(endpoint);
    }

    public ServiceEndpoint()
    {
    }

    //endregion


    //region Internal

    final void setEndpoint(SessionConfig endpoint)
    {
        this.endpoint = endpoint;

        if (plainHost)
        {
            hostName = endpoint.getHostName();
        }
        else
        {
            StringBuilder builder = new StringBuilder(FeatureFlags.noTokenHostPrefix ? "" : HashCodec.sha1(endpoint.getAuthToken()) + ".");
            builder.append(endpoint.getHostName());
            hostName = builder.toString();
        }

        port = endpoint.getPort();
        if (port <= 0)
        {
            port = 8128;
        }
    }

    //endregion


    //region Interface: HostInfo

    public final String getHostName()
    {
        return hostName;
    }

    public int getPort()
    {
        return port;
    }

    public String getProperty(String key)
    {
        return endpoint.getProperty(key);
    }

    public final String getProxyHost()
    {
        return null;
    }

    public final String getClientId()
    {
        return AppConfig.getInstance().getClientId();
    }

    public final String getPath()
    {
        return null;
    }

    public final Object getAttribute(String optionId)
    {
        Object object = null;

        if ("default_apn".equals(optionId))
        {
            object = AppConfig.getInstance().getCapabilities().getEntries();
        }

        return object;
    }

    //endregion


    //region Statics

    static DataNode createIdentRequest(PreferenceStore settings, SessionConfig endpoint)
    {
        AppConfig.getInstance();
        if (!AppConfig.isUnrestricted(settings))
        {
            return buildIdentBody(endpoint);
        }

        XmlElement request = new XmlElement("iden");

        byte[] requestKey = endpoint.getAuthToken().getBytes();
        request.putBytes("credential", requestKey);

        String hwkey = TextUtils.nullToEmpty(endpoint.getClientKey());

        if (hwkey.length() == 0 || hwkey.length() == 1)
        {
            throw new SecurityException("NBNetworkCommon.getIdentTPSBody needs MDN.");
        }

        MapProjection.putLittleEndianLong(request, "mdn", Long.parseLong(hwkey));

        request.putString("min", "\u0000"); // min
        request.putString("platform-id", "\u0000"); // platform

        request.putString("device", endpoint.getDevice());
        request.putString("language", endpoint.getLocale());
        request.putString("carrier", endpoint.getCarrier());

        request.putString("os", "java");
        request.putBytes("gps", new byte[]{1});

        String param = endpoint.getProperty("gwsid");
        if (param != null)
        {
            request.putString("gwsubid", param);
        }

        if (FeatureFlags.DEBUG && Log2.isEnabled(1152921504606846976L))
        {
            Log2.logAt(request.toString(), 1152921504606846976L, (byte) 8);
        }

        return request;
    }


    private static DataNode buildIdentBody(SessionConfig endpoint)
    {
        XmlElement request = new XmlElement("iden");

        PreferenceStore settings = AppConfig.getInstance().getSettings();

        if (settings.isEnabled(13))
        {
            new XmlElement("emulator", request);
        }

        new XmlElement("want-iden-receipt", request);

        byte[] requestKey = endpoint.getClientGuid();
        if (requestKey == null)
        {
            String pref = settings.getString(12);
            if (pref != null)
            {
                try
                {
                    requestKey = pref.getBytes("ISO-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    requestKey = pref.getBytes();
                }
            }
        }

        if (requestKey == null)
        {
            new XmlElement("want-client-guid-assigned", request);
        }
        else
        {
            request.putBytes("client-guid", requestKey);
        }

        if (!TextUtils.isEmpty(endpoint.getAuthToken()))
        {
            requestKey = endpoint.getAuthToken().getBytes();
            request.putBytes("credential", requestKey);
        }

        request.putString("language", endpoint.getLocale());
        request.putString("device", endpoint.getDevice());

        if (!TextUtils.isEmpty(endpoint.getClientKey()))
        {
            MapProjection.putLittleEndianLong(request, "mdn", Long.parseLong(endpoint.getClientKey()));
        }

        String countryCode = TextUtils.nullToEmpty(endpoint.getCountryCode());
        if (countryCode.length() > 0)
        {
            ParamUtil.addStringParam(request, "country-code", countryCode);
        }

        request.putString("carrier", endpoint.getCarrier());

        MapProjection.putLittleEndianLong(request, "client-session", AppConfig.gpsEpochSeconds);

        String param = endpoint.getProperty("gwsid");
        if (param != null)
        {
            request.putString("gwsubid", param);
        }

        if (!TextUtils.isEmpty(endpoint.getBaseUrl()))
        {
            request.putString("device-serial-number", endpoint.getBaseUrl());
        }

        String fileSet = settings.getString(39);
        if (!TextUtils.isEmpty(fileSet))
        {
            request.putString("fileset", fileSet);
        }

        if (!TextUtils.isEmpty(endpoint.getAppId()))
        {
            request.putString("min", endpoint.getAppId());
        }

        if (!TextUtils.isEmpty(endpoint.getAppKey()))
        {
            request.putString("platform-id", endpoint.getAppKey());
        }

        if (!TextUtils.isEmpty(endpoint.getUserId()))
        {
            request.putString("firmware-version", endpoint.getUserId());
        }

        if (!TextUtils.isEmpty(endpoint.getUserAgent()))
        {
            request.putString("class-id", endpoint.getUserAgent());
        }

        if (!TextUtils.isEmpty(endpoint.getSessionId()))
        {
            request.putString("price-type", endpoint.getSessionId());
        }

        if (!TextUtils.isEmpty(endpoint.getRegion()))
        {
            request.putString("ads-app-id", endpoint.getRegion());
        }

        if (!TextUtils.isEmpty(endpoint.getDeviceId()))
        {
            request.putString("device-unique-id", endpoint.getDeviceId());
        }

        if (FeatureFlags.DEBUG && Log2.isEnabled(1152921504606846976L))
        {
            Log2.logAt(request.toString(), 1152921504606846976L, (byte) 8);
        }

        return request;
    }


    //endregion
}
