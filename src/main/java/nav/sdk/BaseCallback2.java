package nav.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Abstract base for NBRequest implementations. It adds no members of its own.
 */
public abstract class BaseCallback2
  implements NBRequest
{
  protected BaseCallback2()
  {
  }
}
