/*
 * Serves fileset lookups by name from a static cache of RawFilesetReader objects. All readers
 * share one template library, read on first use from the request session's primary stream. Loading
 * the class creates a private instance that registers with AppConfig, so AppConfig must already be
 * initialised. A lifecycle event with state 2 empties the cache.
 */
package nav.sdk;

import java.util.Hashtable;

import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.nb.RequestListener;

public final class FilesetRequestHandler extends BaseRequest2 implements LifecycleListener {
    private static Hashtable filesetCache = new Hashtable();
    private static PropertyTable sharedProvider;
    private boolean inProgress = false;
    private RequestSession requestSource;

    static {
        new FilesetRequestHandler();
    }

    private FilesetRequestHandler() {
        AppConfig.getInstance().addListener(this);
    }

    /**
     * The RequestListener argument is not stored; only the session is kept, to read the shared
     * template library.
     */
    public FilesetRequestHandler(RequestListener l, RequestSession uri) {
        this.requestSource = uri;
    }

    public final void cancelRequest() {
        this.inProgress = false;
    }

    public final boolean isRequestInProgress() {
        return false;
    }

    @Override
    public final NamedLookup handle(NamedPayload req) throws RequestException {
        RawFilesetReader fileset;
        boolean cacheFirst = req.getData() == null;
        // A new reader is built when no cached one exists or when the cached one has no manifest.
        if ((fileset = (RawFilesetReader) filesetCache.get(req.getName())) == null || !fileset.hasManifest()) {
            boolean lru = fileset != null;
            // the template library is loaded once and shared by all handlers
            if (sharedProvider == null) {
                sharedProvider = SpeedLimitRegion.SpeedZoneReader.readTemplateLibrary(this.requestSource.getPrimaryStream());
                // Only the handler that loaded the library drops its session; others keep theirs.
                this.requestSource = null;
            }
            fileset = new RawFilesetReader(req, sharedProvider);
            // A request without data is cached; a request with data is cached only when it
            // replaces an existing entry without a manifest.
            if (cacheFirst || lru) {
                filesetCache.put(req.getName(), fileset);
            }
        }
        // A missing manifest is allowed only when the request brings its own data; otherwise the
        // lookup fails.
        if (!fileset.hasManifest() && req.getData() == null) {
            throw new RequestException("Fileset " + req.getName() + " doesnot exist. ");
        }
        return fileset;
    }

    /**
     * State 2 clears the cache and state 1 is accepted with no effect; any other value throws
     * IllegalArgumentException.
     */
    public final void onLifecycleEvent(short state) {
        if (state != 2) {
            if (state != 1) {
                throw new IllegalArgumentException();
            }
        } else if (filesetCache != null) {
            filesetCache.clear();
        }
    }
}
