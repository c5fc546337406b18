package nav.sdk;

import java.util.Timer;

/**
 * This class represents the location finder object used to find the desired
 * location from a location providers.
 */
public final class LocationFinder2 extends LocationTask
{
   private boolean unused = false;
   private Timer timer = null;

  /**
   * This class implements the connection listener.
   */
  private LocationCallback listener = new LocationCallback() {

    /**
     * Returns the location found
     */
     public void onLocationFound(final Location3 location) {
       if (location == null) {
         return;
       }
       failed = false;


       fixTime = System.currentTimeMillis();
       LocationFinder2.this.location = location;
      deliver(LocationFinder2.this.location);
      cancel();
    }

    /**
     * This is the error handler that must be implemented.
     */
    public void onLocationError(final int error) {
      failed = true;
      reportError(error);
      return;
    }

    /**
     * Callback for the provider handler.  This method will be called every time the provider handler
     * provides status on the hardware provider.
     */
    public void providerStateChanged(int state)
    {
    }

    /**
     * This is the provider disabled handler to notify the event and report the error
     * to UI level.
     */
    public void onProviderDisabled(int errorCode)
    {
       failed = true;
       handleProviderDisabled();
     }
  };
   private LocationCallback2 providerListener = new LocationCallback2() {

		/**
		 * Returns the location found
		 */
		public void onLocation(final Location3 location) {
			if (location == null) {
				// If we didn't get an actual location, keep trying for one.
				return;
			}
			fixTime = System.currentTimeMillis();
			LocationFinder2.this.location = location;
			final LocationManager2 lm=LocationManager2.getInstance(null);
			if(lm!=null&&!lm.isEnabled()){
				deliver(LocationFinder2.this.location);
				cancel();
				return;
			}
			if (false) {
				deliver(LocationFinder2.this.location);
				cancel();
				return;
			}
		}

		/**
		 * This is the error handler that must be implemented.
		 */
		public void onLocationError(final int error) {
			errored = true;
			reportError(LocationFinder2.mapErrorCode(error));
		}

		/**
		 * Callback for the provider handler.  This method will be called every time the provider handler
		 * provides status on the hardware provider.
		 */
		public void providerStateChanged(int state)
		{
		}
	};
  public LocationFinder2(LocationCallback listener)
  {
    super(listener);
    this.timeoutMillis = this.getTimeout();
  }

  @Override
  public final boolean start()
  {
	  Location3 location=getLastFix();
	  if(hasFix(location)){
		  return true;
	  }
	  if(startProviders()==false){
		 return false;
	  }
    resetState();

    LocationManager2 locationManager = null;

    boolean gpsProviderStarted = false;
    boolean wifiProviderStarted = false;
   locationManager = LocationManager2.getInstance(null);
    if(locationManager!=null){
    	if(locationManager.isEnabled()){
    		gpsProviderStarted = locationManager != null ? locationManager.requestOneFix(this.listener, this.getTimeout()) : false;
    	}else{
    		failed=true;
    	}
    }else{
    	failed=true;
    }

    WifiStateSource wifiProvider = super.getWifiStateSource();
     if (wifiProvider != null) {
         int wifiState = wifiProvider.getWifiState();
           if (wifiState == 2) {
             wifiProvider.isScanning();
           }
           wifiProviderStarted = this.provider.requestLocationFix();
     }
    if(gpsProviderStarted==false&&wifiProviderStarted==false){
  		if(callback!=null){
			callback.onLocationError(9030);
		}
  		return false;
  	}
    return true;
  }
   private boolean startProviders(){
	   try{
      final LocationManager2 locationManager = LocationManager2.getInstance(null);
      provider= super.getProvider();
       if (provider==null||locationManager==null) {
           return false;
       }
       this.provider.requestFix(providerListener, this.getProviderTimeout());
       return true;
	   }catch(Exception e){
	   }
	   return false;
   }
  /**
   * This call will cancel the location find calling the connection associated with
   * this connection listener.
   */
   @Override
   public final boolean cancel()
   {
      LocationManager2 locationManager = LocationManager2.getInstance(null);
      if (locationManager != null) {
         locationManager.removeListener(this.listener);
      }
      return super.cancel();
   }
}
