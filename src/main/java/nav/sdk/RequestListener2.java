package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * A listener for location results.
 */
public interface RequestListener2
  extends com.jalnetec.nb.RequestListener {

  /**
   * Called once a response is received.
   *
   * @param result the location results
   * @param request the request
   */
  public void onResponse(LocationResults result, com.jalnetec.nb.NBRequest request);

  /**
   * Called when an error occurs.
   *
   * @param exception the error
   * @param request the request
   */
  public void onError(NBException exception, com.jalnetec.nb.NBRequest request);

  /**
   * Called when the request has completed.
   *
   * @param request the request
   */
  public void onComplete(com.jalnetec.nb.NBRequest request);
}
