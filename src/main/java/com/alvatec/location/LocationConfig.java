package com.alvatec.location;

/**
 *
 * LocationConfig
 *
 */
public class LocationConfig {

    /**
     * The shared instance returned by createLocationConfig. Settings changed through it are seen
     * by every holder.
     */
    private static LocationConfig instance = null;
    private boolean emulationMode = false;
    private String locationFilename = "";
    // Roaming
    private boolean roaming = false;
    // Emu 
    private int emuPlayStart = 0;
    // Warmup fix
    private boolean warmUpFix = true;
    
    //Collect Wi-Fi probes 	
    private boolean collectWiFiProbes = false;
    
    //Should we locate using our own DB
    private boolean useOwnNetworkLocation = true;
    
    /**
     * Flag indicating whether LocationAPI can return mock locations. 
     */
    private boolean allowMockLocation = false;
    
    // Singleton constructor
    public static LocationConfig createLocationConfig() {
        // The instance is created on the first call, and later calls return the same object.
        if (instance == null) {
            instance = new LocationConfig();
        }
        return instance;
    }

    // Constructor
    protected LocationConfig() {
        // Repeats the field initializers. warmUpFix and useOwnNetworkLocation keep their default
        // of true.
        roaming = false;
        emuPlayStart = 0;
        locationFilename = "";
    }

    public String getLocationFilename() {
        return locationFilename;
    }

   /**
    * Flag indicating whether LocationAPI works in Emulation mode
    * 
    * @param emulationMode
    */
   public void setEmulationMode(boolean emulationMode) {
      this.emulationMode = emulationMode;
   }

   /**
    * Returns Flag indicating whether LocationAPI works in Emulation mode
    * 
    * @return True if LocationAPI is set to Emulation mode, false otherwise 
    */
   public boolean isEmulationMode() {
      return emulationMode;
   }
   
    public void setLocationFilename(String locationFilename) {
        this.locationFilename = locationFilename;
    }
    
     public boolean isRoaming() {
        return roaming;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }
    
    public int getEmuPlayStart() {
        return emuPlayStart;
    }

    public void setEmuPlayStart(int emuPlayStart) {
        this.emuPlayStart = emuPlayStart;
    }

    public boolean isWarmUpFix() {
        return warmUpFix;
    }

    public void setWarmUpFix(boolean warmUpFix){
        this.warmUpFix = warmUpFix;
    }
    
    public void setCollectWiFiProbes(boolean value){
	collectWiFiProbes = value;
    }
    
    public boolean getCollectWiFiProbes(){
	return collectWiFiProbes;
    }
    
    /**
     * Flag indicating whether LocationAPI works will use own network location DB 
     * @param use
     */
    public void setUseOwnNetworkLocation(boolean use){
	useOwnNetworkLocation = use;
    }
    
    /**
     * Returns Flag indicating whether LocationAPI works will use own network location DB 
     * @return 
     */
    public boolean getUseOwnNetworkLocation(){
	return useOwnNetworkLocation;
    }
    
   /**
    * Flag indicating whether LocationAPI can return mock locations. 
    * 
    * @param allowMockLocation
    */
    public void setAllowMockLocation(boolean allowMockLocation){
        this.allowMockLocation = allowMockLocation;
    }
    
   /**
    * Returns Flag indicating whether LocationAPI can return mock locations. 
    * 
    * @return allowMockLocation
    */
    public boolean getAllowMockLocation(){
        return allowMockLocation;
    }
}
