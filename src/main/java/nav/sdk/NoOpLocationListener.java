package nav.sdk;

/**
 * Every callback does nothing. Only onProviderDisabled is final, so subclasses can override the
 * rest.
 */
public class NoOpLocationListener implements LocationCallback {
    public void onLocationFound(GpsFix2 gpsFix){
        // do nothing
    };
    
    public void onLocationError(int statusCode){
        // do nothing
    };
    
    public void providerStateChanged(int state){
        // do nothing
    };
    
    /**
     * Does nothing.
     * 
     * @param providerType
     *            Specifies the provider type.
     */
    public final void onProviderDisabled(int providerType) {
        // do nothing
    }

}
