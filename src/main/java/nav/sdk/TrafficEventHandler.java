/*
 * Handles request results for a RouteEventListener. Code 51 hands the LocationSource result to
 * onEnter, code 52 hands it to onExit, and every other code goes to the handling in
 * RequestEventAdapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class TrafficEventHandler extends RequestEventAdapter
{

    public TrafficEventHandler(RouteEventListener routeeventlistener)
    {
        super(routeeventlistener);
    }

    @Override
    public final void onResult(com.jalnetec.nb.NBRequest request, int i, NBException nbexception, int j, Object obj)
    {
        // For 51 and 52 the object is cast to LocationSource before the listener is checked, and
        // with no listener the result is dropped.
        switch(i)
        {
        default:
            super.onResult(request, i, nbexception, j, obj);
            return;

        case 51:
            LocationSource locationsource = (LocationSource)obj;
            if(listener != null)
            {
                ((RouteEventListener)listener).onEnter(locationsource);
                return;
            }
            break;

        case 52:
            LocationSource locationsource1 = (LocationSource)obj;
            if(listener != null)
                ((RouteEventListener)listener).onExit(locationsource1);
            return;
        }
    }
}
