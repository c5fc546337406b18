package nav.sdk;

/**
 * A session whose state, code and location information can be queried
 * and which can be destroyed.
 */
public interface Session2 {

  /**
   * Get whether the session is still active.
   *
   * @return <code>true</code> if calls to this session are valid,
   *         <code>false</code> otherwise.
   */
  public boolean isActive();



  /**
   * Returns the current state of the session.
   *
   * @return an object containing the current state of the session
   */
  public Bounds getState();

  /**
   * Gets the code indicating the current status of the session.
   *
   * @return int indicating current state
   */
  public int getCode();

  
  /**
   * Gets location information from this session.
   *
   * @return information regarding the location
   */
  public RangeInfo getLocation();

  /**
   * Destroys the session.
   */
  public void destroy();
}
