/*
 * Wraps a MapTileHandle so tile lookups run on a single background worker, and turns request
 * errors into retries or empty tiles. findResults queues a task that forwards only tiles not seen
 * before or waiting for a retry; results and callbacks from the inner handle reach the caller's
 * listener with this decorator in place of the inner request. retryCounts holds each tile key in
 * flight with its retry count, pendingRetries the keys a timer has released for one more send, and
 * a result removes the key. A max-request error stops all further requests, and destroy shuts the
 * worker down and nulls all state, so it must be the last call.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.alvatec.common.NBIContext;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Decorator around MapTileHandle. Tile requests are queued on a background thread
 * and failed tiles are requested again.
 */
public final class MapTileHandlerDecorator extends Theme {
    // Task queue served by a single worker thread.
    private static final class RequestExecutor extends Thread {
        /**
         * Unbounded FIFO of tasks, which the worker thread below runs one at a time in order; only
         * the worker thread is started.
         */
        private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        private final Thread worker = new WorkerThread();
        private boolean running;

        public RequestExecutor() {
            worker.start();
            running = true;
        }

        public void execute(Runnable r) {
            // Tasks offered after shutdown are dropped silently.
            if (running) queue.add(r);
        }

        public void cancel() {
            // Drops queued tasks only; a task already running finishes.
            queue.clear();
        }

        public void shutdown() {
            if (running) {
                running = false;
                // The interrupt wakes a blocked take(), which ends the loop; if a task is running,
                // the flag is seen by the isInterrupted check before the next take.
                worker.interrupt();
                queue.clear();
            }
        }

