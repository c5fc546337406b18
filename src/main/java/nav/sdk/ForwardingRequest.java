package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.RequestHandle;

public final class ForwardingRequest extends GenericRequest
{
    //region Ctor

    public ForwardingRequest(RequestCallback poiRequester)
    {
        super(poiRequester);
    }

    //endregion


    //region Protected

    @Override
    protected final void dispatchResult(PoiEventResults poiEventResults, BasePlugin poiProvider)
    {
        // With no callback set, the result is dropped.
        if (callback != null)
        {
            ((RequestCallback) callback).onPoiEventResults(poiEventResults, poiProvider);
        }
    }

    //endregion


    //region Overrides

    @Override
    public final void onResult(RequestHandle requestor, int requestId, NBException s, int responseType, Object result)
    {
        // Id 75 is handled here, and both casts throw ClassCastException if the result or
        // requestor has another type. Every other id goes to the superclass.
        switch (requestId)
        {
            case 75:
                dispatchResult((PoiEventResults) result, (BasePlugin) requestor);
                break;

            default:
                super.onResult(requestor, requestId, s, responseType, result);
        }
    }

    //endregion
}
