/*
 * Builds a reverse-geocode request for one point and routes the transaction's outcome to a
 * ReverseGeocodeListener, always passing the GeocodeRequest2 it was built with. writeRequest fills
 * the XML element with the map scale and a point-variant position. onResult converts the single
 * location child into a LocationWrapper. Each transaction callback except onProgress ends by
 * calling reset on that GeocodeRequest2, after the listener has been notified.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * <p> <code>ReverseGeocodeRequest2</code> represents the reverse geocode
 * request which is sent to the server for a position
 *
 */

public final class ReverseGeocodeRequest2
extends BaseRequest
{

    private GeoPoint3 position = null;
    private Location2 location = null;
    private ReverseGeocodeListener listener = null;
    private GeocodeRequest2 request = null;


    /**
     * Package-private, so only code in nav.sdk creates these. All three arguments are stored as
     * given and used in later callbacks.
     */
    ReverseGeocodeRequest2(GeoPoint3 position, GeocodeRequest2 request, ReverseGeocodeListener listener)
    {
        this.listener = listener;
        this.position = position;
        this.request = request;
    }


    @Override
    protected final String getCommandName()
    {
        return "reverse-geocode";
    }


    @Override
    public final void writeRequest(XmlElement element)
    {
        // No language is ever set, so none is sent
        String language = null;
        if (null != language)
        {
            ParamUtil.addStringParam(element, "language", language);
        }
        // The scale is written on the command element itself, while the point sits in a nested
        // position element whose variant parameter is point.
        FloatAttributeWriter.write(element, "scale", position.getScale());
        XmlElement positionElement = new XmlElement("position");
        ParamUtil.addStringParam(positionElement, "variant", "point");
        positionElement.addChild((new GeoPoint(position.getLatitude(), position.getLongitude()))
        .toXml());
        element.addChild(positionElement);
    }


    /**
     * When no location node is found, error 2009 is raised through the error path. reset runs in
     * every outcome.
     */
    public final void onResult(Transaction trans, DataNode node)
    {
        // The child lookup decides the path. A found node leads to onReverseGeocode and then
        // onRequestComplete. A null leads to an error recorded by the base class, then
        // onRequestError.
        DataNode locationNode = AnimationController.getOnlyChild(node, "location");

        if (locationNode != null) {
            LocationConverter converter = new LocationConverter(locationNode);
            location = converter.toLocation();
            LocationWrapper locationWrapper = new LocationWrapper(location);
            listener.onReverseGeocode(locationWrapper, request);
            listener.onRequestComplete(request);
        }
        else {
            NBException e = new NBException(NBException.NE_UNSUPPORTED_LOCATION);
            super.onError(trans, e);
            listener.onRequestError(e, request);
        }

        request.reset();
    }


    @Override
    public final void onStart(Transaction trans)
    {
        super.onStart(trans);
        listener.onRequestCancelled(request);
        request.reset();
    }


    @Override
    public final void onError(Transaction trans, NBException e)
    {
        // The base class records the error before the listener is told, and reset follows both.
        super.onError(trans, e);
        listener.onRequestError(e, request);
        request.reset();
    }


    @Override
    public final void onProgress(Transaction trans, int event)
    {
        // Progress does not reset the request.
        super.onProgress(trans, event);
        listener.onRequestProgress(event, request);
    }


    @Override
    public final void onComplete(Transaction trans)
    {
        super.onComplete(trans);
        listener.onRequestTimedOut(request);
        request.reset();
    }

}
