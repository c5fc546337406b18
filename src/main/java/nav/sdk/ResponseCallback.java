package nav.sdk;

/**
 * A listener for location results.
 */
public interface ResponseCallback extends com.jalnetec.nb.NBRequest {

  /**
   * Called with the response.
   *
   * @param response the response
   */
  public void onResult(NamedRecord response);
}
