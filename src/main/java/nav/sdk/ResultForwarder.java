/*
 * Handles event type 21 itself, passing the result as a BaseMapLayer and the request as a TaskBase
 * to the callback. Every other event goes to the superclass.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public final class ResultForwarder extends RequestEventAdapter
{
  public ResultForwarder(ResultCallback callback)
  {
    super(callback);
  }

  @Override
  public final void onResult(NBRequest handler, int eventType, NBException exception, int status, Object result)
  {
    if (eventType == 21)
    {
      BaseMapLayer mapLayer = (BaseMapLayer)result;
      TaskBase task = (TaskBase)handler;
      // With no listener, a type 21 event is dropped and never reaches the superclass.
      if (this.listener != null)
        ((ResultCallback)this.listener).onResult(mapLayer, task);
      return;
    }
    super.onResult(handler, eventType, exception, status, result);
  }
}
