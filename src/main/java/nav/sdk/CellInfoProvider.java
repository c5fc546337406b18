/*
 * Tracks the device's cell identity and signal strength through the Android TelephonyManager, held
 * in a lazily created singleton. The constructor registers a SignalListener for signal and
 * service-state changes. Each accepted signal update re-reads the cell location into the GSM or
 * CDMA fields and stores a signal value. getLocation returns the CDMA fields as a RangeInfo and
 * getState returns the GSM fields as a Bounds, refreshing them first when they are at least 15
 * seconds old. destroy unregisters the listener and drops the singleton, so the next getInstance
 * builds a new one.
 */
package nav.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.LinkedList;

public final class CellInfoProvider implements Session2 {
    
    
    /** Singleton instance */
    private static CellInfoProvider instance = null;
    
    /**
     * Carrier name that isActive matches, in lower case, against the device brand and the operator
     * names.
     */
    private static String brand = "verizon";

    /** System info object */
    private TelephonyManager telephonyManager = null;

    /** Signal level */
    private int signalStrength = 0;
    
    /** Last time stamp for obtaining signal strength */
    private long lastSignalTime = 0;
    
    /**
     * Time of the last refreshCellLocation that reached its switch; getLocation and getState
     * refresh when it is at least 15000 ms old, so the initial 0 forces a refresh on first use.
     */
    private long lastUpdateTime = 0;

    /**
     * Set in the constructor when Build.PRODUCT names an SDK emulator image; getCode then reports
     * CDMA and getLocation returns fixed values.
     */
    private boolean emulator = false;
    
    private SignalListener signalListener = null;
    
    private Context mContext = null;
    
    /**
     * GSM Fields
     */
    /** Cell id */
    private int gsmCid = 0;
    /** LAC(Local area code) */
    private int gsmLac = 0;
    /** MCC */
    private int gsmMcc = 0;
    
    /** MNC */
    private int gsmMnc = 0;
    
    /**
     * CDMA Fields
     */
    /** Cdma Base Station Id */
    private int cdmaBaseStationId;
    
    /** Cdma System Id */
    private int cdmaSystemId;
    
    /** Cdma Network Id */
    private int cdmaNetworkId;
    
    
    /**
     * Listener for phone change state
     * 
     */
    static final class SignalListener extends PhoneStateListener {
        
        /**
         * Provider that accepted updates are written into; destroy sets it to null, after which a
         * late callback fails inside the handler's try and is ignored.
         */
        CellInfoProvider owner = null;

        /**
         * Creates a listener that updates the given provider.
         */
        public SignalListener(CellInfoProvider owner) {
            this.owner = owner;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            try {
                long delta = 0;
                long currentTime = System.currentTimeMillis();
                // Updates that arrive within 1000 ms of the last accepted one are dropped. With
                // the last accepted at 5000 ms, one at 5800 ms gives a delta of 800 and returns,
                // while one at 6200 ms gives 1200 and is processed. The initial lastSignalTime of
                // 0 lets the first update through.
                delta = currentTime - owner.lastSignalTime;
                if (delta <= 1000) {
                    return;
                }
                owner.lastSignalTime = currentTime;
                // Each accepted signal update also refreshes the GSM or CDMA identity fields and
                // lastUpdateTime.
                owner.refreshCellLocation();
                super.onSignalStrengthsChanged(signalStrength);
                // CDMA networks store the value in dBm, GSM networks store the raw GSM signal
                // strength reading, and an unknown network type stores -1.
                if (owner.getCode() == 2) {
                    owner.signalStrength = signalStrength.getCdmaDbm();
                } else if (owner.getCode() == 1) {
                    owner.signalStrength = signalStrength
                            .getGsmSignalStrength();
                } else {
                    owner.signalStrength = -1;
                }
            } catch (Exception exc) {
                //ignore
            }
        }

        public void onServiceStateChanged(ServiceState serviceState) {
            serviceState.getState();
        }

    }
    
    /**
     * Only the first call creates the instance; later calls ignore ctx and return the existing one
     * until destroy clears it.
     */
    public static CellInfoProvider getInstance(Context ctx) {
        if (instance == null) {
            instance = new CellInfoProvider(ctx);
        }
        return instance;
    }

