package stubs.server;

import nav.sdk.DataNode;
import nav.sdk.MapProjection;
import nav.sdk.XmlElement;

/**
 * Stand-in for the service's "maptile-source" request: names the tile server of this machine
 * (TileImageServer) as the source of each map type, with the URL template the SDK fills with a
 * tile's x, y and zoom.
 */
public final class MapTileSourceHandler implements Handler {
    private static final String[] TYPES = { "road", "satellite", "hybrid", "traffic", "route" };
    private final String url;

    public MapTileSourceHandler(TileImageServer tiles) {
        this.url = tiles.getUrl();
    }

    public XmlElement reply(DataNode request) {
        XmlElement reply = new XmlElement("reply");
        for (String type : TYPES) {
            XmlElement source = new XmlElement("maptile-source", reply);
            source.putString("gen", "1");
            source.putString("projection", "mercator");
            XmlElement urlNode = new XmlElement("url", source);
            urlNode.putString("value", url);
            XmlElement args = new XmlElement("url-args-template", source);
            args.putString("template", "/tile?type=" + type + "&x=$x&y=$y&z=$z&sz=$sz");
            args.putString("type", type);
            MapProjection.putLittleEndianLong(args, "min-zoom", 1);
            MapProjection.putLittleEndianLong(args, "max-zoom", 19);
            MapProjection.putLittleEndianLong(args, "tile-size", 256);
        }
        return reply;
    }
}
