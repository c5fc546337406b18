/*
 * Hands an NBRequest and its parameters to the TaskManager singleton as a task of type 24, with
 * this object receiving the callbacks.
 */
package nav.sdk;

import com.jalnetec.nb.NBRequest;

public final class MapRequest extends RequestBase implements RequestCallback
{
    public MapRequest(ResultCallback4 context)
    {
        super(context);
    }

    public final void submit(RequestParams2 requestParams, NBRequest request)
    {
        TaskManager.getInstance().addTask(request, this, 24, requestParams);
    }
}
