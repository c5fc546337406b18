package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import nav.sdk.DataNode;
import nav.sdk.MapProjection;
import nav.sdk.NameValuePair;
import nav.sdk.XmlElement;

/**
 * Stand-in for the coupon service of the SDK's server (frame "coupon"): answers the category list,
 * coupon search and store search requests by filtering the stores and coupons of
 * stubs/data/coupons.txt by the request's location (stores within 50 km, nearest first), its
 * search filter and its slice, and returns the paging state that asks for the next or previous
 * slice. A location off the globe or a filter key it doesn't know is answered with a coupon-error.
 * Coupon images (http://localhost/images/ID[_small|_medium|_large].png) are drawn on request: a
 * plain rectangle of that size in a colour made from the coupon id.
 */
public final class CouponService implements Handler {

    static final double RADIUS_KM = 50;
    static final int ERROR_INVALID = 5;
    static final int ERROR_NO_IMAGE = 4;
    static final String IMAGES = "http://localhost/images/";

    private final List<String[]> stores = new ArrayList<String[]>();
    private final List<String[]> coupons = new ArrayList<String[]>();

    public CouponService() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("coupons.txt"), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("store")) {
                stores.add(f);
            } else if (f[0].equals("coupon")) {
                coupons.add(f);
            }
        }
        in.close();
    }

    public XmlElement reply(DataNode request) throws ServiceError {
        XmlElement reply = new XmlElement("reply");
        DataNode query = request.getChild(0);
        if (query.getName().equals("load-image-request")) {
            return image(reply, text(query, "image-url"));
        }
        try {
            List<String[]> near = storesNear(child(query, "point"));
            if (query.getName().equals("category-list-request")) {
                reply.addChild(categories(near, text(query, "broad-category-name"), text(query, "category-name")));
            } else {
                List<String[]> pairs = filter(child(query, "search-filter"));
                boolean withCoupons = query.getName().equals("coupon-request");
                List<XmlElement> found = new ArrayList<XmlElement>();
                for (String[] store : near) {
                    List<String[]> matching = couponsOf(store, pairs);
                    if (matchesStore(store, pairs) && !matching.isEmpty()) {
                        XmlElement storeData = storeData(store, matching.size());
                        if (withCoupons) {
                            XmlElement entry = new XmlElement("store-coupon-data");
                            entry.addChild(storeData);
                            for (String[] coupon : matching) {
                                entry.addChild(couponData(coupon));
                            }
                            found.add(entry);
                        } else {
                            found.add(storeData);
                        }
                    }
                }
                reply.addChild(slice(found, child(query, "iter-command"), withCoupons ? "coupon-reply" : "store-reply"));
            }
        } catch (IllegalArgumentException e) {
            XmlElement error = new XmlElement("coupon-error", reply);
            MapProjection.putLittleEndianLong(error, "code", ERROR_INVALID);
        }
        return reply;
    }

    private XmlElement image(XmlElement reply, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1).replace(".png", "");
        String[] parts = name.split("_");
        int scale = parts.length == 1 ? 5 : parts[1].equals("large") ? 4 : parts[1].equals("medium") ? 2 : 1;
        String[] coupon = null;
        for (String[] c : coupons) {
            if (c[2].equals(parts[0])) {
                coupon = c;
            }
        }
        if (coupon == null || !url.startsWith(IMAGES) || !url.endsWith(".png")) {
            MapProjection.putLittleEndianLong(new XmlElement("load-image-error", reply), "code", ERROR_NO_IMAGE);
            return reply;
        }
        BufferedImage picture = new BufferedImage(40 * scale, 24 * scale, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = picture.getGraphics();
        g.setColor(new Color(coupon[2].hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        XmlElement result = new XmlElement("load-image-reply", reply);
        result.putString("image-url", url);
        result.putBytes("image-bytes", png.toByteArray());
        return reply;
    }

    private List<String[]> storesNear(DataNode point) {
        double lat = Double.parseDouble(text(point, "lat"));
        double lon = Double.parseDouble(text(point, "lon"));
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new IllegalArgumentException("location off the globe");
        }
        List<String[]> near = new ArrayList<String[]>();
        for (String[] store : stores) {
            if (distanceKm(lat, lon, store) <= RADIUS_KM) {
                near.add(store);
            }
        }
        near.sort((a, b) -> Double.compare(distanceKm(lat, lon, a), distanceKm(lat, lon, b)));
        return near;
    }

    private static double distanceKm(double lat, double lon, String[] store) {
        double dLat = Math.toRadians(Double.parseDouble(store[6]) - lat);
        double dLon = Math.toRadians(Double.parseDouble(store[7]) - lon) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    private static XmlElement categories(List<String[]> near, String broad, String category) {
        Set<String> broads = new LinkedHashSet<String>(), cats = new LinkedHashSet<String>(), subs = new LinkedHashSet<String>();
        for (String[] store : near) {
            if ((broad.isEmpty() || broad.equalsIgnoreCase(store[3])) && (category.isEmpty() || category.equalsIgnoreCase(store[4]))) {
                broads.add(store[3]);
                cats.add(store[4]);
                subs.add(store[5]);
            }
        }
        XmlElement result = new XmlElement("category-list-reply");
        addTexts(result, "coupon-broad-category", "coupon-broad-category-text", broads);
        addTexts(result, "coupon-category", "coupon-category-text", cats);
        addTexts(result, "coupon-sub-category", "coupon-sub-category-text", subs);
        return result;
    }

    /** The filter's pairs as {key, value}; a key this service doesn't know is refused. */
    private static List<String[]> filter(DataNode searchFilter) {
        List<String[]> pairs = new ArrayList<String[]>();
        if (searchFilter == null) {
            return pairs;
        }
        for (Enumeration e = searchFilter.getChildrenNamed("pair"); e.hasMoreElements();) {
            DataNode pair = (DataNode) e.nextElement();
            String key = text(pair, "key");
            if (!key.matches("coupon_availability|mobile_compatibility|broad_category|category|sub_category")) {
                throw new IllegalArgumentException("unknown filter " + key);
            }
            pairs.add(new String[] {key, text(pair, "value")});
        }
        return pairs;
    }

    private static boolean matchesStore(String[] store, List<String[]> pairs) {
        for (String[] p : pairs) {
            int field = p[0].equals("broad_category") ? 3 : p[0].equals("category") ? 4 : p[0].equals("sub_category") ? 5 : -1;
            if (field > 0 && !p[1].equalsIgnoreCase(store[field])) {
                return false;
            }
        }
        return true;
    }

    private List<String[]> couponsOf(String[] store, List<String[]> pairs) {
        List<String[]> result = new ArrayList<String[]>();
        for (String[] c : coupons) {
            boolean match = c[1].equals(store[1]);
            for (String[] p : pairs) {
                if (p[0].equals("coupon_availability")) {
                    match &= (',' + c[15] + ',').contains(',' + p[1] + ',');
                } else if (p[0].equals("mobile_compatibility")) {
                    match &= c[17].equals(p[1]);
                }
            }
            if (match) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * The slice of results that the iter-command asks for: start at 0, next after and prev
     * before the slice whose first index the state holds. The reply's iter-result holds this
     * slice's first index, and "exhausted" when no result follows it.
     */
    private static XmlElement slice(List<XmlElement> found, DataNode command, String name) {
        int max = (int) MapProjection.parseLongAttribute(command, "maxresults");
        String cmd = text(command, "command");
        int offset = 0;
        if (!cmd.equals("start")) {
            int previous = Integer.parseInt(text(command, "state"));
            offset = cmd.equals("next") ? previous + max : Math.max(0, previous - max);
        }
        XmlElement result = new XmlElement(name);
        for (int i = offset; i < Math.min(found.size(), offset + max); i++) {
            result.addChild(found.get(i));
        }
        XmlElement iter = new XmlElement("iter-result", result);
        iter.putString("state", Integer.toString(offset));
        if (offset + max >= found.size()) {
            new XmlElement("exhausted", iter);
        }
        return result;
    }

    private static XmlElement storeData(String[] s, int couponCount) {
        XmlElement store = new XmlElement("store-data");
        store.putString("retailer-name", s[2]);
        store.putString("retailer-id", s[1]);
        MapProjection.putLittleEndianLong(store, "coupon-count", couponCount);
        XmlElement place = new XmlElement("place", store);
        place.putString("name", s[2]);
        XmlElement location = new XmlElement("location", place);
        location.putString("street", s[8]);
        location.putString("city", s[9]);
        location.putString("state", s[10]);
        location.putString("postal", s[11]);
        location.putString("country", s[12]);
        location.putString("lat", s[6]);
        location.putString("lon", s[7]);
        addText(store, "coupon-broad-category", "coupon-broad-category-text", s[3]);
        addText(store, "coupon-category", "coupon-category-text", s[4]);
        addText(store, "coupon-sub-category", "coupon-sub-category-text", s[5]);
        return store;
    }

    private static XmlElement couponData(String[] c) {
        XmlElement coupon = new XmlElement("coupon-data");
        coupon.putString("title", c[3]);
        coupon.putString("description", c[4]);
        coupon.putString("conditions", c[5]);
        coupon.putString("id", c[2]);
        MapProjection.putLittleEndianLong(coupon, "start-date", Long.parseLong(c[13]));
        MapProjection.putLittleEndianLong(coupon, "expiration-date", Long.parseLong(c[14]));
        coupon.putString("currency", c[6]);
        MapProjection.putLittleEndianLong(coupon, "discount-type", Long.parseLong(c[7]));
        NameValuePair.setDoubleProperty(coupon, "buy-value", Double.parseDouble(c[8]));
        NameValuePair.setDoubleProperty(coupon, "discount-value", Double.parseDouble(c[10]));
        NameValuePair.setDoubleProperty(coupon, "list-value", Double.parseDouble(c[9]));
        coupon.putString("coupon-code", c[11]);
        coupon.putString("deal-url", c[12]);
        XmlElement images = new XmlElement("image-urls", coupon);
        images.putString("image-url", IMAGES + c[2] + ".png");
        images.putString("small-thumb-url", IMAGES + c[2] + "_small.png");
        images.putString("medium-thumb-url", IMAGES + c[2] + "_medium.png");
        images.putString("large-thumb-url", IMAGES + c[2] + "_large.png");
        for (String a : c[15].split(",")) {
            addText(coupon, "coupon-availability", "availability-text", a);
        }
        for (String a : c[16].split(",")) {
            addText(coupon, "coupon-acquisition", "acquisition-text", a);
        }
        return coupon;
    }

    private static void addTexts(XmlElement parent, String name, String attribute, Set<String> values) {
        for (String value : values) {
            addText(parent, name, attribute, value);
        }
    }

    private static void addText(XmlElement parent, String name, String attribute, String value) {
        new XmlElement(name, parent).putString(attribute, value);
    }

    private static DataNode child(DataNode node, String name) {
        Enumeration e = node.getChildrenNamed(name);
        return e.hasMoreElements() ? (DataNode) e.nextElement() : null;
    }

    private static String text(DataNode node, String name) {
        return node.hasAttribute(name) ? new String(node.getAttribute(name)) : "";
    }
}
