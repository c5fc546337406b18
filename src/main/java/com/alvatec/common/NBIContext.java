package com.alvatec.common;

import android.app.Activity;
import android.content.Context;

import nav.sdk.AppRuntime;
import nav.sdk.LocaleUtils;

/**
 * <p>
 * The NBIContext class is the base class in the common package, we can use
 * NBIContext to get some necessary information such as API Key, language and
 * country data.
 * </p>
 *
 * <p>
 * Register an NBIContextListener with setContextErrorListener() to get
 * notified on context errors.
 * </p>
 */

public class NBIContext implements NBIObject {

    private AppRuntime internal;
    public static final int MAP_KIT_VERSION = 0x01;
    public static final int LOCATION_KIT_VERSION = 0x01;
    public static final String API_VERSION = "3.2.2";
    public static final String BUILD_VERSION = "29";

    /**
     * Default constructor to create NBIContext instance.
     *
     * @param context application context
     *
     * @param apikey apikey used by this NBIContext object
     *
     * @param lang language string, or null for the default locale
     *
     * @exception IllegalArgumentException if the language data is unsupported
     *
     */
    public NBIContext(Context context, String apikey,
                    String lang)
                    throws IllegalArgumentException {
        // Delegates with a null country and a null deploy value.
        this(context, apikey, lang, null);
    }

    /**
     * Constructor to create NBIContext instance.
     *
     * @param context application context
     *
     * @param apikey apikey used by this NBIContext object
     *
     * @param lang language string, or null for the default locale
     *
     * @param country country string, or null
     *
     * @exception IllegalArgumentException if the language, country data given
     *            is unsupported.
     *
     */
    public NBIContext(Context context, String apikey,
                    String lang,
                    String country)
                    throws IllegalArgumentException {
        // Delegates with a null deploy value.
        this(context, apikey, lang, country, null);
    }

    /**
     * The runtime is created once the locale is resolved, so a refused language leaves the live
     * context, its key and its engine as they were.
     */
    public NBIContext(Context context, String apikey,
                    String lang,
                    String country,
                    String deploy)
                    throws IllegalArgumentException {
        String localeStr = null;
        // With no language, the default locale is used, any country is ignored, and the supported
        // check is skipped.
        if (null == lang) {
            localeStr = LocaleUtils.getDefaultLocale();
        } else {
            // A country is used only together with a language. A country without a language has no
            // effect.
            if (null != country) {
                localeStr = LocaleUtils.toLocaleTag(lang, country);
            } else {
                localeStr = LocaleUtils.getLocaleFor(lang);
            }

            // Only caller-supplied language and country values are validated here.
            if (!LocaleUtils.isSupportedLocale(localeStr)) {
                throw new IllegalArgumentException("Unsupported language and country data");
            }
        }
        internal = new AppRuntime(context, apikey, deploy);
        // getLanguage() and getCountryCode() both read back this locale.
        internal.setLocale(localeStr);
    }

    /**
     * Returns the AppRuntime, or null after destroy().
     */
    public Object getInternalObject() {
        return internal;
    }

    /**
     * Get language data used by the NBIContext instance.
     *
     * @return Language data
     */
    public String getLanguage() {
        return LocaleUtils.getLanguage(internal.getLocale());
    }

    /**
     * Get country data used by the NBIContext instance.
     *
     * @return Country data
     */
    public String getCountryCode() {
        return LocaleUtils.getCountry(internal.getLocale());
    }


    /**
     * Destroy this NBIContext instance.
     * The instance will be unavailable after this call.
     * Any subsequent access to this instance may raise an exception
     */
    public void destroy() {
        // A second call does nothing because the runtime reference is cleared.
        if (internal != null) {
            internal.destroy();
            internal = null;
        }
    }

    public void clearCache() {
        // After destroy() this dereferences null, which is the exception case described on
        // destroy().
        internal.clearCache();
    }

    public void setContextErrorListener(final NBIContextListener onErrorlistener) {
        // Silently ignored once the instance is destroyed.
        if (internal != null) {
            internal.setContextErrorListener(onErrorlistener);
        }
    }

    public void setNetworkListener(final NBINetworkListener listener) {
    	if (internal != null) {
            internal.setNetworkListener(listener);
        }
    }
    
    /**
     * Get the API Key used by the NBIContext instance.
     *
     * @return API Key
     */
    public String getAPIKey() {
        // Null once destroyed. Otherwise the key is read through AppRuntime's static accessor.
        if (internal != null)
            return AppRuntime.getApiKey();
        else
            return null;
    }

    public byte[] getClientGuid(){
    	if (internal != null)
    		return internal.getClientGuid();
        
        else
            return null;	
    }
    /**
     * Get the Carrier used by the NBIContext instance.
     *
     * @return Carrier
     */
    public String getCarrier() {
        // After destroy() this dereferences null.
        return internal.getCarrier();
    }

    /**
     * Gets the NBI version.
     *
     * @return NBI version.
     */
    public String getNbiVersion() {
        return API_VERSION + "." + BUILD_VERSION;
    }

    /**
     * Check if NBI service application is present in the device or not.
     *
     * @return boolean value true if service application is detected otherwise false.
     *
     */
    public boolean isServiceApplicationAvailable() {
        if (internal != null) {
            return internal.isServiceApplicationAvailable();
        }
        return false;
    }

    /**
     * Get the install link of the NBI service application.
     *
     * @return Install link, or an empty string if this instance is destroyed
     */
    public String getServiceApplicationInstallLink() {
        // The link is returned only while the instance is alive.
        if (internal != null) {
            return "https://market.android.com/details?id=com.telecomsys.nbi.service";
        }
        return new String("");
    }

    public boolean launchURL(String url, boolean popup, Activity parent) {
        // After destroy() this dereferences null.
        return internal.launchURL(url, popup, parent);
    }

}
