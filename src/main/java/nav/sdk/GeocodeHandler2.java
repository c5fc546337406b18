/*
 * Builds a "geocode" request from a place parser's source address, slice window and optional
 * position, and turns the reply into a result set for a listener. The slice range starts as the
 * parser's range and is replaced by the one the reply carries in its sliceres element. A later
 * writeRequest therefore sends the reply's window. Each lifecycle callback first forwards to the
 * base class and then notifies the listener. Every callback except progress also clears the
 * request's state.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

public final class GeocodeHandler2 extends BaseRequest {
    private PlaceParser parser;
    private ResultListener2 listener;
    private Vector results;
    private Range range;
    private GeocodeRequest request;

    GeocodeHandler2(PlaceParser parser, GeocodeRequest request, ResultListener2 listener) {
        this.parser = parser;
        this.listener = listener;
        this.request = request;
        // Starts with the parser's range. onResult replaces it with the range the reply
        // returns.
        this.range = parser.getRange();
    }

    @Override
    protected final String getCommandName() {
        return "geocode";
    }

    @Override
    public final void writeRequest(XmlElement element) {
        element.addChild(SearchRequestXml.buildAddress(this.parser.getSource()));

        // The window is written from the field rather than from the parser, so a handler whose
        // onResult has already run sends the reply's start, end and total.
        XmlElement sliceResElement = new XmlElement("sliceres");
        TileKey2.writeIntAttribute(sliceResElement, "start", range.getStart());
        TileKey2.writeIntAttribute(sliceResElement, "end", range.getEnd());
        TileKey2.writeIntAttribute(sliceResElement, "total", range.getTotal());
        element.addChild(sliceResElement);

        // Position is optional; without one the request carries only the address and the slice
        // window.
        if (this.parser.getPosition() != null) {
            element.addChild(PositionSerializer.buildPositionElement(this.parser.getPosition()));
        }

        // Extra config is written only while qaLogging is set.
        if (FeatureFlags.qaLogging) {
            // ConfigWriter receives the parser's original range, not the field that onResult may
            // have replaced.
            ConfigWriter.write(this.parser.getSource(), this.parser.getRange(), this.parser.getPosition());
        }

    }

    public final void onResult(Transaction resource, DataNode data) {
        DataNode sliceRes = AnimationController.getOnlyChild(data, "sliceres");
        Range range = new Range();
        // Each attribute is parsed as a long and narrowed to int, so a value above
        // Integer.MAX_VALUE wraps to a negative number.
        range.setStart((int) MapProjection.parseLongAttribute(sliceRes, "start"));
        range.setEnd((int) MapProjection.parseLongAttribute(sliceRes, "end"));
        range.setTotal((int) MapProjection.parseLongAttribute(sliceRes, "total"));
        this.range = range;

        // The capacity counts every child, including sliceres, but only children named locmatch
        // are parsed into results.
        this.results = new Vector(data.getChildCount());
        Enumeration children = data.getChildrenNamed("locmatch");
        while (children.hasMoreElements()) {
            DataNode match = (DataNode) children.nextElement();
            this.results.addElement(LocationConverter.parse(match));
        }

        ResultSet result = new ResultSet();
        result.setResults(this.results);
        result.setRequest(this.range);
        // State is cleared before the listener runs, so both onReply and the onRequestComplete
        // call that follows it see a cleared request.
        this.request.clearState();
        this.listener.onReply(result, this.request);
        this.listener.onRequestComplete(this.request);
    }

    @Override
    public final void onStart(Transaction resource) {
        super.onStart(resource);
        this.listener.onRequestCancelled(this.request);
        this.request.clearState();
    }

    @Override
    public final void onError(Transaction resource, NBException exc) {
        super.onError(resource, exc);
        this.listener.onRequestError(exc, this.request);
        this.request.clearState();
    }

    /**
     * Unlike the other callbacks, progress leaves the request's state in place.
     */
    @Override
    public final void onProgress(Transaction resource, int progress) {
        super.onProgress(resource, progress);
        this.listener.onRequestProgress(progress, this.request);
    }

    @Override
    public final void onComplete(Transaction resource) {
        super.onComplete(resource);
        this.listener.onRequestTimedOut(this.request);
        this.request.clearState();
    }
}
