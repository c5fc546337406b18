package nav.sdk;

/**
 * A callback for route requests.
 */
public abstract class BaseCallback implements com.jalnetec.nb.NBRequest {

  /**
   * Handles the given request.
   *
   * @param request The request.
   */
  public abstract void handleResult(RouteRequest2 request)
      throws IllegalStateException;

  /**
   * Protected, so only subclasses can be created.
   */
  protected BaseCallback() {
  }
}
