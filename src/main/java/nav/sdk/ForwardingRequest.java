/*
 * Sends results with request id 75 to the EventSearchListener kept by SearchEventAdapter, casting
 * the result to PoiEventResults and the requester to BasePlugin. Every other id goes to the
 * inherited onResult unchanged.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public final class ForwardingRequest extends SearchEventAdapter
{
    //region Ctor

    public ForwardingRequest(EventSearchListener poiRequester)
    {
        super(poiRequester);
    }

    //endregion


    //region Protected

    @Override
    protected final void onSearchResult(PoiEventResults poiEventResults, BasePlugin poiProvider)
    {
        // A null listener drops the result silently. If the inherited listener is not an
        // EventSearchListener, the cast throws ClassCastException.
        if (listener != null)
        {
            ((EventSearchListener) listener).onSearchResult(poiEventResults, poiProvider);
        }
    }

    //endregion


    //region Overrides

    @Override
    public final void onResult(NBRequest requestor, int requestId, NBException s, int responseType, Object result)
    {
        switch (requestId)
        {
            case 75:
                onSearchResult((PoiEventResults) result, (BasePlugin) requestor);
                break;

            default:
                super.onResult(requestor, requestId, s, responseType, result);
        }
    }

    //endregion
}
