package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;

import java.util.Enumeration;

public final class StoreDataRequest extends RequestHandler2 implements ResponseListener2
{
    //region Fields

    private RouteCallback engine;

    private StoreRequest pendingRequest;

    //endregion


    //region Ctor

    public StoreDataRequest(RouteCallback listener, NavEngine engine)
    {
        super(listener, engine);

        this.engine = listener;
    }

    //endregion


    //region Public

    public final void onResult(Transaction transaction, DataNode request)
    {
        // The flag is cleared before parsing, so onStoreResult may start another request. Any
        // exception while parsing or inside onStoreResult becomes an NBException with code 66. The
        // finally block reports completion exactly once, with or without an error.
        NBException err = null;
        try
        {
            super.resetRequestState();


            StoreList stories = new StoreList();
            Enumeration storyNodes = request.getChildrenNamed("store-data");
            while (storyNodes.hasMoreElements())
            {
                DataNode storyNode = (DataNode) storyNodes.nextElement();
                RetailerInfo advertisement = RetailerInfo.parseRetailerInfo(storyNode);
                stories.stores.addElement(advertisement);
            }
            // The iteration result is set after all "store-data" items are read.
            stories.setResult(LogUtil.readIterResult(request));


            engine.onRouteResult(stories, this);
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
