package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import nav.sdk.AnimationController;
import nav.sdk.DataNode;
import nav.sdk.GeoResult;
import nav.sdk.Location2;
import nav.sdk.MapProjection;
import nav.sdk.NameValuePair;
import nav.sdk.ParamUtil;
import nav.sdk.Place2;
import nav.sdk.PlaceParser;
import nav.sdk.TileKey2;
import nav.sdk.XmlElement;

/**
 * Stand-in for the service's traffic incidents: answers the SDK's "proxpoi" search of scheme
 * "traffic-incident" (nav.sdk TrafficIncidentRequest, sent for one grid cell by TrafficOverlay's
 * IncidentLoader) with the incidents of stubs/data/incidents.txt inside the request's box, nearest
 * its point first, at most the iter-command's number. Each is a "proxmatch" as the SDK's
 * PoiEntry.parseSimplePlace reads it: the distance, and the place written by the SDK's own
 * PlaceParser with its "traffic-incident" details. Another scheme is refused as unsupported.
 */
public final class TrafficIncidentHandler implements Handler {

    private final List<String[]> incidents = new ArrayList<String[]>();

    public TrafficIncidentHandler() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("incidents.txt"), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.startsWith("#") && line.trim().length() > 0) {
                incidents.add(line.split(";"));
            }
        }
        in.close();
    }

    public XmlElement reply(DataNode request) throws ServiceError {
        if (!"traffic-incident".equals(ParamUtil.getString(request, "scheme"))) {
            throw new ServiceError(StubServer.UNSUPPORTED, "unsupported search " + ParamUtil.getString(request, "scheme"));
        }
        DataNode point = AnimationController.getOnlyChild(request, "point");
        final double lat = Double.parseDouble(ParamUtil.getString(point, "lat"));
        final double lon = Double.parseDouble(ParamUtil.getString(point, "lon"));
        DataNode box = AnimationController.getOnlyChild(request, "box");
        List<String[]> found = new ArrayList<String[]>();
        for (String[] incident : incidents) {
            if (box == null || inside(box, Double.parseDouble(incident[0]), Double.parseDouble(incident[1]))) {
                found.add(incident);
            }
        }
        found.sort((a, b) -> Double.compare(distance(lat, lon, a), distance(lat, lon, b)));
        long number = MapProjection.parseLongAttribute(AnimationController.getOnlyChild(request, "iter-command"), "number");
        XmlElement reply = new XmlElement("reply");
        for (String[] f : found.subList(0, (int) Math.min(number, found.size()))) {
            XmlElement match = new XmlElement("proxmatch", reply);
            NameValuePair.setDoubleProperty(match, "distance", distance(lat, lon, f));
            Location2 location = new Location2();
            location.setStreet(f[4]);
            location.setCity(f[6]);
            location.setCountry(f[7]);
            location.setLatitude(Double.parseDouble(f[0]));
            location.setLongitude(Double.parseDouble(f[1]));
            XmlElement place = PlaceParser.placeToElement(new Place2(f[4], location));
            match.addChild(place);
            XmlElement detail = new XmlElement("traffic-incident", place);
            TileKey2.writeIntAttribute(detail, "type", Integer.parseInt(f[3]));
            TileKey2.writeIntAttribute(detail, "severity", Integer.parseInt(f[2]));
            ParamUtil.addStringParam(detail, "road", f[4]);
            ParamUtil.addStringParam(detail, "description", f[5]);
            TileKey2.writeIntAttribute(detail, "start-time", Integer.parseInt(f[8]));
            TileKey2.writeIntAttribute(detail, "end-time", Integer.parseInt(f[9]));
        }
        return reply;
    }

    /** Whether the point lies between the box's two corner points (binary doubles). */
    private static boolean inside(DataNode box, double lat, double lon) {
        Enumeration corners = box.getChildrenNamed("point");
        DataNode a = (DataNode) corners.nextElement();
        DataNode b = (DataNode) corners.nextElement();
        return between(lat, NameValuePair.getDoubleProperty(a, "lat"), NameValuePair.getDoubleProperty(b, "lat"))
                && between(lon, NameValuePair.getDoubleProperty(a, "lon"), NameValuePair.getDoubleProperty(b, "lon"));
    }

    private static boolean between(double value, double end1, double end2) {
        return value >= Math.min(end1, end2) && value <= Math.max(end1, end2);
    }

    /** Meters from the request's point to the incident. */
    private static double distance(double lat, double lon, String[] incident) {
        return GeoResult.distance(lat, lon, Double.parseDouble(incident[0]), Double.parseDouble(incident[1]), null);
    }
}
