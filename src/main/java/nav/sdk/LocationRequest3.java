/*
 * Builds a "location" command whose body holds cell information from RingBuffer.appendCellInfo,
 * and turns the reply into calls on a NetworkLocationListener. onResult first asks the listener
 * whether location is enabled, then forwards a parsed position, an error code and any
 * location-tile entries. The transport callbacks log when FeatureFlags.qaLogging is set, run the
 * base handling and notify the listener with pendingHandle rather than with this object. Each of
 * the four terminal callbacks ends in release(), so nothing may reach the listener after one of
 * them has run.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

final class LocationRequest3 extends BaseRequest
{
    //region Fields

    private MapRequestHandler pendingHandle;
    private RouteRequest2 locationProvider;
    private NetworkLocationListener locationListener;

    //endregion


    //region Ctor

    LocationRequest3(RouteRequest2 locationProvider, NetworkLocationListener listener, MapRequestHandler pendingHandle)
    {
        this.locationProvider = locationProvider;
        this.pendingHandle = pendingHandle;

        locationListener = listener;
    }

    //endregion


    //region Protected

    @Override
    protected final String getCommandName()
    {
        return "location";
    }

    @Override
    public final void writeRequest(XmlElement locationRequestBody)
    {
        RingBuffer.appendCellInfo(locationRequestBody, locationProvider);
    }

    //endregion


    //region Interface: TransactionListener

    @Override
    public final void onResult(Transaction response, DataNode reply)
    {
        boolean positionFound = false;

        boolean enableLocation = false;
        // The two branches differ only in the flag passed to isLocationEnabled: true when the
        // reply has a use-location-setting child, false otherwise.
        if (AnimationController.hasChild(reply, "use-location-setting"))
        {
            enableLocation = locationListener.isLocationEnabled(true);
        }
        else
        {
            enableLocation = locationListener.isLocationEnabled(false);
        }

        // If the listener answers false, the whole reply is ignored, but release() below still
        // runs.
        if (enableLocation)
        {
            GeoResult result = null;
            // A position node gives lat, lon, an accuracy and a sourcetype, which forwardLocation
            // receives as one GeoResult. positionFound later tells onRequestResults that the tiles
            // came with a position.
            if (AnimationController.hasChild(reply, "networklocation-position"))
            {
                DataNode positionNode = AnimationController.getOnlyChild(reply, "networklocation-position");

                double lat = NameValuePair.getDoubleProperty(positionNode, "lat");
                double lon = NameValuePair.getDoubleProperty(positionNode, "lon");

                GpsPoint point = new GpsPoint(lat, lon);
                // The accuracy attribute is parsed as a long and narrowed to int, so only values
                // within int range come through unchanged.
                int accuracy = (int) MapProjection.parseLongAttribute(positionNode, "accuracy");

                String sourcetype = ParamUtil.getString(positionNode, "sourcetype");

                result = new GeoResult(point, accuracy, sourcetype);

                if (FeatureFlags.qaLogging)
                {
                    ConfigWriter.logLocation(result);
                }
                locationListener.forwardLocation(result);

                positionFound = true;
            }

            // This check is independent of the position check, so a reply that holds both produces
            // forwardLocation followed by forwardLocationError.
            if (AnimationController.hasChild(reply, "networklocation-error"))
            {
                DataNode errorNode = AnimationController.getOnlyChild(reply, "networklocation-error");
                int networkErrorCode = (int) MapProjection.parseLongAttribute(errorNode, "code");
                if (FeatureFlags.qaLogging)
                {
                    ConfigWriter.logCode(networkErrorCode);
                }

                int code = (int) MapProjection.parseLongAttribute(AnimationController.getOnlyChild(reply, "networklocation-error"), "code");
                locationListener.forwardLocationError(code);
            }

            AnimationController.hasChild(reply, "confidence-value");

            // tile caching
            Enumeration tiles = reply.getChildrenNamed("location-tile");
            Vector reports = new Vector();

            // Each location-tile child becomes one ReportEntry holding its tile-x, its tile-y and
            // its raw db-fragment bytes, in the order the reply lists them.
            while (tiles.hasMoreElements())
            {
                DataNode tileNode = (DataNode) tiles.nextElement();
                int tileX = (int) MapProjection.parseLongAttribute(tileNode, "tile-x");

                int tileY = (int) MapProjection.parseLongAttribute(tileNode, "tile-y");

                byte[] dbFragment = tileNode.getAttribute("db-fragment");

                ReportEntry report = new ReportEntry(tileX, tileY, dbFragment);
                reports.addElement(report);
            }

            // onRequestResults is skipped when no tile arrived, even if a position was forwarded
            // above.
            if (reports.size() > 0)
            {
                locationListener.onRequestResults(reports, positionFound);
            }
        }

        // clean up
        release();
    }

    /**
     * Expects pendingHandle to still be set. Callers run it last, after every listener call,
     * because it clears the references those calls use.
     */
    private void release()
    {
        pendingHandle.reset();
        pendingHandle = null;
        locationListener = null;
    }

    @Override
    public final void onStart(Transaction response)
    {
        if (FeatureFlags.qaLogging)
        {
            ConfigWriter.logCode(25);
        }

        // The order matters: base handling first, then the listener hears about pendingHandle,
        // then release(). Releasing earlier would leave locationListener null here.
        super.onStart(response);
        locationListener.onRequestCancelled(pendingHandle);
        release();
    }

    @Override
    public final void onError(Transaction response, NBException exception)
    {
        if (FeatureFlags.qaLogging)
        {
            ConfigWriter.logCode(exception.getErrorCode());
        }

        super.onError(response, exception);
        locationListener.onRequestError(exception, pendingHandle);
        release();
    }

    @Override
    public final void onProgress(Transaction response, int percent)
    {
        super.onProgress(response, percent);
        locationListener.onRequestProgress(percent, pendingHandle);
    }

    @Override
    public final void onComplete(Transaction response)
    {
        if (FeatureFlags.qaLogging)
        {
            ConfigWriter.logCode(4101);
        }

        super.onComplete(response);
        locationListener.onRequestTimedOut(pendingHandle);
        release();
    }

    //endregion
}
