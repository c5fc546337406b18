package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nav.sdk.AnimationController;
import nav.sdk.DataNode;
import nav.sdk.Location2;
import nav.sdk.LocationConverter;
import nav.sdk.NameValuePair;
import nav.sdk.XmlElement;

/**
 * Stand-in for the service's reverse geocode ("reverse-geocode", sent by nav.sdk
 * ReverseGeocodeRequest2): answers with the address of stubs/data/addresses.txt nearest the point
 * asked, as a "location" element written by the SDK's own LocationConverter.
 */
public final class ReverseGeocodeHandler implements Handler {
    /** The SDK's error for a reverse geocode that finds no location. */
    private static final int NO_LOCATION = 2009;

    public XmlElement reply(DataNode request) throws ServiceError {
        DataNode position = AnimationController.getOnlyChild(request, "position");
        DataNode point = position != null ? AnimationController.getOnlyChild(position, "point") : null;
        if (point == null) {
            throw new ServiceError(NO_LOCATION, "no point to look up");
        }
        double latitude = NameValuePair.getDoubleProperty(point, "lat");
        double longitude = NameValuePair.getDoubleProperty(point, "lon");
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        try {
            InputStream in = getClass().getClassLoader().getResourceAsStream("addresses.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.startsWith("#") || line.trim().length() == 0) {
                        continue;
                    }
                    String[] fields = line.split(";");
                    double dLat = Double.parseDouble(fields[0]) - latitude;
                    double dLon = Double.parseDouble(fields[1]) - longitude;
                    double distance = dLat * dLat + dLon * dLon;
                    if (distance < best) {
                        best = distance;
                        nearest = fields;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new ServiceError(NO_LOCATION, e.toString());
        }
        if (nearest == null) {
            throw new ServiceError(NO_LOCATION, "no address known");
        }
        Location2 location = new Location2();
        location.setAreaName(nearest[2]);
        location.setAddress(nearest[3]);
        location.setStreet(nearest[4]);
        location.setCity(nearest[5]);
        location.setState(nearest[6]);
        location.setPostal(nearest[7]);
        location.setCountry(nearest[8]);
        location.updateLatLon(Double.parseDouble(nearest[0]), Double.parseDouble(nearest[1]));
        XmlElement reply = new XmlElement("reply");
        reply.addChild(new LocationConverter(location).toXml());
        return reply;
    }
}
