/*
 * Combines two roles. Instance methods forward messages or throwables to Log2, with the mask given
 * at construction and a fixed level for each method. Static helpers append optional children to
 * XmlElement requests, or serialize strings and string vectors over data streams. Each helper
 * handles nullable input its own way: absent locations and image options add nothing, and null
 * parameter values become empty strings. A null vector is written as a single false flag, which
 * readStringVector turns back into null.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class LogUtil {

    public void info(String info) {
            Log2.logAt(info, logMask, (byte) 8);
    }

    public void warning(String warning) {
        Log2.logAt(warning, logMask, (byte) 4);
    }

    public void debug(String debug) {
            Log2.logAt(debug, logMask, (byte) 1);
    }

    public void severe(String severe) {
        Log2.logAt(severe, logMask, (byte) 2);
    }

    public void warning(Throwable throwable) {
        Log2.logThrowable(throwable, logMask, (byte) 4);
    }

    public void debug(Throwable throwable) {
        Log2.logThrowable(throwable, logMask, (byte) 1);
    }

    public void logError(Throwable throwable) {
        Log2.logThrowable(throwable, logMask, (byte) 2);
    }
    
    /**
     * Passed with every message; the no-argument constructor leaves it 0.
     */
    private long logMask;
  
    public LogUtil(long logMask) {
        this.logMask = logMask ;

  }

    public LogUtil() {
    }
  
  public static void writeLocation(XmlElement request, GeoLocation location) {
    if (location != null) {
      request.addChild(PositionSerializer.buildPositionElement(location));
    }
  }

  public static void writeRoute(XmlElement request, ImageOptions imageOptions) {
    if (null != imageOptions) {
      request.addChild(ImageOptionsXml.buildElement(imageOptions));
    }
  }

  public static void writeSliceFlag(XmlElement request,
                                    ImageOptions imageOptions) {
    // Adds an empty element only when options exist and report enabled, independent of whether
    // writeRoute was called.
    if (null != imageOptions && imageOptions.isEnabled()) {
      request.addChild(new XmlElement("enforce-slice-size"));
    }
  }

  public static void writeParam(XmlElement request, String name, String value) {
    // A null value is sent as an empty string, so the parameter still appears in the request.
    if (null == value) {
      value = "";
    }
    ParamUtil.addStringParam(request, name, value);
  }

  public static SyncState readIterResult(DataNode xmlNode) {
    DataNode iterResultNode = AnimationController.getOnlyChild(xmlNode, "iter-result");
    SyncState iterResult = SyncState.parseState(iterResultNode);
    return iterResult;
  }

  public static void writeBundle(XmlElement request, FilterList searchRequest) {
    XmlElement searchFilterElm = SearchRequestXml.buildSearchFilter(searchRequest);
    request.addChild(searchFilterElm);
  }

    public static void collectElements(DataNode parent,
                                       Vector vector,
                                       String elementName,
                                       String attribute) {
        // Appends one string per child with the given name, in enumeration order, to the caller's
        // vector; existing contents are kept.
        Enumeration elms = parent.getChildrenNamed(elementName);
        while (elms.hasMoreElements()) {
            DataNode elm = (DataNode) elms.nextElement();
            vector.addElement(ParamUtil.getStringOrEmpty(elm, attribute));
        }
    }

    public static void writeNullableUTF(DataOutputStream output, String string) throws IOException {
        // defense against null value; can happen if the routine is invoked with nulls
        if (string == null) {
            output.writeUTF("");
        } else {
            output.writeUTF(string);
        }
    }

    public static void writeStringVector(DataOutputStream output, Vector vector) throws IOException {
        // Layout is a presence boolean, then an int count, then each element through StreamCodec,
        // and readStringVector consumes the same order. Example: a two-element vector writes true,
        // 2, then two strings; null writes only false.
        boolean null_vector = vector == null;
        output.writeBoolean(!null_vector);
        if (null_vector) {
            return;
        }
        int count = vector.size();
        output.writeInt(count);
        for (int i = 0; i < count; i++) {
            // Elements must be Strings, or the cast throws ClassCastException.
            StreamCodec.writeOptionalString(output, (String) vector.elementAt(i));
        }
    }

    public static Vector readStringVector(DataInputStream input) throws IOException {
        Vector vector = null;
        // A false flag yields null rather than an empty vector, so the null written by
        // writeStringVector survives the round trip.
        if (input.readBoolean()) {
            vector = new Vector(1);
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                vector.addElement(StreamCodec.readOptionalString(input));
            }
        }
        return vector;
    }

    public static void writeNamedStrings(XmlElement parent,
                                           String tag_name,
                                           String attribute_name,
                                           Vector strings) {
        // A null vector adds nothing and null elements are skipped, so the child count can be less
        // than the vector size.
        if (strings == null) {
            return;
        }
        int count = strings.size();
        for (int i = 0; i < count; i++) {
            String s = (String) strings.elementAt(i);
            if (s != null) {
                XmlElement node = new XmlElement(tag_name);
                ParamUtil.addStringParam(node, attribute_name, s);
                parent.addChild(node);
            }
        }
    }
}
