/*
 * Copies settings from a PreferenceStore into public static flags that other code reads directly.
 * Until loadFlags runs, each flag keeps the default given on its declaration. loadFlags walks a
 * fixed list of preference keys and assigns each key's value to its field.
 */
package nav.sdk;

/**
 * Feature flags loaded from a preference store.
 * 
 */
public final class FeatureFlags {

    /** Read from preference key 16. */
    public static String brandPrefix = "AB";

    /** Debug flag, read from preference key 1. */
    public static boolean DEBUG = true;

    /** Read from preference key 2. */
    public static boolean featureTwo = false;

    /** Read from preference key 3. */
    public static boolean cacheLogging = false;

    /** Read from preference key 6. */
    public static boolean lowMemory = false;

    /** Read from preference key 4. */
    public static boolean qaLogging = false;

    /** Read from preference key 10. */
    public static boolean unnamedTranslation = false;

    /** Read from preference key 20. */
    public static boolean skipUploadWhileRoaming = true;

    /** Read from preference key 32. */
    public static boolean noTokenHostPrefix = false;

    public static void loadFlags(PreferenceStore pref) {
        // The switch handles keys by value, so this array alone decides which keys are read and in
        // what order; a key left out of it leaves its flag untouched.
        int[] prefs = { 1, 2, 6, 4, 10, 16, 5, 20, 32, 3 };
        for (int index = 0; index < prefs.length; index++) {

            // An IllegalArgumentException from the store for one key is caught inside the loop, so
            // that flag keeps its value and the remaining keys are still read.
            try {
                switch (prefs[index]) {
                    case 2:
                        FeatureFlags.featureTwo = pref.isEnabled(2);
                        break;
                    case 3:
                        FeatureFlags.cacheLogging= pref.isEnabled(3);
                        break;
                    case 1:
                        // The debug flag is also pushed to DebugLog, so logging follows the loaded
                        // preference.
                        FeatureFlags.DEBUG = pref.isEnabled(1);
                        DebugLog.enabled = FeatureFlags.DEBUG;
                        break;
                    case 6:
                        FeatureFlags.lowMemory = pref.isEnabled(6);
                        break;
                    case 4:
                        FeatureFlags.qaLogging = pref.isEnabled(4);
                        break;
                    case 10:
                        FeatureFlags.unnamedTranslation = pref.isEnabled(10);
                        break;
                    case 20:
                        FeatureFlags.skipUploadWhileRoaming = pref
                                .isEnabled(20);
                        break;
                    case 32:
                        FeatureFlags.noTokenHostPrefix = pref.isEnabled(32);
                        break;
                    case 16:
                        String temp = null;
                        // A null or empty string keeps the current prefix instead of clearing it.
                        if ((temp = pref.getString(16)) != null
                                && temp.length() > 0) {
                            FeatureFlags.brandPrefix = temp;
                        }
                        break;
                    case 5:
                        pref.isEnabled(5);
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException iae) {
            }
        }
    }
}
