/*
 * Parses POI content and formatted text out of result trees, and as a RequestListener runs batches
 * of named streams through FilesetRequestHandler. parseContent dispatches on child element names
 * and calls parseFormattedText for formatted-text children, which carries pending color and font
 * state from one child to the next. execute reads each stream fully into a NamedPayload, hands it
 * to a new handler and looks up the result under the same name. The listener callbacks all do
 * nothing.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NavEngine;
import com.jalnetec.nb.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class SearchResultHandler implements RequestListener {
    /**
     * Created only when FeatureFlags.DEBUG is set, and every use below is guarded by the same
     * flag.
     */
    private LogUtil logger;
    /**
     * Must be non-null and valid when execute runs, or the batch is rejected.
     */
    private NavEngine context;

    public SearchResultHandler() {
    }

    /**
     * The name comes from an attribute; children are matched by name ignoring case, unknown names
     * are skipped, and a repeated child calls its setter again.
     */
    public static Poi parseContent(DataNode node) {
        Poi poi = new Poi();
        poi.setName(ParamUtil.getStringOrEmpty(node, "name"));
        Enumeration children = node.getChildren();
        if(children == null) {
            return poi;
        }

        while(children.hasMoreElements()) {
            DataNode child = (DataNode)children.nextElement();
            String childName = child.getName();
            if(childName.equalsIgnoreCase("url")) {
                String url = ParamUtil.getStringOrEmpty(child, "value");
                poi.setUrl(url);
            }
            else if(childName.equalsIgnoreCase("rating")) {
                // The star value is narrowed to int, and the MPAA label is set only when the mpaa
                // attribute exists.
                long star = MapProjection.parseLongAttribute(child, "star");
                Rating rating = new Rating();
                rating.setStar(((int)star));
                if(child.hasAttribute("mpaa")) {
                    String mpaa = ParamUtil.getString(child, "mpaa");
                    rating.setLabel(mpaa);
                }

                poi.setRating(rating);
            }
            else if(childName.equalsIgnoreCase("formatted-text")) {
                FormattedTextList formattedText = SearchResultHandler.parseFormattedText(child);
                poi.setCategory(formattedText);
            }
            else if(childName.equalsIgnoreCase("search-filter")) {
                PairList searchFilter = new PairList(child);
                poi.setFilters(searchFilter);
            }
        }

        return poi;
    }

    /**
     * Returns null for a null node and an empty list for a node without children. Color and font
     * are state applied to the next text child: color(255,0,0), font bold, text "A", text "B"
     * gives "A" red with style 1 and size 2, and "B" black with style 2 and size 2. Font size
     * persists until another font element, so after font small every later text gets size 1.
     */
    public static FormattedTextList parseFormattedText(DataNode node) {
        FormattedTextList formattedText;
        if(node == null) {
            formattedText = null;
        }
        else {
            formattedText = new FormattedTextList();
            Enumeration children = node.getChildren();
            if(children == null) {
                return formattedText;
            }

            int red = 0;
            int green = 0;
            int blue = 0;
            int fontSize = 2;
            int fontStyle = 2;
            while(children.hasMoreElements()) {
                DataNode child = (DataNode)children.nextElement();
                String childName = child.getName();
                if(childName.equalsIgnoreCase("text")) {
                    TextElement text = new TextElement();
                    text.setText(ParamUtil.getStringOrEmpty(child, "data"));
                    text.setFontSize(((byte)fontSize));
                    text.setFontStyle(((byte)fontStyle));
                    // Style and color apply to one text element only; the size stays.
                    fontStyle = 2;
                    text.setColorRgb(red, green, blue);
                    red = 0;
                    green = 0;
                    blue = 0;
                    formattedText.addFormattedText(text);
                }
                else if(childName.equalsIgnoreCase("link")) {
                    // Links take neither the pending color nor the font, and do not clear them, so
                    // they pass on to the next text child.
                    TextElement link = new TextElement();
                    link.setText(ParamUtil.getStringOrEmpty(child, "text"));
                    link.setHref(ParamUtil.getStringOrEmpty(child, "href"));
                    formattedText.addFormattedText(link);
                }
                else if(childName.equalsIgnoreCase("color")) {
                    red = ((int)MapProjection.parseLongAttribute(child, "red"));
                    green = ((int)MapProjection.parseLongAttribute(child, "green"));
                    blue = ((int)MapProjection.parseLongAttribute(child, "blue"));
                }
                else if(childName.equalsIgnoreCase("font")) {
                    String fontName = ParamUtil.getStringOrEmpty(child, "name");
                    // Any font element first resets both size and style to 2, so bold and small do
                    // not combine; small sets size 1 and keeps style 2.
                    fontStyle = 2;
                    fontSize = fontStyle;
                    if(fontName.equalsIgnoreCase("bold")) {
                        fontStyle = 1;
                    }

                    if(fontName.equalsIgnoreCase("small")) {
                        fontSize = 1;
                        fontStyle = 2;
                    }
                }
                else if(childName.equalsIgnoreCase("newline")) {
                    TextElement newline = new TextElement();
                    newline.setNewLine(true);
                    formattedText.addFormattedText(newline);
                }
            }
        }

        return formattedText;
    }

    /**
     * The channel argument is passed through as given.
     */
    public SearchResultHandler(NavEngine context) {
        super();
        this.logger = null;
        this.context = null;
        this.context = context;
        if(FeatureFlags.DEBUG) {
            this.logger = Log2.newChannel(1048576 >> 6);
        }
    }

    /**
     * Returns an array the same length as the input, one slot per request in order. Engine
     * validity is checked on every iteration, and a null or invalid engine throws
     * IllegalArgumentException and ends the whole batch. A RequestException only leaves that
     * request's slot null.
     */
    public ValueProvider[] execute(NamedStream[] requests) {
        ValueProvider[] results = new ValueProvider[requests.length];
        int index;
        for(index = 0; index < requests.length; ++index) {
            RequestSession session = requests[index].getSource();
            NavEngine engine = this.context;
            ValueProvider[] providers = results;
            NamedStream[] pending = requests;
            int current = index;
            RequestSession requestSession = session;
            SearchResultHandler listener = this;
            if(engine == null || (!engine.isValid())) {
                throw new IllegalArgumentException("Context either null or invalid");
            }

            if(listener == null) {
                throw new IllegalArgumentException("Listener cannot be null");
            }

            FilesetRequestHandler executor = new FilesetRequestHandler(listener, requestSession);
            NamedPayload payload = new NamedPayload(pending[current].getName());
            // readStream returns null when reading fails, and that null becomes the payload's
            // data.
            payload.setData(this.readStream(pending[current].getStream()));
            try {
                // The result is looked up under the same name the stream carried in.
                providers[current] = executor.handle(payload).lookup(pending[current].getName());
            }
            catch(RequestException e) {
                if(FeatureFlags.DEBUG) {
                    this.logger.logError(e);
                }
            }
        }

        return results;
    }

    /**
     * Copies the stream one byte at a time until read returns -1. Only the buffer is closed; the
     * caller's input stream stays open. On an IOException it returns null rather than throwing.
     */
    private byte[] readStream(InputStream input) {
        byte[] data = null;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            for(int read = input.read(); read >= 0; read = input.read()) {
                output.write(read);
            }

            output.flush();
            data = output.toByteArray();
        }
        catch(IOException e) {
            if(FeatureFlags.DEBUG) {
                this.logger.logError(e);
            }
        }
        finally {
            try {
                if(output != null) {
                    output.close();
                }
            }
            catch(IOException ignored) {
            }
        }

        return data;
    }

    /**
     * None of the listener callbacks react; execute collects its results without them.
     */
    public void onRequestCancelled(NBRequest request) {
    }

    public void onRequestComplete(NBRequest request) {
    }

    public void onRequestError(NBException exception, NBRequest request) {
    }

    public void onRequestProgress(int progress, NBRequest request) {
    }

    public void onRequestStart(NBRequest request) {
    }

    public void onRequestTimedOut(NBRequest request) {
    }
}
