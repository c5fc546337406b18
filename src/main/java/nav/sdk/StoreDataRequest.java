/*
 * Starts a StoreRequest for a route through RequestHandler2 and turns the reply into a StoreList
 * for a RouteCallback. onRoute builds and starts the request. onResult clears the in-progress
 * flag, converts each store-data child with RetailerInfo.parseRetailerInfo, attaches the iteration
 * result and hands the list to onRouteResult.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;

import java.util.Enumeration;

public final class StoreDataRequest extends RequestHandler2 implements ResponseListener2
{
    //region Fields

    private RouteCallback callback;

    private StoreRequest pendingRequest;

    //endregion


    //region Ctor

    public StoreDataRequest(RouteCallback listener, NavEngine engine)
    {
        super(listener, engine);

        this.callback = listener;
    }

    //endregion


    //region Public

    public final void onResult(Transaction transaction, DataNode reply)
    {
        NBException err = null;
        // Any Exception thrown during parsing or inside the callback becomes an NE_INTERNAL_ERROR
        // NBException. The finally block then reports either that error or completion, once per
        // reply.
        try
        {
            super.resetRequestState();


            StoreList results = new StoreList();
            Enumeration storeNodes = reply.getChildrenNamed("store-data");
            while (storeNodes.hasMoreElements())
            {
                DataNode storeNode = (DataNode) storeNodes.nextElement();
                RetailerInfo retailer = RetailerInfo.parseRetailerInfo(storeNode);
                results.stores.addElement(retailer);
            }
            results.setResult(LogUtil.readIterResult(reply));


            callback.onRouteResult(results, this);
        }
        catch (Exception e)
        {
            err = new NBException(NBException.NE_INTERNAL_ERROR, e);
        }
        finally
        {
            super.onComplete(err);
        }
    }

    public final void onRoute(RouteHolder routeHolder)
    {
        pendingRequest = new StoreRequest(routeHolder, this);
        super.startRequest(pendingRequest);
    }

    //endregion
}
