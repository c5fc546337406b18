/*
 * Builds value providers by running locale-specific directions resources through the navigation
 * engine, and holds one content item that is either a raw byte payload or a name and title.
 */
package nav.sdk;

import com.jalnetec.nb.NavEngine;
import com.alvatec.common.NBIContext;

public class ContentPayload {

    public static ValueProvider[] loadRules(NBIContext ctx, String locale) {
        // The locale is spliced into the first file name, so locale "en" gives
        // "directions-en.tps"; each name is then opened from the "data.tpl" resource.
        String[] files = new String[] {
                "directions-" + locale + ".tps", "images.tps", "images.tps"
        };
        DirectionsResourceSource[] sources = new DirectionsResourceSource[files.length];
        NamedStream[] nstreams = new NamedStream[files.length];
        for (int i = 0; i < files.length; i++) {
            sources[i] = new DirectionsResourceSource(ctx, "data.tpl", files[i]);
            nstreams[i] = new NamedStream(sources[i], sources[i].getSecondaryStream(),
                    sources[i].getName());
        }
        
        ctx.getInternalObject();
        NavEngine engine = AppRuntime.getEngine();
        SearchResultHandler handler = new SearchResultHandler(engine);
        ValueProvider[] providers = handler.execute(nstreams);
        
        // Sources are reset only after execute has returned the providers.
        for (int i = 0; i < sources.length; i++) {
            sources[i].reset();
        }
        return providers;
    }

    private String name;

    private String title;

    private byte[] data;

    /**
     * Leaves name and title null, so hasName returns false for payloads built this way.
     */
    public ContentPayload(byte[] data)
    {
        this.data= data;
    }

    public ContentPayload(String name, String title)
    {
        this.name= name;
        this.title= title;
    }

    private ContentPayload()
    {
    }

    public boolean hasName()
    {
        return name != null;
    }

    public String getName()
    {
        return name;
    }

    public String getTitle()
    {
        return title;
    }

    public byte[] getData()
    {
        return data;
    }
}
