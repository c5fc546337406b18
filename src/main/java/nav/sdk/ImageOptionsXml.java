package nav.sdk;

/**
 * Writes the paging part of a search: an "iter-command" element whose "command" is start, next or
 * prev (mode 1, 2 or 3), with the slice size in "maxresults" and, for next and prev, the "state"
 * bytes that the previous reply's iter-result carried.
 */
public final class ImageOptionsXml {

    private ImageOptionsXml() {
    }

    public static XmlElement buildElement(ImageOptions options) {
        XmlElement element = new XmlElement("iter-command");
        byte mode = options.getMode();
        element.putString("command", mode == 2 ? "next" : mode == 3 ? "prev" : "start");
        MapProjection.putLittleEndianLong(element, "maxresults", options.getLimit());
        if (mode != 1 && options.getData() != null) {
            element.putBytes("state", options.getData());
        }
        return element;
    }
}