    /**
     * Private constructor for the singleton.
     * @param context New context
     */
    private CellInfoProvider(Context context){
        super();
        new LinkedList<>();
        signalListener = new SignalListener(this);
        this.mContext = context;            
        try {
            if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)) {
                emulator = true;
            }
            if (this.telephonyManager == null) {
                this.telephonyManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Both signal strengths and service state are listened for; the registration
                    // lasts until destroy passes LISTEN_NONE.
                    this.telephonyManager.listen(signalListener,
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                            | PhoneStateListener.LISTEN_SERVICE_STATE);
                }
            }
        } catch (Exception exc) {
            // If getSystemService throws, telephonyManager stays null, so getCode reports 0 and
            // the refresh and getters return early or null.
            exc.printStackTrace();
        }

    }

    
    /**
     * Get the code of the cell information: 1 for GSM, 2 for CDMA, 0 if unknown.
     */
    public final int getCode() {

        // The emulator always reports CDMA, which matches the fixed RangeInfo that getLocation
        // returns.
        if (this.emulator) {
            return 2;
        }

        if (telephonyManager != null) {
            CellLocation cLocation = telephonyManager.getCellLocation();
                if (cLocation != null) {
                    // Any location that is neither GSM nor CDMA, or no location at all, yields 0.
                    if (GsmCellLocation.class.isInstance(cLocation)) {
                        return 1;
                    } else if (CdmaCellLocation.class.isInstance(cLocation)) {
                        return 2;
                    } 
                }
        }
        return 0;
    }
    
    /**
     * Get CDMA celluar information.
     * 
     * @return
     * Cellular Network Information.
     */
    public final RangeInfo getLocation() {

        if (this.emulator) {
            return new RangeInfo(2, 55, 5777, -87);
        }
        
        int code = getCode();
        switch (code) {
            case 2:
                // Refresh the CDMA information
                if (System.currentTimeMillis() - lastUpdateTime >= 15*1000) {
                     refreshCellLocation();
                }                
                // All-zero identifiers are taken as no data yet and yield null; the -1 values
                // stored for a missing location are not zero, so they come back as a RangeInfo.
                if (cdmaSystemId==0 && cdmaNetworkId==0 && cdmaBaseStationId==0)
                {
                    return null;
                }
                
                // The signal value is copied from the shared instance, which is this object while
                // the singleton is live.
                CellInfoProvider provider = CellInfoProvider.getInstance(null);
                if (provider!=null)
                {
                    signalStrength = provider.signalStrength;
                }
                return new RangeInfo(
                        cdmaSystemId, cdmaNetworkId, cdmaBaseStationId,
                        signalStrength );
            default:
                break;
        }
        return null;
    }
    
    /**
     * Get GSM celluar information.
     * 
     * @return
     * GSM celluar information.
     */
    public final Bounds getState() {
        
        int code = getCode();
        switch (code) {
            case 1:
                // Refresh the GSM information
                if (System.currentTimeMillis() - lastUpdateTime >= 15*1000) {
                     refreshCellLocation();
                }                
                // As with CDMA, only all-zero identifiers yield null.
                if (gsmMcc==0 && gsmMnc==0 && gsmLac==0 && gsmCid==0)
                {
                    return null;
                }
                CellInfoProvider provider = CellInfoProvider.getInstance(null);
                if (provider!=null)
                {
                    signalStrength = provider.signalStrength;
                }
                return new Bounds(gsmMcc, gsmMnc, gsmLac, gsmCid, signalStrength);

            default:
                break;
        }
        return null;
    }
    
    /**
     * Refresh cellular information.
     */
    private void refreshCellLocation() {
        if (telephonyManager == null) {
            return;
        }
        if (this.emulator) {
            return;
        }
        // getCode has just matched the location's class, so each cast below follows the type it
        // reported.
        switch (getCode()) {
            case 1:
                // Obtain cell id from GSM cell location
                GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                if (gsmCellLocation != null) {
                    gsmCid = gsmCellLocation.getCid();
                    gsmLac = gsmCellLocation.getLac();
                    // Get mcc and mnc from network operator
                    String netOperator = telephonyManager.getNetworkOperator();
                    if (netOperator != null && netOperator.length() > 0) {
                        try {
                            // The network operator string is split after its first three
                            // characters, so "12345" gives 123 for gsmMcc and 45 for gsmMnc. A
                            // non-numeric part stops parsing at that point and keeps the earlier
                            // values.
                            gsmMcc = Integer.parseInt(netOperator.substring(0, 3));
                            gsmMnc = Integer.parseInt(netOperator.substring(3));
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    }
                }
                else
                {
                    gsmCid = -1;
                    gsmLac = -1;
                    gsmMcc = -1;
                    gsmMnc = -1;
                }
                break;
            case 2:
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
                if (cdmaCellLocation != null) {
                    cdmaBaseStationId = cdmaCellLocation.getBaseStationId();
                    cdmaSystemId = cdmaCellLocation.getSystemId();
                    cdmaNetworkId = cdmaCellLocation.getNetworkId();
                } else {
                    cdmaBaseStationId = -1;
                    cdmaSystemId = -1;
                    cdmaNetworkId = -1;
                }
            default:
                break;
        }
        // The timestamp is updated even when no location was read, so the 15-second window
        // restarts after each refresh that gets this far.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Unregisters the phone state listener and releases the singleton.
     */
    public final void destroy() {
        // unregister phone state listener
        if (telephonyManager != null && signalListener != null) {
            // LISTEN_NONE stops the callbacks, and clearing owner drops the listener's reference
            // back to this object.
            this.telephonyManager.listen(signalListener,
                    PhoneStateListener.LISTEN_NONE);
            this.signalListener.owner = null;
        }
        
        signalListener  = null;
        this.telephonyManager = null;
        // Clearing the static instance lets the next getInstance build a fresh provider with a new
        // listener.
        instance = null;
    }
    
    /**
     * Returns true unless the device matches the configured carrier and the
     * carrier's location provider is not allowed.
     */
    public final boolean isActive() {
       String brand = Build.BRAND.toLowerCase();
       TelephonyManager tMan = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
       String simNetwork = tMan.getSimOperatorName();
       String devNetwork = tMan.getNetworkOperatorName();
       
       boolean carrierActive = false;
       simNetwork = simNetwork.toLowerCase();
       devNetwork = devNetwork.toLowerCase();
       // The carrier counts as matched if its name appears in the SIM operator name, the device
       // brand or the network operator name, all compared in lower case.
       if(simNetwork.contains(CellInfoProvider.brand.toLowerCase())
               || brand.contains(CellInfoProvider.brand.toLowerCase())
               || devNetwork.contains(CellInfoProvider.brand.toLowerCase())) {
           carrierActive = true;
       } 

       // For a matching carrier, the result depends on whether the secure setting of allowed
       // location providers contains a specific provider token; a missing setting is treated as
       // empty and gives false. Devices of other carriers get true.
       if(carrierActive && null != mContext) {
           String locProv = Settings.Secure.getString(mContext.getContentResolver(),  Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
           locProv  = locProv == null ? "" : locProv.toLowerCase();
           if(locProv.contains("vzw_lbs")) {
               return true;
           }
           return false;
       }

       return true;
    }
}
