package nav.sdk;

import com.jalnetec.nb.RequestHandler;

/**
 * Abstract base for RequestHandler implementations. It adds no members of its own.
 */
public abstract class BaseCallback2
  implements RequestHandler
{
  protected BaseCallback2()
  {
  }
}
