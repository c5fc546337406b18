/*
 * Stores boolean settings in a FlagStore, keyed by Integer ids that a static initializer hands out
 * from a counter. Also tracks a profile version that starts at 101. getVersion consults
 * DisplaySettings on every call and raises the version to 101 when it is below that and units are
 * locked. Settings are read and written only through the FlagStore, with the shared key constants
 * as ids.
 */
package nav.sdk;

/**
 * Holds a set of flags keyed by integer ids, and the profile version.
 */
public final class ProfileSettings implements BooleanConstants {
    /**
     * Used only during class initialization, to hand out consecutive ids starting at 1.
     */
    private static int idCounter;
    private FlagStore settingsStore;
    private int version;

    public ProfileSettings() {
        this.settingsStore = new FlagStore();
        // Starts at 101, the same floor that getVersion enforces when units are locked.
        this.version = 101;
    }

    /**
     * settingKey01 to settingKey05 get ids 1 to 5, id 6 is skipped, and settingKey06 to
     * settingKey22 get ids 7 to 23.
     */
    public static final Integer settingKey01;
    public static final Integer settingKey02;
    public static final Integer settingKey03;
    public static final Integer settingKey04;
    public static final Integer settingKey05;
    public static final Integer settingKey06;
    public static final Integer settingKey07;
    public static final Integer settingKey08;
    public static final Integer settingKey09;
    public static final Integer settingKey10;
    public static final Integer settingKey11;
    public static final Integer settingKey12;
    public static final Integer settingKey13;
    public static final Integer settingKey14;
    public static final Integer settingKey15;
    public static final Integer settingKey16;
    public static final Integer settingKey17;
    public static final Integer settingKey18;
    public static final Integer settingKey19;
    public static final Integer settingKey20;
    public static final Integer settingKey21;
    public static final Integer settingKey22;

    /**
     * Any Integer may be passed; the constants above are the ids this class defines.
     */
    public final void putSetting(Integer settingsKey, boolean settingValue) {
        this.settingsStore.setFlag(settingsKey, settingValue);
    }

    public final int getVersion() {
        DisplaySettings displaySettings = DisplaySettings.getInstance();
        // A version below 101 is raised to 101 when the display settings report their units
        // locked. The raised value is kept.
        if (displaySettings.isUnitsLocked() && this.version < 101) {
            this.version = 101;
        }
        return this.version;
    }

    public final boolean getSetting(Integer settingsKey) {
        return this.settingsStore.getFlag(settingsKey);
    }

    static {
        // Order matters: each line takes the next counter value, so inserting or moving a line
        // shifts every later id.
        idCounter = 1;
        settingKey01 = new Integer(ProfileSettings.idCounter++);
        settingKey02 = new Integer(ProfileSettings.idCounter++);
        settingKey03 = new Integer(ProfileSettings.idCounter++);
        settingKey04 = new Integer(ProfileSettings.idCounter++);
        settingKey05 = new Integer(ProfileSettings.idCounter++);
        // this id is skipped
        new Integer(ProfileSettings.idCounter++);
        settingKey06 = new Integer(ProfileSettings.idCounter++);
        settingKey07 = new Integer(ProfileSettings.idCounter++);
        settingKey08 = new Integer(ProfileSettings.idCounter++);
        settingKey09 = new Integer(ProfileSettings.idCounter++);
        settingKey10 = new Integer(ProfileSettings.idCounter++);
        settingKey11 = new Integer(ProfileSettings.idCounter++);
        settingKey12 = new Integer(ProfileSettings.idCounter++);
        settingKey13 = new Integer(ProfileSettings.idCounter++);
        settingKey14 = new Integer(ProfileSettings.idCounter++);
        settingKey15 = new Integer(ProfileSettings.idCounter++);
        settingKey16 = new Integer(ProfileSettings.idCounter++);
        settingKey17 = new Integer(ProfileSettings.idCounter++);
        settingKey18 = new Integer(ProfileSettings.idCounter++);
        settingKey19 = new Integer(ProfileSettings.idCounter++);
        settingKey20 = new Integer(ProfileSettings.idCounter++);
        settingKey21 = new Integer(ProfileSettings.idCounter++);
        settingKey22 = new Integer(ProfileSettings.idCounter++);
        new Boolean(true);
        new Boolean(false);
    }
}
