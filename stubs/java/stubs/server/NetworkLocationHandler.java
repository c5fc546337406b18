package stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nav.sdk.DataNode;
import nav.sdk.MapProjection;
import nav.sdk.NameValuePair;
import nav.sdk.ParamUtil;
import nav.sdk.XmlElement;

/**
 * Stand-in for the service's network location: answers the SDK's "location" request (the cells
 * and Wi-Fi access points the device sees) from stubs/data/network-locations.txt, a small file of
 * known ids and positions. Known access points give their mean position; else a known cell gives
 * its own; else a networklocation-error.
 */
public final class NetworkLocationHandler implements Handler {
    /** Sent when none of the ids is known. */
    public static final int UNKNOWN_IDS = 9030;
    private final Map<String, double[]> known = new HashMap<>();

    public NetworkLocationHandler() throws java.io.IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("network-locations.txt"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || f[0].startsWith("#")) {
                continue;
            }
            int n = f.length;
            StringBuilder key = new StringBuilder(f[0]);
            for (int i = 1; i < n - 3; i++) {
                key.append(' ').append(f[i].toLowerCase());
            }
            known.put(key.toString(), new double[] {Double.parseDouble(f[n - 3]), Double.parseDouble(f[n - 2]), Double.parseDouble(f[n - 1])});
        }
        in.close();
    }

    private static long num(DataNode node, String name) {
        return MapProjection.parseLongAttribute(node, name);
    }

    public XmlElement reply(DataNode request) {
        double lat = 0, lon = 0, accuracy = 0;
        int wifiHits = 0;
        double[] cell = null;
        for (Enumeration types = request.getChildrenNamed("network-type"); types.hasMoreElements(); ) {
            for (Enumeration ids = ((DataNode) types.nextElement()).getChildren(); ids.hasMoreElements(); ) {
                DataNode id = (DataNode) ids.nextElement();
                String name = id.getName();
                if (name.equals("wifi")) {
                    double[] p = known.get("wifi " + new String(ParamUtil.getBytes(id, "mac-address"), StandardCharsets.UTF_8).toLowerCase());
                    if (p != null) {
                        lat += p[0];
                        lon += p[1];
                        accuracy = Math.max(accuracy, p[2]);
                        wifiHits++;
                    }
                } else if (name.equals("gsm")) {
                    cell = known.get("gsm " + num(id, "mcc") + " " + num(id, "mnc") + " " + num(id, "lac") + " " + num(id, "cellid"));
                } else if (name.equals("cdma")) {
                    cell = known.get("cdma " + num(id, "sid") + " " + num(id, "nid") + " " + num(id, "cellid"));
                }
            }
        }
        XmlElement reply = new XmlElement("reply");
        if (wifiHits == 0 && cell == null) {
            MapProjection.putLittleEndianLong(new XmlElement("networklocation-error", reply), "code", UNKNOWN_IDS);
            return reply;
        }
        XmlElement position = new XmlElement("networklocation-position", reply);
        NameValuePair.setDoubleProperty(position, "lat", wifiHits > 0 ? lat / wifiHits : cell[0]);
        NameValuePair.setDoubleProperty(position, "lon", wifiHits > 0 ? lon / wifiHits : cell[1]);
        MapProjection.putLittleEndianLong(position, "accuracy", (long) (wifiHits > 0 ? accuracy : cell[2]));
        ParamUtil.addStringParam(position, "sourcetype", wifiHits > 0 ? "TCS/wifi" : "TCS/gsm");
        return reply;
    }
}
