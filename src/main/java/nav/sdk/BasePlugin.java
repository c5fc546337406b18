/*
 * Abstract response handler whose subclasses must implement attach for a BaseRequest3.
 */
package nav.sdk;

public abstract class BasePlugin extends AbstractResponseHandler
{
  public abstract void attach(BaseRequest3 request)
    throws IllegalStateException;

  protected BasePlugin()
  {
  }
}
