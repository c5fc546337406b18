/*
 * Holds one process-wide set of display and tracking settings, created when the class is loaded
 * and filled with defaults by the private constructor. Callers reach it through getInstance and
 * mostly read values; displayMode and unitsLocked are the only fields with setters. Seven getters
 * (getReserved, isAvoidTolls, isAvoidHighways, getFlag, isSecondaryEnabled, getSecondaryMode,
 * getSecondaryFactor) return fixed values rather than their fields, so changing those fields would
 * not change what callers see.
 */
package nav.sdk;

public final class DisplaySettings
{
  public static double defaultScale = 100.0D;
  /**
   * Six ThresholdProfile entries of thirteen values each, built once at class load, with the
   * numbers passed to the constructor as given.
   */
  private static final ThresholdProfile[] thresholdProfiles = {
      new ThresholdProfile(7.999, 37.144, 6.0, 10.0, 4.0, 2.0, 1.0, 4.0, 4.0, 1000.0, 300.0, 1500.0, 450.0),
      new ThresholdProfile(8.0, 40.0, 7.0, 15.0, 5.0, 3.5, 2.0, 5.0, 4.0, 1500.0, 450.0, 2000.0, 600.0),
      new ThresholdProfile(7.999, 37.144, 4.5, 10.0, 3.0, 2.0, 1.0, 5.0, 4.0, 1000.0, 300.0, 1500.0, 450.0),
      new ThresholdProfile(0.0, 100000.0, 1.4, 1.5, 1.2, 1.0, 1.0, 1.2, 4.0, 1000.0, 300.0, 1500.0, 450.0),
      new ThresholdProfile(7.999, 37.144, 4.5, 10.0, 3.0, 2.0, 1.0, 5.0, 4.0, 1000.0, 300.0, 1500.0, 450.0),
      new ThresholdProfile(13.0, 10.0, 5.0, 0.0, 0.0, 0.0, 1.0, 0.0, 1.15, 0.0, 0.0, 0.0, 0.0) };
  /**
   * Both default arrays hold eight entries and are shared by reference with every caller of
   * getFadeOut and getFadeIn.
   */
  private static final String[] defaultFadeOut = { "", "TR.L", "TR.R", "EN.L", "EN.R", "UT.", "RE.", "NC." };
  private static final int[] defaultFadeIn = { 15, 60, 30, 60, 30, 60, 30, 0 };
  private static DisplaySettings instance;
  private int[] fadeIn;
  private String[] fadeOut;
  private int historySize;
  private double smoothingFactor;
  private int missedFixLimit;
  private double tolerance;
  private double maxHeadingChange;
  private int minFixCount;
  private int timeoutSeconds;
  private int updateInterval;
  private int bufferSize;
  private int refreshInterval;
  private int retryCount;
  private int maxRetries;
  private double minSpeed;
  private double minHeadingSpeed;
  private boolean unitsLocked;
  private double maxDistance;
  private short unitCode;
  private short displayMode;
  private int reserved;
  private boolean avoidTolls;
  private boolean avoidHighways;
  private boolean transitEnabled;
  private boolean walkEnabled;
  private float speedFactor;
  private int flag;
  private boolean secondaryEnabled;
  private int secondaryMode;
  private float secondaryFactor;

  /**
   * The constructor is private, so the static initializer's instance is the only one. Every
   * default comes from here, and unitCode 1 makes isMetric true from the start.
   */
  private DisplaySettings()
  {
    this.unitsLocked = false;
    this.historySize = 150;
    this.smoothingFactor = 0.97D;
    this.minFixCount = 5;
    this.minSpeed = 5.5D;
    this.minHeadingSpeed = 5.5D;
    this.timeoutSeconds = 60;
    this.updateInterval = 1;
    this.bufferSize = 20;
    this.refreshInterval = 900;
    this.retryCount = 8;
    this.maxRetries = 16;
    this.maxHeadingChange = 45.0D;
    this.missedFixLimit = 3;
    this.tolerance = 0.003D;
    this.unitCode = 1;
    this.maxDistance = 8046.72D;
    this.fadeOut = defaultFadeOut;
    this.fadeIn = defaultFadeIn;
    this.displayMode = 1;
    this.reserved = 0;
    this.avoidTolls = false;
    this.avoidHighways = false;
    this.transitEnabled = true;
    this.walkEnabled = true;
    this.speedFactor = 2.235F;
    this.flag = 0;
    this.secondaryEnabled = false;
    this.secondaryMode = 0;
    this.secondaryFactor = 0.0F;
  }

  public static DisplaySettings getInstance()
  {
    return instance;
  }

  /**
   * True only for unitCode 1; nothing in this class changes unitCode, so this stays true.
   */
  public final boolean isMetric()
  {
    return this.unitCode == 1;
  }

  /**
   * Returns the array itself, not a copy, so a caller writing into it changes the shared defaults
   * seen by every later read.
   */
  public final int[] getFadeIn()
  {
    return this.fadeIn;
  }

  public final String[] getFadeOut()
  {
    return this.fadeOut;
  }

  public final int getMinFixCount()
  {
    return this.minFixCount;
  }

  public final int getHistorySize()
  {
    return this.historySize;
  }

  public final double getSmoothingFactor()
  {
    return this.smoothingFactor;
  }

  public final double getMinSpeed()
  {
    return this.minSpeed;
  }

  public final double getMinHeadingSpeed()
  {
    return this.minHeadingSpeed;
  }

  public final int getTimeoutSeconds()
  {
    return this.timeoutSeconds;
  }

  public final int getUpdateInterval()
  {
    return this.updateInterval;
  }

  public final int getBufferSize()
  {
    return this.bufferSize;
  }

  public final int getRefreshInterval()
  {
    return this.refreshInterval;
  }

  public final int getRetryCount()
  {
    return this.retryCount;
  }

  public final int getMaxRetries()
  {
    return this.maxRetries;
  }

  public final double getMaxHeadingChange()
  {
    return this.maxHeadingChange;
  }

  public final double getTolerance()
  {
    return this.tolerance;
  }

  public final double getMaxDistance()
  {
    return this.maxDistance;
  }

  public final int getReserved()
  {
    return 0;
  }

  public final short getDisplayMode()
  {
    return this.displayMode;
  }

  /**
   * Stores any short as given, with no range check.
   */
  public final void setDisplayMode(short mode)
  {
    this.displayMode = mode;
  }

  public final boolean isAvoidTolls()
  {
    return false;
  }

  public final boolean isAvoidHighways()
  {
    return false;
  }

  public final boolean isUnitsLocked()
  {
    return this.unitsLocked;
  }

  public final void lockUnits(boolean locked)
  {
    this.unitsLocked = locked;
  }

  public final boolean isTransitEnabled()
  {
    return this.transitEnabled;
  }

  public final boolean isWalkEnabled()
  {
    return this.walkEnabled;
  }

  public final float getSpeedFactor()
  {
    return this.speedFactor;
  }

  public final int getFlag()
  {
    return 0;
  }

  public final boolean isSecondaryEnabled()
  {
    return false;
  }

  public final int getSecondaryMode()
  {
    return 0;
  }

  public final float getSecondaryFactor()
  {
    return 0.0F;
  }

  /**
   * Runs once when the class initializes, so getInstance already has a non-null value at its first
   * call.
   */
  static
  {
    instance = new DisplaySettings();
  }
}
