package nav.sdk;

import com.alvatec.location.LocationException;
import java.util.Timer;

/**
 * This class represents the location finder object used to find the desired
 * location from a location providers.
 */
public final class LocationFinder2 extends LocationTask
{
   private boolean unused = false;
   private Timer timer = null;
   private long timeoutMillis;

  /**
   * This class implements the connection listener.
   */
  private LocationCallback gpsListener = new LocationCallback() {

    /**
     * Returns the location found
     */
     public void onLocationFound(final GpsFix2 location) {
       if (location == null) {
         return;
       }
       gpsFailed = false;


       fixTime = System.currentTimeMillis();
       LocationFinder2.this.lastFix = location;
      notifyFix(LocationFinder2.this.lastFix);
      cancel();
    }

    /**
     * This is the error handler that must be implemented.
     */
    public void onLocationError(final int error) {
      gpsFailed = true;
      // GPS gave up (its timeout): the network fix held so far answers, else the error once the
      // network has failed too.
      if (lastFix != null) {
        notifyLastFix(lastFix);
      } else {
        notifyError(error);
      }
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
       gpsFailed = true;
       handleProviderDisabled();
     }
  };
   private LocationCallback2 providerListener = new LocationCallback2() {

		/**
		 * Returns the location found
		 */
		public void onLocation(final GpsFix2 location) {
			if (location == null) {
				// If we didn't get an actual location, keep trying for one.
				return;
			}
			fixTime = System.currentTimeMillis();
			LocationFinder2.this.lastFix = location;
			final LocationManager2 lm=LocationManager2.getInstance(null);
			if(gpsFailed||(lm!=null&&!lm.isEnabled())){
				notifyFix(LocationFinder2.this.lastFix);
				cancel();
				return;
			}
			if (false) {
				notifyFix(LocationFinder2.this.lastFix);
				cancel();
				return;
			}
		}

		/**
		 * This is the error handler that must be implemented.
		 */
		public void onLocationError(final int error) {
			networkFailed = true;
			notifyError(toLocationError(error));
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
	  if(useCachedFix(getMaxFixAge())){
		  return true;
	  }
	  if(startProviders()==false){
		 return false;
	  }
    markStarted();

    LocationManager2 locationManager = null;

    boolean gpsProviderStarted = false;
    boolean wifiProviderStarted = false;
   locationManager = LocationManager2.getInstance(null);
    if(locationManager!=null){
    	if(locationManager.isEnabled()){
    		gpsProviderStarted = locationManager != null ? locationManager.requestOneFix(this.gpsListener, this.getTimeout()) : false;
    	}else{
    		gpsFailed=true;
    	}
    }else{
    	gpsFailed=true;
    }

    WifiStateSource wifiProvider = super.getWifiSource();
     if (wifiProvider != null) {
         int wifiState = wifiProvider.getWifiState();
           if (wifiState == 2) {
             wifiProvider.startScan();
           }
           wifiProviderStarted = this.networkProvider.requestLocationFix();
     }
    if(gpsProviderStarted==false&&wifiProviderStarted==false){
  		if(listener!=null){
			listener.onLocationError(LocationException.NBI_ERROR_NO_LOCATION_AVAILABLE);
		}
  		return false;
  	}
    return true;
  }
   private boolean startProviders(){
	   try{
      final LocationManager2 locationManager = LocationManager2.getInstance(null);
      networkProvider= super.getNetworkProvider();
       if (networkProvider==null||locationManager==null) {
           return false;
       }
       this.networkProvider.onFix(providerListener, this.getAPIKey());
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
         locationManager.removeListener(this.gpsListener);
      }
      return super.cancel();
   }
}