        private final class WorkerThread extends Thread {
            @Override
            public void run() {
                for (;;) {
                    try {
                        if (isInterrupted()) return;
                        Runnable r = queue.take();
                        // Tasks must not throw: an unchecked exception from run() leaves the loop
                        // and ends the worker, after which queued tasks never run.
                        r.run();
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private RequestExecutor executor = new RequestExecutor();
    private Theme tileHandler;

    private Vector<EncodedPayload> results;
    /**
     * Maps a tile key to the number of retries already made; a key being present means the tile
     * was requested and has not yet produced a result. It is touched by the worker, inner
     * callbacks and retry timers.
     */
    private Hashtable<String, Integer> retryCounts;
    /**
     * Keys released by a retry timer for exactly one more send; every access is under
     * synchronized(this).
     */
    private HashSet<String> pendingRetries;
    GuidanceListener listener;
    /**
     * Always this; destroy nulls it so inner callbacks and retry timers that arrive later do
     * nothing.
     */
    MapTileHandlerDecorator owner;
    TileLayer uiHandler;
    /**
     * Shared zero-length payload used for tiles answered with no content.
     */
    private byte[] emptyData = new byte[0];

    private final AppRuntime nbContext;
    /**
     * Set once by the max-request error and not cleared here; while it is true findResults queues
     * nothing.
     */
    private boolean stopped = false;

    public MapTileHandlerDecorator(TileLayer uiHandler,
                                final GuidanceListener listener,
                                NBIContext context) {
        nbContext = (AppRuntime) context.getInternalObject();
        results = new Vector<EncodedPayload>(1);
        this.owner = this;
        this.uiHandler = uiHandler;
        retryCounts = new Hashtable<String, Integer>();
        pendingRetries = new HashSet<String>();
        this.listener = listener;

        final ApnResolver apnResolver = nbContext.getApnResolver();
        final com.jalnetec.nb.NavEngine navEngine = AppRuntime.getEngine();

        // Callbacks of the wrapped handler are forwarded with this decorator as the request
        tileHandler = new MapTileHandle(new GuidanceListener() {

            // Each forwarded callback reads the listener field at call time, so once destroy sets
            // it to null, late callbacks are dropped.
            public void onRequestCancelled(com.jalnetec.nb.NBRequest req) {
                if (MapTileHandlerDecorator.this.listener != null) MapTileHandlerDecorator.this.listener.onRequestCancelled(owner);
            }

            public void onRequestComplete(com.jalnetec.nb.NBRequest req) {
                if (MapTileHandlerDecorator.this.listener != null) MapTileHandlerDecorator.this.listener.onRequestComplete(owner);
            }

            public void onRequestProgress(int percent, com.jalnetec.nb.NBRequest req) {
                if (MapTileHandlerDecorator.this.listener != null) MapTileHandlerDecorator.this.listener.onRequestProgress(percent, owner);
            }

            public void onRequestStart(com.jalnetec.nb.NBRequest req) {
                if (MapTileHandlerDecorator.this.listener != null) MapTileHandlerDecorator.this.listener.onRequestStart(owner);
            }

            // A timeout goes through the same handleError path as any other request error.
            public void onRequestTimedOut(com.jalnetec.nb.NBRequest req) {
                // A timeout is handled as a request error
                if (owner != null) owner.handleError(new NBException(NBException.NE_REQUEST_TIMEDOUT));
            }

            public void onUpdate(EncodedPayload data, SearchResultProvider tileHandler) {
                if (owner != null) owner.dispatchResult(data, owner);
            }

            public void onRequestError(NBException ex, com.jalnetec.nb.NBRequest req) {
                if (owner != null) owner.handleError(ex);
            }

            public void onNotify(final TileLayer2 tileSource) {
                if (MapTileHandlerDecorator.this.uiHandler != null) {
                    // The map type change runs on the UI handler; uiHandler is checked again
                    // inside run because destroy may null it before the posted task runs.
                    MapTileHandlerDecorator.this.uiHandler.post(new Runnable() {
                        public void run() {
                            if (MapTileHandlerDecorator.this.uiHandler != null) MapTileHandlerDecorator.this.uiHandler.onMapTypeChanged(tileSource);
                        }
                    });
                }
            }
        }, apnResolver, navEngine);

        if (tileHandler == null) {
            throw new RuntimeException("MapTileHandler returned null!!!");
        }
    }

    /**
     * owner goes first so inner callbacks arriving during teardown are ignored, and the inner
     * handle is cleared without saving to cache. Afterwards executor and the maps are null, so
     * findResults or cancelRequest would throw.
     */
    public void destroy() {
        owner = null;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (tileHandler != null) {
            tileHandler.cancelRequest();
            tileHandler.clear(false); // don't save to cache
            tileHandler = null;
        }
        listener = null;
        retryCounts = null;
        pendingRetries = null;
        results = null;
        uiHandler = null;
    }

    public void onLowMemory() {
        if (tileHandler != null) tileHandler.clear(false);
    }

    @Override
    public void clear(boolean saveToCache) {
        if (tileHandler != null) tileHandler.clear(saveToCache);
    }

    @Override
    public Vector<EncodedPayload> findResults(final ItemList requests) throws NBException {
        // Returns the results vector at once in every case; tiles arrive later through the
        // listener.
        if (stopped) return results;
        executor.execute(new Runnable() {
            public void run() {
                // Reads the fields into locals once so a destroy during the task cannot swap them
                // mid-loop; a null handle means destroyed and the task ends.
                Theme tileHandler = MapTileHandlerDecorator.this.tileHandler;
                Hashtable<String, Integer> retryCounts = MapTileHandlerDecorator.this.retryCounts;
                if (tileHandler == null) return;

                ItemList toRequest = new ItemList();
                Vector<?> mapTiles = requests.getItems();
                for (Object o : mapTiles) {
                    TileKey mapTile = (TileKey) o;
                    // A new key is sent and recorded with count 0. A known key is sent again only
                    // if a retry timer released it, and it is then removed from pendingRetries so
                    // each release sends once. For example, tile A is sent on the first call,
                    // skipped on later calls while in flight, and sent again only after
                    // handleError schedules a retry.
                    if (!retryCounts.containsKey(mapTile.getKey())) {
                        // request newly added items
                        toRequest.addItem(mapTile);
                        retryCounts.put(mapTile.getKey(), 0);
                    } else {
                        // request items pending a retry
                        synchronized (MapTileHandlerDecorator.this) {
                            if (pendingRetries.contains(mapTile.getKey())) {
                                toRequest.addItem(mapTile);
                                pendingRetries.remove(mapTile.getKey());
                            }
                        }
                    }
                }
                // Nothing is new or released, so no request reaches the inner handle.
                if (toRequest.getItems().size() == 0) return;

                try {
                    Vector<EncodedPayload> results = tileHandler.findResults(toRequest);
                    if (results.size() > 0) {
                        for (EncodedPayload data: results) {
                            // an empty base map tile is requested again
                            if (data.getData().length == 0 &&
                                data.getSource().getType().equalsIgnoreCase("base_map")) {
                                // An empty base_map tile is requested again at once instead of
                                // being delivered; the second call's return value is not read, and
                                // the key keeps its retry entry.
                                ItemList baseMapRequest = new ItemList();
                                baseMapRequest.addItem(data.getSource());
                                tileHandler.findResults(baseMapRequest);
                                continue;
                            }
                            dispatchResult(data, owner);
                        }
                    }
                } catch (NBException ex) {
                    // Request errors take the retry path; other exceptions are only printed.
                    handleError(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return results;
    }

    public void cancelRequest() {
        // Drops queued tasks and forgets all keys, so the next findResults treats every tile as
        // new.
        executor.cancel();
        retryCounts.clear();
        retryCounts.keys();
        synchronized(this){pendingRetries.clear();}
        if (tileHandler != null) {
            tileHandler.cancelRequest();
        }
    }

    public boolean isRequestInProgress() {
        return (tileHandler == null) ? false : tileHandler.isRequestInProgress();
    }

    /**
     * Removing the key ends tracking for that tile, so a later request for it is sent as new;
     * listener must be non-null here.
     */
    protected void dispatchResult(EncodedPayload data, Theme tileHandler) {
        retryCounts.remove(data.getSource().getKey());
        listener.onUpdate(data, tileHandler);
    }

    /**
     * Handles an error in one of three ways: a no-content error becomes an empty tile, the
     * max-request error stops everything, and any other error with a tile attached schedules a
     * retry.
     */
    public void handleError(NBException ex) {
        boolean handled = false;

        // An empty payload error is delivered as an empty tile
        final TileKey mapTile;
        // Custom data, when present, must be a TileKey, or the cast throws ClassCastException.
        if ((mapTile = (TileKey) ex.getCustomData()) != null) {
            int errCode = ex.getErrorCode();
            if(errCode == NBException.NE_HTTP_NO_CONTENT) {
                // Delivering the empty payload also removes the key from retryCounts.
                dispatchResult(new EncodedPayload(mapTile, emptyData), owner);
                handled = true;
            }
        }
        if (!handled) {
            // error 4026 stops all further requests
            if (ex.getErrorCode() == NBException.NE_IDEN_MAX_REQUEST_REACHED_ERROR) {
                // Only the first such error cancels and reports to nbContext; later ones just
                // return.
                if (!stopped) {
                    stopped = true;
                    owner.cancelRequest();
                    nbContext.onError(ex);
                }
                return;
            }

            // otherwise the tile is requested again, at most twice
            Integer val = null;
            Integer retry;
            TileKey mapTile2;
            if ((mapTile2 = (TileKey) ex.getCustomData()) != null) {
                // Only keys still tracked are retried; a key removed by a result or by
                // cancelRequest is not.
                if (retryCounts.containsKey(mapTile2.getKey())) {
                    if ((val = retryCounts.get(mapTile2.getKey())) != null) {
                        String s = "NBMapTileHandlerDecoratoronRequestError.val is " + val + " maptile=";
                        // A retry happens while count + 1 <= 2. Count 0 retries and stores 1,
                        // count 1 retries and stores 2, and count 2 gives 3, so the key is
                        // dropped. Each tile therefore gets at most two retries before a fresh
                        // request starts over at 0.
                        boolean retry2 = (retry = retryCounts.get(mapTile2.getKey())) == null
                                || retry.intValue() + 1 <= 2;
                        if (retry2) {
                            final ItemList retryRequest = new ItemList();
                            retryRequest.addItem(mapTile2);
                            retryCounts.put(mapTile2.getKey(), new Integer(val.intValue() + 1));
                            synchronized(this){pendingRetries.add(mapTile2.getKey());}
                            MapContext.logger.log("NBMapTileHandlerDecorator", "retry request maptile=" + mapTile2.getKey());
                            // Each retry gets its own Timer. The task cancels it on entry so the
                            // timer thread ends, then after 1000 ms calls findResults, which lets
                            // the key through via pendingRetries.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    try {
                                        if (owner != null) owner.findResults(retryRequest);
                                    } catch (NBException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        } else {
                            retryCounts.remove(mapTile2.getKey());
                        }
                    }
                }
            }
        }
    }
}
