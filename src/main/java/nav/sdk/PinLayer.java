/*
 * Keeps the map's pins in a PinCollection, draws them with optional accuracy halos, and turns
 * touch gestures into pin selection, bubble taps, long-press drops and drags. A gesture runs as a
 * small state machine in eventState: ACTION_DOWN picks either the selected pin's bubble or a pin,
 * handleLongPress starts a drag, move and scroll events carry the dragged pin, and handleUp or
 * onFling settle it through the owner's pin event listener. The selected pin is the first entry
 * with useBlue set, and draggedPinId, selectedPinId and lastDroppedPinId use -1 for none. Pins
 * extracted from tile data are grouped per tile in AutoPinCache so they can be detached and
 * reattached together; while loadAutoPins runs, pendingAutoPins collects every pin that addPin
 * accepts. With an edit lock set, the public add, insert, remove and image methods refuse changes,
 * and addPin accepts only pins arriving during loadAutoPins.
 */
package nav.sdk;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nav.sdk.TrafficOverlay.IncidentLoader.IncidentListener;

/**
 * All pin state lives in placemarks, and the index field of each entry is the pin id that the
 * lookup methods match by a linear scan.
 */
public class PinLayer extends PinOverlay {

    /**
     * Touch gesture states. Any value above EVENT_STATE_IDLE means a gesture is in progress.
     */
    private static final int EVENT_STATE_IDLE = 0;
    /**
     * Set on ACTION_DOWN when a pin is hit; a long press then promotes it to moving, and while it
     * lasts moves inside touchBounds are consumed.
     */
    private static final int EVENT_STATE_WILL_MOVE = 2;
    /**
     * Set by handleLongPress when a drag is allowed; in this state move and scroll events
     * reposition the dragged pin, and drawChildren hides that pin and draws the drag placemark
     * instead.
     */
    private static final int EVENT_STATE_MOVING = 3;
    /**
     * Set when ACTION_DOWN lands inside the selected pin's bubble; the following up event is then
     * reported as not consumed.
     */
    private static final int EVENT_STATE_IN_BUBBLE = 4;

    /**
     * Holds every pin of this layer, whether added by callers or extracted from tiles; get(i)
     * walks insertion order and getSorted(i) is the order drawChildren uses.
     */
    private PinCollection placemarks;

    /**
     * Placeholder drawn under the finger during a drag when setPinDuringDrag has not supplied
     * dragPlacemark; built in the constructor from centerPin.
     */
    private PinOverlayItem centerPlacemark;
    /**
     * Optional drag image set or cleared by setPinDuringDrag; when present it is used instead of
     * centerPlacemark while dragging.
     */
    private PinOverlayItem dragPlacemark;
    private Pin centerPin;
    private Pin dragPin;

    /**
     * Id of the pin being dragged, or -1; set only when handleLongPress allows the drag.
     */
    private int draggedPinId = -1;
    /**
     * Id of the pin picked on ACTION_DOWN, or -1; handleLongPress uses it to decide which pin to
     * drag.
     */
    private int selectedPinId = -1;
    /**
     * Id of the pin most recently dropped by addPinAt; the next drop removes it first, so a new
     * drop replaces the previous one, and moves over it are swallowed while a press is pending.
     */
    private int lastDroppedPinId = -1;

    /**
     * True only for the layer named NBI_PIN_LAYER; only such a layer drops a new pin on a long
     * press over empty map, and only outside traffic mode.
     */
    private boolean isPinLayer = false;

    /**
     * Latitude then longitude of the dragged pin when the drag began, restored when the listener
     * refuses the drop or cancelPinDrag is called.
     */
    private double[] originalPinCoords = new double[2];

    /**
     * Pin bounds widened around the pressed pin; while in EVENT_STATE_WILL_MOVE, moves inside this
     * area are consumed instead of being returned unhandled.
     */
    private Rectangle touchBounds;
    /**
     * Screen position of the last ACTION_DOWN that hit a pin, stored as x then y.
     */
    private int[] touchDownPoint;

    /**
     * Attached to each pin dropped by addPinAt and passed to the extraction call in loadAutoPins.
     */
    private POILayer poiLayer;
    /**
     * When non-null, clearPins marks cached tiles invalid and resetAutoPins flushes the tile
     * cache; otherwise both leave the cache alone.
     */
    private PoiTileLayer listener;
    /**
     * When non-null, public edits are refused and addPin accepts only pins arriving during
     * loadAutoPins.
     */
    private TileLayer2 editLock;
    /**
     * Under an edit lock, addPin rejects pins whose location lies outside this box; null skips the
     * check.
     */
    private BoundingBox bounds;
    /**
     * Handed to the pin event listener by loadAutoPins to extract pins from tile data.
     */
    private MapView.POIExtractionCallbackListener poiExtractionListener;
    private MapView.UserParameterCallbackListener userParameterListener;
    private Object userData;
    /**
     * Created lazily by getAutoPinCache and sized from the tile count at that moment.
     */
    private AutoPinCache autoPinCache;
    /**
     * Non-null only while loadAutoPins runs; addPin appends each accepted pin so the batch can be
     * stored for the tile.
     */
    private Vector<PinOverlayItem> pendingAutoPins;

    /**
     * Extra margin in pixels around a pin for hit testing: 20 density-independent units, scaled to
     * pixels in the constructor.
     */
    private int bubbleMarginPx;
    /**
     * System long-press timeout in milliseconds; only written to the debug log during moves.
     */
    private int longPressTimeout;
    /**
     * Uptime in milliseconds of the ACTION_DOWN that picked a pin.
     */
    private long touchDownTime;
    private int eventState;

    /**
     * When true, selecting a pin does not notify the listener, a bubble tap reports a traffic
     * incident instead of a pin touch, and long presses over empty map drop nothing.
     */
    protected boolean trafficMode;

    /**
     * Static, so one scheduleRedraw call pauses drawChildren for every PinLayer instance until its
     * timer fires.
     */
    private static boolean skipDraw;

    private String logTag;

    /**
     * Records the pins extracted for one tile, by x, y and zoom, and whether they are currently in
     * placemarks, so the cache can detach and reattach them as a unit.
     */
    final class PinInfo {

        private int tileX;
        private int tileY;
        private int zoom;
        private boolean valid;
        private Vector<PinOverlayItem> pins;
        /**
         * Enclosing layer whose placemarks collection attachPins and detachPins edit.
         */
        private PinLayer layer;

        public PinInfo(int x, int y, int z, Vector<PinOverlayItem> p) {
            this.layer = PinLayer.this;
            this.tileX = x;
            this.tileY = y;
            this.zoom = z;
            this.valid = true;
            this.pins = p;
        }

        public final boolean isValid() {
            return valid;
        }

        /**
         * Marks the entry invalid without touching placemarks; clearPins relies on this after it
         * has already emptied the collection, and an invalid entry becomes eligible for eviction.
         */
        public final void invalidate(boolean format) {
            valid = false;
        }

        /**
         * Adds every stored pin back into placemarks and marks the entry valid; loadAutoPins calls
         * this for a cached tile whose pins were detached or cleared.
         */
        public final void attachPins() {
            for (int i = 0; i < pins.size(); i++) {
                PinOverlayItem pin = pins.elementAt(i);
                layer.placemarks.add(pin);
            }
            valid = true;
        }

        /**
         * Removes the stored pins from placemarks and marks the entry invalid, so the cache may
         * evict it later.
         */
        public final void detachPins() {
            for (int i = 0; i < pins.size(); i++) {
                PinOverlayItem pin = pins.elementAt(i);
                layer.placemarks.remove(pin);
            }
            valid = false;
        }

        public final int getZoom() {
            return zoom;
        }

        /**
         * True only when tile x, tile y and zoom all equal this entry's values.
         */
        public final boolean matchesTile(TileKey2 tile) {
            if (tileX == tile.getTx() && tileY == tile.getTy() && zoom == tile.getTz()) {
                return true;
            }
            return false;
        }

        /**
         * Key of the form x$y$zoom, so tile 3, 5 at zoom 12 gives 3$5$12; AutoPinCache.getPinInfo
         * builds the same string to look entries up.
         */
        public final String getKey() {
            return (new StringBuffer().append(tileX).append("$").append(tileY).append("$").append(zoom)).toString();
        }

        @Override
        public final String toString() {
            return (new StringBuffer()).append("PinInfo: ").append(tileX).append(":").append(tileY).append(":").append(zoom).toString();
        }

    }

    /**
     * Maps tile keys to PinInfo entries and keeps them in pinQueue, with the most recently stored
     * or looked-up entry at the end; when the queue grows past capacity, the first invalid entry
     * from the front is evicted.
     */
    final class AutoPinCache {

        private Hashtable<String, PinInfo> pinInfoByKey;
        private Vector<PinInfo> pinQueue;
        /**
         * At least 25 entries.
         */
        private int capacity;
        private PinLayer layer;

        AutoPinCache(int cap) {
            layer = PinLayer.this;
            pinInfoByKey = new Hashtable<>();
            pinQueue = new Vector<>();
            // Clamps small sizes: a map with 10 tiles asks for 20 and gets 25.
            if (cap < 25) {
                cap = 25;
            }
            capacity = cap;
        }

        /**
         * Wraps the tile's pins in a new valid PinInfo, indexes it by key, appends it to the queue
         * and evicts if the queue is now over capacity.
         */
        final PinInfo addPinInfo(TileKey2 tile, Vector<PinOverlayItem> pins) {
            PinInfo tileInfo = layer.new PinInfo(tile.getTx(), tile.getTy(), tile.getTz(), pins);
            pinInfoByKey.put(tileInfo.getKey(), tileInfo);
            pinQueue.add(tileInfo);
            // Eviction scans from the front, the least recently used end, and removes only the
            // first invalid entry; valid entries hold pins that are in placemarks and are not
            // removed here.
            if (pinQueue.size() > capacity) {
                boolean removed = false;
                for (int i = 0; i < pinQueue.size(); i++) {
                    PinInfo info = pinQueue.elementAt(i);
                    if (!info.isValid()) {
                        pinQueue.remove(i);
                        pinInfoByKey.remove(info.getKey());
                        removed = true;
                        break;
                    }
                }

                // If every queued entry is valid, nothing can be evicted and the call throws after
                // the new entry has already been stored.
                if (!removed) {
                    throw new RuntimeException("could not remove entry from mAutoPinQueue");
                }
            }
            return tileInfo;
        }

        /**
         * Returns null for an unknown tile; a hit moves the entry to the back of the queue so it
         * becomes the last candidate for eviction.
         */
        final PinInfo getPinInfo(TileKey2 tile) {
            PinInfo tileInfo = pinInfoByKey.get((new StringBuffer()).append(tile.getTx()).append("$").append(tile.getTy()).append("$").append(tile.getTz()).toString());
            if (tileInfo == null) {
                return null;
            }
            pinQueue.remove(tileInfo);
            pinQueue.add(tileInfo);
            return tileInfo;
        }

        /**
         * Marks every entry invalid without changing placemarks; after clearPins emptied the
         * collection, a later loadAutoPins for a tile then reattaches its pins.
         */
        final void invalidateAll() {
            for (int i = 0; i < pinQueue.size(); i++) {
                PinInfo tileInfo = pinQueue.elementAt(i);
                tileInfo.invalidate(false);
            }
        }

        /**
         * Drops all entries; the pins themselves stay in placemarks until removed separately, as
         * resetAutoPins does right after.
         */
        final void flushCache() {
            pinQueue.clear();
            pinInfoByKey.clear();
        }

        /**
         * Detaches the pins of each valid cached tile at the zoom of the first listed tile when
         * that tile is not in the list; entries at other zooms are left alone, and an empty list
         * does nothing.
         */
        final void invalidateMissing(Vector<TileKey2> tiles) {
            if (tiles.size() == 0) {
                return;
            }
            // Only this one zoom is pruned, taken from the first tile of the list.
            int zoomToPrune = tiles.elementAt(0).getTz();
            for (int i = 0; i < pinQueue.size(); i++) {
                PinInfo pi = pinQueue.elementAt(i);
                if (pi.getZoom() != zoomToPrune) {
                    continue;
                }
                boolean hasMatch = false;
                for (int j = 0; j < tiles.size(); j++) {
                    if (!pi.matchesTile(tiles.elementAt(j))) {
                        continue;
                    }
                    hasMatch = true;
                    break;
                }

                if (!hasMatch && pi.isValid()) {
                    pi.detachPins();
                }
            }

        }

    }


    /**
     * Sets up touch state and the drag placeholder; the owner must be a MapLayerManager and the
     * context's internal object an AppRuntime, or the casts here fail.
     */
    protected PinLayer(NBIContext iNBIContext, String layerName, MapContext.MapElement associatedTileElement, MapState iMapState) {
        super(iNBIContext, layerName, associatedTileElement, iMapState);
        logTag = "PinLayer";
        draggedPinId = -1;
        selectedPinId = -1;
        lastDroppedPinId = -1;
        isPinLayer = false;
        touchDownPoint = new int[2];
        originalPinCoords = new double[2];
        touchBounds = new Rectangle();
        bubbleMarginPx = 20;
        eventState = EVENT_STATE_IDLE;
        touchDownTime = 0L;
        placemarks = new PinCollection();
        // The placeholder pin starts at the map center with standard image 7 and copies that
        // image's tip offsets, so it is anchored at the same point as the image.
        Location2 coordinate = new Location2();
        coordinate.setLatLon(getCenterLatitude(), getCenterLongitude());
        Place place = new Place("", coordinate);
        centerPin = new Pin(Pin.PIN_DRAG, place);
        centerPin.setPinImage(((MapLayerManager)getOwner()).getStandardPinImage(7));
        centerPin.getPinImage().setTipX(((MapLayerManager)getOwner()).getStandardPinImage(7).getTipX());
        centerPin.getPinImage().setTipY(((MapLayerManager)getOwner()).getStandardPinImage(7).getTipY());
        centerPlacemark = new PinOverlayItem(centerPin);
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        trafficMode = false;
        // Only the layer with this exact name drops pins on a long press.
        isPinLayer = getName().equals("NBI_PIN_LAYER");
        AppRuntime map = (AppRuntime)getNbiContext().getInternalObject();
        float densityScale = map.getAndroidContext().getResources().getDisplayMetrics().density;
        // The compound assignment truncates to int: 20 at density 1.5 becomes 30, and at density
        // 2.0 becomes 40.
        bubbleMarginPx *= densityScale;
    }

    /**
     * Cancels any pending geocode on each pin before the base class tears the layer down.
     */
    @Override
    public void destroy() {
        for (int i = 0; i < placemarks.size(); i++) {
            releasePinAt(i);
        }

        super.destroy();
    }

    /**
     * Cancels the geocode lookup of the pin at a collection position; entries that are not
     * PinOverlayItem are skipped.
     */
    private void releasePinAt(int idx) {
        MapPin pin = placemarks.get(idx);
        if (pin instanceof PinOverlayItem) {
            ((PinOverlayItem)pin).cancelGeocode();
        }
    }

    public final void setPOILayer(POILayer l) {
        poiLayer = l;
    }

    public final POILayer getPOILayer() {
        return poiLayer;
    }

    public final void setListener(PoiTileLayer l) {
        listener = l;
    }

    public final PoiTileLayer getListener() {
        return listener;
    }

    public final void setEditLock(TileLayer2 tl) {
        editLock = tl;
    }

    public final TileLayer2 getEditLock() {
        return editLock;
    }

    public final void setBounds(BoundingBox b) {
        bounds = b;
    }

    public final BoundingBox getBounds() {
        return bounds;
    }

    public final void setPOIExtractionListener(MapView.POIExtractionCallbackListener l) {
        poiExtractionListener = l;
    }

    public final void setUserParameterListener(MapView.UserParameterCallbackListener l) {
        userParameterListener = l;
    }

    public final MapView.UserParameterCallbackListener getUserParameterListener() {
        return userParameterListener;
    }

    public final void setUserData(Object o) {
        userData = o;
    }

    public final Object getUserData() {
        return userData;
    }

    /**
     * Creates the cache on first use with twice the owner map's tile count as capacity, by a left
     * shift of one, so 12 tiles give 24, which the cache raises to 25.
     */
    final AutoPinCache getAutoPinCache() {
        if (autoPinCache == null) {
            MapLayerManager m = (MapLayerManager)getOwner();
            int cap = ((MapContext)m.getOwner()).getTiles().size() << 1;
            autoPinCache = new AutoPinCache(cap);
        }
        return autoPinCache;
    }

    /**
     * Draws only the selected pin, and only while no gesture is in progress; drawChildren draws
     * all the others.
     */
    @Override
    public void draw(Canvas canvas, Rectangle clipRegion, boolean isShown) {
        if (!isEnabled()) {
            return;
        }

        if (isVisible()) {
            for (int i = 0; i < placemarks.size(); i++) {
                MapPin pl = placemarks.get(i);
                // Stops at the first selected pin, so at most one pin is drawn here.
                if (pl.useBlue && eventState == EVENT_STATE_IDLE) {
                    pl.drawPin(canvas, clipRegion, this, isShown);
                    return;
                }
            }

        }
    }

    /**
     * Draws the visible pins in sorted order, each with its accuracy halo when large enough, then
     * the drag placemark on top while a drag is active.
     */
    @Override
    public void drawChildren(Canvas canvas, Rectangle clipRegion, boolean isShown) {
        if (!isVisible()) {
            return;
        }

        if (skipDraw) {
            // skip drawing until timer resets
            return;
        }

        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem pl = (PinOverlayItem)placemarks.getSorted(i);

            boolean drawPin = true;

            // The dragged pin is hidden during a move because the drag placemark stands in for it.
            if (eventState == EVENT_STATE_MOVING && pl.index == draggedPinId) {
                drawPin = false;
            }

            // Pins of the drag type are not drawn as ordinary pins here.
            if (pl.getPin().getPinType() == Pin.PIN_DRAG) {
                drawPin = false;
            }

            if (drawPin) {
                Pin.HaloAttributes ha = pl.getHaloAttributes();

                ZoomLevelMap curMap = (ZoomLevelMap)getProjection();
                int zoomLevel = curMap.getZoomLevel();

                int errorRadius = (int)pl.getErrorRadius();
                // A halo needs a positive error radius, a zoom at or above the halo's minimum
                // zoom, and a pixel radius at or above its minimum radius.
                if (errorRadius > 0 && zoomLevel >= ha.getMinZoomLevelToDraw()) {
                    int r = curMap.metersToPixels(errorRadius, pl.getLatitude());
                    if (r >= ha.getMinRadiusInPixelToDraw()) {
                        ZoomLevelMap fromMap = curMap.getPreviousMap();
                        AnimationController aniController = getAnimationController();
                        // During a zoom animation the radius is interpolated between the previous
                        // and current zoom: 10 px going to 30 px at animation value 0.5 gives 10 +
                        // 20 * 0.5 = 20 px.
                        if (aniController != null && aniController.isAnimating() && fromMap != null) {
                            int fr = fromMap.metersToPixels(errorRadius, pl.getLatitude());
                            r = fr + (int)((r - fr) * aniController.getZoomAnimationValue());
                        } else if (isScaling()) {
                            // While the view is scaling without an animation, the radius is scaled
                            // by the current scale instead.
                            r = IncidentListener.scaleValue(getScale(), r);
                        }

                        pl.updatePosition(this);

                        pl.drawHalo(this, canvas, r);

                    }
                }

                pl.drawPin(canvas, clipRegion, this, isShown);
            }
        }

        // while a pin is being moved, draw the drag placemark slightly above its position
        if (eventState == EVENT_STATE_MOVING && centerPin != null) {
            // Uses the drag pin from setPinDuringDrag if set, otherwise the center placeholder;
            // the -60 offset draws it 60 px above its point, and handleUp reads the drop point
            // with the same 60 px shift.
            PinOverlayItem pl = dragPlacemark != null ? dragPlacemark : centerPlacemark;
            if (pl != null) {
                pl.drawPin(canvas, this, 0, -60);
            }
        }
    }

    /**
     * Moves the drag image, custom or placeholder, to the map point under the given screen
     * position.
     */
    private void updateDragPinPosition(int xPos, int yPos) {
        // update located object
        double[] bufCoords = new double[2];
        getProjection().viewToLatLon(xPos, yPos, bufCoords);
        PinOverlayItem pin = dragPlacemark != null ? dragPlacemark : centerPlacemark;
        if (pin != null) {
            pin.setLatitude(bufCoords[0]);
            pin.setLongitude(bufCoords[1]);
        }
    }

    /**
     * Moves the first pin with the id to latlon[0], latlon[1]; returns false for id -1 or when no
     * pin matches.
     */
    private boolean setPinLatLon(int pinId, double[] latlon) {
        if (pinId == -1) {
            return false;
        }
        for (int i = 0; i < placemarks.size(); i++) {
            MapPin pl = placemarks.get(i);
            if (pl.index == pinId) {
                pl.setLatitude(latlon[0]);
                pl.setLongitude(latlon[1]);
                return true;
            }
        }

        return false;
    }

    /**
     * For a cached tile, only reattaches its pins if they were detached; otherwise runs the
     * extraction listener on the tile data and stores every pin addPin accepts meanwhile under the
     * tile. Synchronized so concurrent loads do not overwrite each other's pendingAutoPins.
     */
    public final synchronized void loadAutoPins(TileKey2 tile, byte data[]) {
        PinInfo info = getAutoPinCache().getPinInfo(tile);
        if (info != null) {
            if (!info.isValid()) {
                info.attachPins();
            }
            return;
        }

        // Must be set before extraction: under an edit lock, addPin rejects pins unless this
        // vector exists.
        pendingAutoPins = new Vector<>();
        try {
            getOwner().getPinEventListener().invokePoiExtraction(poiExtractionListener, poiLayer, data);
            getAutoPinCache().addPinInfo(tile, pendingAutoPins);
        } finally {
            pendingAutoPins = null;
        }
    }

    /**
     * Returns the new pin id, or -1 when refused. Standard and traffic pin types get the standard
     * image at their type minus one, and a custom-image pin without an image gets standard image
     * 11.
     */
    @Override
    public final int addPin(Pin p, boolean anim, boolean focus, boolean notify) {
        // Under an edit lock only loadAutoPins may add pins, and then without animation or focus
        // and only inside bounds when bounds is set.
        if (editLock != null) {
            if (pendingAutoPins == null) {
                return -1;
            }
            anim = false;
            focus = false;
            if (bounds != null) {
                com.alvatec.map.data.Coordinates coord = new com.alvatec.map.data.Coordinates(p.getPlace().getLocation().getLatitude(), p.getPlace().getLocation().getLongitude());
                if (!bounds.containsPoint(coord)) {
                    return -1;
                }
            }
        }

        PinOverlayItem pl = new PinOverlayItem(p);
        if (p.getPinType() >= Pin.PIN_STANDARD_MIN && p.getPinType() <= Pin.PIN_STANDARD_MAX) {
            p.setPinImage(((MapLayerManager)getOwner()).getStandardPinImage(-1 + p.getPinType()));
        }
        if (p.getPinType() >= Pin.PIN_TRAFFIC_MINOR && p.getPinType() <= Pin.PIN_TRAFFIC_SEVERE) {
            p.setPinImage(((MapLayerManager)getOwner()).getStandardPinImage(-1 + p.getPinType()));
        }
        if (p.getPinType() == Pin.PIN_CUSTOM_IMAGE && p.getPinImage() == null) {
            p.setPinImage(((MapLayerManager)getOwner()).getStandardPinImage(11));
        }
        // anim clears focus on the owner's pins and, just below, marks the new pin selected
        // through useBlue.
        if (anim) {
            ((MapLayerManager)getOwner()).clearPinFocus();
        }

        pl.useBlue = anim;

        placemarks.add(pl);
        // Recorded for the tile being loaded, if a load is running.
        if (pendingAutoPins != null) {
            pendingAutoPins.add(pl);
        }

        // focus centers the map on the new pin.
        if (focus) {
            centerOn(pl.getLatitude(), pl.getLongitude(), false, notify);
        }

        return pl.index;
    }

    /**
     * Replaces the pin whose id matches with a new entry carrying the same id and the new pin's
     * location; false under an edit lock or when no pin has the id.
     */
    @Override
    public final boolean insertPin(int pinId, Pin p, boolean showBubble, boolean notify) {
        if (editLock != null) {
            return false;
        }
        MapPin mapPin;
        for (int i = 0; i < placemarks.size(); i++) {
            mapPin = placemarks.get(i);
            if (mapPin.index != pinId) {
                continue;
            }

            PinOverlayItem pl = new PinOverlayItem(p);
            if (p.getPinType() >= Pin.PIN_STANDARD_MIN && p.getPinType() <= Pin.PIN_STANDARD_MAX) {
                p.setPinImage(((MapLayerManager)getOwner()).getStandardPinImage(-1 + p.getPinType()));
            }
            if (p.getPinType() == Pin.PIN_CUSTOM_IMAGE && p.getPinImage() == null) {
                p.setPinImage(((MapLayerManager)getOwner()).getStandardPinImage(11));
            }

            Place plc = p.getPlace();
            Location2 loc;
            if (plc != null && (loc = plc.getLocation()) != null) {
                pl.setLatitude(loc.getLatitude());
                pl.setLongitude(loc.getLongitude());
            }
            // The replacement takes the old id, so later lookups by pinId find it.
            pl.index = pinId;
            placemarks.set(i, pl);
            if (showBubble) {
                selectPinAt(pinId, notify);
            }

            return true;
        }

        return false;
    }

    /**
     * Sets the image of the first pin with the id; false under an edit lock or when no pin
     * matches.
     */
    public final boolean setPinImage(int pinId, PinImage pi) {
        if (editLock != null) {
            return false;
        }
        PinOverlayItem mapPin;
        for (int i = 0; i < placemarks.size(); i++) {
            mapPin = (PinOverlayItem)placemarks.get(i);
            if (mapPin.index != pinId) {
                continue;
            }
            mapPin.setPinImage(pi);
            return true;
        }

        return false;
    }

    /**
     * Applies the image to each pin of the given type and returns true unless an edit lock is set,
     * even when no pin matched.
     */
    public final boolean setStandardPinImage(int pinType, PinImage pi) {
        if (editLock != null) {
            return false;
        }

        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem pol = (PinOverlayItem)placemarks.get(i);
            if (pol.getPin().getPinType() == pinType) {
                pol.setPinImage(pi);
            }
        }

        return true;
    }

    /**
     * Public clear that respects the edit lock; clearPins itself does not check it.
     */
    @Override
    public final void removeAllPins() {
        if (editLock != null) {
            return;
        }

        clearPins();
    }

    /**
     * Cancels geocodes, empties the collection and redraws; with a tile listener set, cached tiles
     * are marked invalid so loading them again reattaches their pins.
     */
    public final void clearPins() {
        for (int i = 0; i < placemarks.size(); i++) {
            releasePinAt(i);
        }

        placemarks.removeAll();
        invalidate(this, getScreenRect());
        if (listener != null) {
            getAutoPinCache().invalidateAll();
        }
    }

    /**
     * Removes the first pin with the id after cancelling its geocode; false under an edit lock,
     * for id -1, on an empty layer or when no pin matches.
     */
    @Override
    public final boolean removePin2(int id) {
        if (editLock != null) {
            return false;
        }

        int placemarkCount = placemarks.size();
        if (id == -1 || placemarkCount == 0) {
            if (FeatureFlags.DEBUG) {
                MapContext.Logger.debug(logTag, (new StringBuffer()).append("removePin() - mPlacemarkCollection is empty or pin ID is undefined ").append(Integer.toString(id)).toString());
            }
            return false;
        }

        if (FeatureFlags.DEBUG) {
            MapContext.Logger.debug(logTag, (new StringBuffer()).append("removePin() - trying to remove pin ").append(Integer.toString(id)).toString());
        }
        for (int i = 0; i < placemarkCount; i++) {
            MapPin pl = placemarks.get(i);
            if (pl.index == id) {
                releasePinAt(i);
                placemarks.removeAt(i);
                invalidate(this, getScreenRect());
                return true;
            }
        }

        return false;
    }

    /**
     * Scrolls or recenters so a selected pin is on screen; null and unselected pins are ignored.
     */
    private void ensureVisible(PinOverlayItem pin, boolean noCenter, boolean showBubble) {
        if (pin == null || !pin.useBlue) {
            return;
        }
        MapProjection mercator = getProjection();
        int[] bufPoint = new int[2];
        mercator.toViewPoint(pin.getLatitude(), pin.getLongitude(), bufPoint);
        boolean outOfRegion = false;
        Rectangle rect = pin.computePinBounds(this);
        int left = rect.getLeft();
        int top = rect.getTop();
        int right = left + rect.getWidth();
        int bottom = top + rect.getHeight();
        // The pin counts as out of region if any corner of its bounds falls outside the
        // projection's area.
        if (!mercator.containsPoint(left, top)) {
            outOfRegion = true;
        } else if (!mercator.containsPoint(right, top)) {
            outOfRegion = true;
        } else if (!mercator.containsPoint(left, bottom)) {
            outOfRegion = true;
        } else if (!mercator.containsPoint(right, bottom)) {
            outOfRegion = true;
        }
        // Unless recentering applies, the map scrolls just enough using the hit bounds: left
        // overflow by the negative left, right overflow by the excess plus 10 px, so a right edge
        // of 500 on a 480 px screen gives dx 30, and top overflow by the negative top.
        if (noCenter || !outOfRegion) {
            rect = pin.computeHitBounds(this);
            left = rect.getLeft();
            top = rect.getTop();
            right = left + rect.getWidth();
            int dx = 0;
            int dy = 0;
            Rectangle regionSize = getScreenRect();
            if (left < 0) {
                dx = left;
            }
            if (right > regionSize.getWidth()) {
                dx = (right - regionSize.getWidth()) + 10;
            }
            if (top < 0) {
                dy = top;
            }
            if (dx != 0 || dy != 0) {
                scrollBy(dx, dy, false, showBubble);
            }
        } else {
            // Reached only for a pin partly off screen with noCenter false, so the map recenters
            // on it.
            centerOn(pin.getLatitude(), pin.getLongitude(), true, showBubble);
        }
    }

    /**
     * Overridable switch; draw and selectPinAt return early when it gives false.
     */
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Selects the pin by id: clears focus on the owner's pins, marks this one with useBlue, brings
     * it into view, notifies the listener unless in traffic mode, and redraws.
     */
    @Override
    public final boolean selectPinAt(int pinId, boolean showBubble) {
        if (!isEnabled()) {
            return false;
        }
        PinOverlayItem mapPin = null;
        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem tmpMapPin = (PinOverlayItem)placemarks.get(i);
            if (tmpMapPin.index == pinId) {
                mapPin = tmpMapPin;
                break;
            }
        }

        if (mapPin == null) {
            return false;
        }

        int id = mapPin.index;
        ((MapLayerManager)getOwner()).clearPinFocus();
        mapPin.useBlue = true;

        ensureVisible(mapPin, false, showBubble);

        if (!trafficMode) {
            getOwner().getPinEventListener().notifyPinSelected(id);
        }

        invalidate(this, getScreenRect());
        return true;
    }

    /**
     * Works like selectPinAt but matches the Pin object by identity and does not consult
     * isEnabled.
     */
    @Override
    public final boolean selectPin(Pin pin, boolean showBubble) {
        if (pin == null) {
            return false;
        }

        PinOverlayItem mapPin = null;
        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem tmpMapPin = (PinOverlayItem)placemarks.get(i);
            if (tmpMapPin.getPin() != pin) {
                continue;
            }
            mapPin = tmpMapPin;
            break;
        }

        if (mapPin == null) {
            return false;
        }

        ((MapLayerManager)getOwner()).clearPinFocus();
        mapPin.useBlue = true;

        ensureVisible(mapPin, false, showBubble);

        if (!trafficMode) {
            getOwner().getPinEventListener().notifyPinSelected(mapPin.index);
        }

        invalidate(this, getScreenRect());
        return true;
    }

    /**
     * Centers on the pin, then scrolls vertically by deltaY pixels; false if no pin has the id.
     */
    public final boolean panToPin(int pinId, int deltaY, boolean showBubble) {
        PinOverlayItem tmpPin = getPlacemarkById(pinId);
        if (tmpPin == null) {
            return false;
        }

        centerOn(tmpPin.getLatitude(), tmpPin.getLongitude(), true, showBubble);
        scrollByY(deltaY, false, showBubble);

        invalidate(this, getScreenRect());
        return true;
    }

    /**
     * Grows the box, with p1 as the minimum corner and p2 as the maximum, to cover every pin,
     * editing both in place; returns false with no pins or when the layer is hidden, leaving them
     * unchanged.
     */
    public final boolean expandBounds(com.alvatec.map.data.Coordinates p1, com.alvatec.map.data.Coordinates p2, boolean withPadding) {
        if (placemarks.size() == 0) {
            return false;
        }

        if (!isVisible()) {
            return false;
        }

        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem pl = (PinOverlayItem)placemarks.get(i);
            double lat = pl.getLatitude();
            double lon = pl.getLongitude();
            if (FeatureFlags.DEBUG) {
                MapContext.Logger.debug(logTag, (new StringBuffer()).append("pin:").append(pl.getPin().getTitle()).append(" latitude:").append(lat).append(" longitude:").append(lon).toString());
            }
            if (lat < p1.getLatitude()) {
                p1.setLatitude(lat);
            }
            if (lat > p2.getLatitude()) {
                p2.setLatitude(lat);
            }
            if (lon < p1.getLongitude()) {
                p1.setLongitude(lon);
            }
            if (lon > p2.getLongitude()) {
                p2.setLongitude(lon);
            }
        }

        // Padding widens longitude by an eighth of the span on each side and latitude more to the
        // north than the south: for an 8 degree latitude span in portrait, north grows by 2 and
        // south by 1; in landscape by 4 and about 1.33.
        if (withPadding) {
            AppRuntime map = (AppRuntime)getNbiContext().getInternalObject();
            int w = map.getAndroidContext().getResources().getDisplayMetrics().widthPixels;
            int h = map.getAndroidContext().getResources().getDisplayMetrics().heightPixels;
            // Orientation comes from the display size, not from the view's size.
            boolean isPortrait = h > w;
            double lonDiff = p2.getLongitude() - p1.getLongitude();
            double lonExpand = lonDiff / 8D;
            p1.setLongitude(p1.getLongitude() - lonExpand);
            p2.setLongitude(p2.getLongitude() + lonExpand);
            double latDiff = p2.getLatitude() - p1.getLatitude();
            double latExpandNorth = isPortrait ? latDiff / 4D : latDiff / 2D;
            double latExpandSouth = isPortrait ? latDiff / 8D : latDiff / 6D;
            p2.setLatitude(p2.getLatitude() + latExpandNorth);
            p1.setLatitude(p1.getLatitude() - latExpandSouth);
        }

        if (FeatureFlags.DEBUG) {
            MapContext.Logger.debug(logTag, (new StringBuffer()).append("point1 - lat: ").append(Double.toString(p1.getLatitude())).append(" lon: ").append(Double.toString(p1.getLongitude())).toString());
            MapContext.Logger.debug(logTag, (new StringBuffer()).append("point2 - lat: ").append(Double.toString(p2.getLatitude())).append(" lon: ").append(Double.toString(p2.getLongitude())).toString());
        }

        return true;
    }

    /**
     * Suppresses drawChildren for 500 ms, then clears the flag and asks the view to redraw if the
     * layer is still active and has a view. The task runs on the Timer's own thread, hence
     * postInvalidate.
     */
    public final void scheduleRedraw() {
        skipDraw = true;
        final Timer redrawTimer = new Timer();
        redrawTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // Cancelling inside the task stops this one-shot timer once its single run is
                // under way.
                redrawTimer.cancel();
                skipDraw = false;
                View v;
                if (!isActive() || (v = getView()) == null) {
                    return;
                }
                v.postInvalidate();
            }
        }, 500L);
    }

    /**
     * Puts the dragged pin back where the drag started and returns to idle; with no drag in
     * progress the id is -1 and no pin moves.
     */
    public final void cancelPinDrag() {
        setPinLatLon(draggedPinId, originalPinCoords);
        invalidate(this, getScreenRect());
        eventState = EVENT_STATE_IDLE;
        draggedPinId = -1;
        selectedPinId = -1;
    }

    /**
     * Sets the image drawn under the finger while dragging; non-custom types get the standard
     * image at type minus one, and null falls back to the center placeholder.
     */
    public final void setPinDuringDrag(Pin p) {
        if (p != null) {
            if (p.getPinType() != Pin.PIN_CUSTOM_IMAGE) {
                p.setPinImage(((MapLayerManager)getOwner()).getStandardPinImage(-1 + p.getPinType()));
            }
            dragPin = p;
            dragPlacemark = new PinOverlayItem(dragPin);
        } else {
            dragPlacemark = null;
            dragPin = null;
        }
    }

    /**
     * Linear search by id; null when absent.
     */
    private PinOverlayItem getPlacemarkById(int id) {

        if (FeatureFlags.DEBUG) {
            MapContext.Logger.debug(logTag, (new StringBuffer()).append("getPinPlacemarkWithId() - trying to retrieve pin with id ").append(id).toString());
            MapContext.Logger.debug(logTag, (new StringBuffer()).append("getPinPlacemarkWithId() - number of placemarks: ").append(placemarks.size()).toString());
        }
        for (int i = 0; i < placemarks.size(); i++) {
            MapPin tmpPlacemark = placemarks.get(i);
            if (FeatureFlags.DEBUG) {
                MapContext.Logger.debug(logTag, (new StringBuffer()).append("getPinPlacemarkWithId() - placemark at index ").append(i).append(": ").append(tmpPlacemark.toString()).toString());
            }
            if (tmpPlacemark.index != id) {
                continue;
            }
            return (PinOverlayItem)tmpPlacemark;
        }

        return null;
    }

    @Override
    public final int getPinCount() {
        return placemarks.size();
    }

    @Override
    public final Pin getPin(int id) {
        if (FeatureFlags.DEBUG) {
            MapContext.Logger.debug(logTag, (new StringBuffer()).append("getPin() - trying to retrieve pin with id ").append(id).toString());
        }
        PinOverlayItem placemark = getPlacemarkById(id);
        if (placemark != null) {
            if (FeatureFlags.DEBUG) {
                MapContext.Logger.debug(logTag, (new StringBuffer()).append("getPin() - Returning pin:  ").append(placemark.getPin().toString()).toString());
            }
            return placemark.getPin();
        } else {
            return null;
        }
    }

    /**
     * Walks insertion order, not drawing order: -1 starts at the first pin; for ids 4, 7 and 9,
     * the next after 7 is 9, after 9 it is -1, and an unknown id also gives -1.
     */
    @Override
    public final int getNextPin(int currentPinId) {
        int count = placemarks.size();
        if (count == 0) {
            return -1;
        }

        if (currentPinId == -1) {
            MapPin pin = placemarks.get(0);
            return pin.index;
        }

        boolean useNext = false;
        for (int i = 0; i < count; i++) {
            MapPin pin = placemarks.get(i);
            if (useNext) {
                return pin.index;
            }

            if (pin.index == currentPinId) {
                useNext = true;
            }
        }

        return -1;
    }

    /**
     * Mirror of getNextPin walking backward: -1 gives the last pin, and the first pin has no
     * predecessor, giving -1.
     */
    @Override
    public final int getPrevPin(int currentPinId) {
        int count = placemarks.size();
        if (count == 0) {
            return -1;
        }

        if (currentPinId == -1) {
            MapPin pin = placemarks.get(count - 1);
            return pin.index;
        }

        boolean usePrev = false;
        for (int i = count - 1; i >= 0; i--) {
            MapPin pin = placemarks.get(i);
            if (usePrev) {
                return pin.index;
            }

            if (pin.index == currentPinId) {
                usePrev = true;
            }
        }

        return -1;
    }

    /**
     * Deselects every pin by clearing useBlue and redraws.
     */
    @Override
    protected final void clearState() {
        for (int i = 0; i < placemarks.size(); i++) {
            MapPin pin = placemarks.get(i);
            pin.useBlue = false;
        }

        invalidate(this, getScreenRect());
    }

    /**
     * Resolves the selected id to its Pin, or null when none is selected.
     */
    @Override
    protected final Pin getSelectedPin() {
        int sel = getSelectedIndex();
        if (sel == -1) {
            return null;
        }
        return getPin(sel);
    }

    /**
     * The selected pin is the first entry with useBlue; -1 when none has it.
     */
    @Override
    protected final int getSelectedIndex() {
        for (int i = 0; i < placemarks.size(); i++) {
            MapPin pin = placemarks.get(i);
            if (pin.useBlue) {
                return pin.index;
            }
        }

        return -1;
    }

    /**
     * Pin bounds grown by bubbleMarginPx on every side: at a margin of 40, a 30 by 50 box at (100,
     * 200) becomes 110 by 130 at (60, 160).
     */
    private Rectangle getBubbleBounds(PinOverlayItem pin) {
        Rectangle bubbleBounds = pin.computePinBounds(this);
        bubbleBounds.setTop(bubbleBounds.getTop() - bubbleMarginPx);
        bubbleBounds.setLeft(bubbleBounds.getLeft() - bubbleMarginPx);
        bubbleBounds.setHeight(bubbleBounds.getHeight() + (bubbleMarginPx << 1));
        bubbleBounds.setWidth(bubbleBounds.getWidth() + (bubbleMarginPx << 1));
        return bubbleBounds;
    }

    private boolean isPointInBubble(PinOverlayItem pin, int pointX, int pointY) {
        Rectangle bubbleBounds = getBubbleBounds(pin);
        return bubbleBounds.isPointInRectangle(pointX, pointY);
    }

    /**
     * True when the pin with the id has the point inside its enlarged bounds; -1 or an unknown id
     * gives false.
     */
    private boolean isPinHit(int pinId, int pointX, int pointY) {
        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem pin = (PinOverlayItem)placemarks.get(i);
            if (pin.index != pinId || !isPointInBubble(pin, pointX, pointY)) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * First pin in insertion order whose enlarged bounds contain the point, or -1.
     */
    @Override
    public final int findPin(int pointX, int pointY) {
        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem pl = (PinOverlayItem)placemarks.get(i);
            if (isPointInBubble(pl, pointX, pointY)) {
                return pl.index;
            }
        }

        return -1;
    }

    /**
     * Cycles through overlapping pins: if the selected pin is hit, returns the next later pin that
     * also contains the point, or -1 when none follows it; otherwise behaves as findPin.
     */
    @Override
    public final int findPinAt(int selPinId, int pointX, int pointY) {
        if (!isPinHit(selPinId, pointX, pointY)) {
            return findPin(pointX, pointY);
        }

        boolean findNext = false;
        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem pl = (PinOverlayItem)placemarks.get(i);
            if (pl.index == selPinId) {
                findNext = true;
                continue;
            }
            if (!findNext) {
                continue;
            }
            if (isPointInBubble(pl, pointX, pointY)) {
                return pl.index;
            }
        }

        return -1;
    }

    // A pin whose image contains the point wins at once; otherwise the pin whose
    // enlarged bounds contain the point and whose center is closest to it.
    private int findClosestPin(int pointX, int pointY) {
        int closestPinId = -1;
        // The Manhattan distance to the bounds center must stay below 129, so a candidate 128 px
        // away qualifies and one 129 px away does not, even inside its bounds.
        int closestDistance = 129;
        for (int i = 0; i < placemarks.size(); i++) {
            PinOverlayItem pl = (PinOverlayItem)placemarks.get(i);
            Rectangle imageBounds = new Rectangle();
            double lat = pl.getLatitude();
            double lon = pl.getLongitude();
            PinImage pinImage = pl.getPin().getPinImage();
            int[] bufPoint = new int[2];
            getProjection().toViewPoint(lat, lon, bufPoint);
            // The image box is placed so the image tip sits on the pin's screen point.
            imageBounds.setLeft(bufPoint[0] - pinImage.getTipX());
            imageBounds.setWidth(pinImage.getImage().getWidth());
            imageBounds.setTop(bufPoint[1] - pinImage.getTipY());
            imageBounds.setHeight(pinImage.getImage().getHeight());
            if (imageBounds.isPointInRectangle(pointX, pointY)) {
                return pl.index;
            }
            Rectangle bubbleBounds = getBubbleBounds(pl);
            int centerX = bubbleBounds.getLeft() + bubbleBounds.getWidth() / 2;
            int centerY = bubbleBounds.getTop() + bubbleBounds.getHeight() / 2;
            int distance;
            if (bubbleBounds.isPointInRectangle(pointX, pointY)
                    && (distance = Math.abs(centerX - pointX) + Math.abs(centerY - pointY)) < closestDistance) {
                closestDistance = distance;
                closestPinId = pl.index;
            }
        }

        return closestPinId;
    }

    /**
     * Wraps the event and runs it through the same handler as onTouch.
     */
    @Override
    public final boolean onDown(MotionEvent event) {
        TouchEventItem item = new TouchEventItem(event);
        return handleTouch(item);
    }

    /**
     * Drops a blue pin at the screen point unless the listener handles the drop itself, which is
     * asked only when not silent; returns the new id or -1. The previous dropped pin is removed
     * first, and the new one is selected, kept in view without recentering, and starts an address
     * lookup.
     */
    public final int addPinAt(int xPos, int yPos, boolean silent) {
        double[] bufCoords = new double[2];
        getProjection().viewToLatLon(xPos, yPos, bufCoords);
        Location2 coordinate = new Location2();
        coordinate.setLatLon(bufCoords[0], bufCoords[1]);
        boolean wasHandled = false;
        if (!silent) {
            wasHandled = getOwner().getPinEventListener().onPinDropEvent(xPos, yPos);
        }

        if (lastDroppedPinId != -1 && !wasHandled) {
            removePin2(lastDroppedPinId);
        }

        int pinId = -1;
        if (!wasHandled) {
            Place place = new Place(null, coordinate);
            Pin p = new Pin(Pin.PIN_BLUE, place, true);
            // anim true selects the new pin through useBlue, which ensureVisible requires before
            // it acts.
            pinId = addPin(p, true, false, !silent);
            lastDroppedPinId = pinId;
            p.setPOILayer(poiLayer);
            ensureVisible(getPlacemarkById(pinId), true, !silent);
            for (int i = 0; i < placemarks.size(); i++) {
                PinOverlayItem sp = (PinOverlayItem)placemarks.get(i);
                if (sp.index == pinId) {
                    sp.loadAddress(this);
                    break;
                }
            }

            // Sent whenever a pin was added here, silent mode included.
            getOwner().getPinEventListener().notifyPinDropped(pinId);
        }

        return pinId;
    }

    /**
     * Ends a gesture: returns true when one was in progress, except after a press inside the
     * bubble, which returns false. A drag is settled here.
     */
    private boolean handleUp(MotionEvent ev) {
        boolean wasHandled = false;

        if (eventState > EVENT_STATE_IDLE) {
            if (FeatureFlags.DEBUG) {
                MapContext.Logger.debug(logTag, "Up event occurred.");
            }
            wasHandled = true;
        }

        if (eventState == EVENT_STATE_MOVING && draggedPinId != -1) {
            PinOverlayItem placemark = getPlacemarkById(draggedPinId);
            // The dragged pin disappeared during the drag, so the gesture is only reset.
            if (placemark == null) {
                eventState = EVENT_STATE_IDLE;
                resetTouchState();
                invalidate(this, getScreenRect());
                return true;
            } else {
                Pin dragPin = placemark.getPin();
                double[] bufCoords = new double[2];
                // The drop point is read 60 px above the finger, where drawChildren drew the drag
                // image.
                getProjection().viewToLatLon((int)ev.getX(), (int)ev.getY() - 60, bufCoords);
                // The listener decides whether the pin may stay; drop pins keep the new point
                // regardless, others go back to where the drag began.
                boolean canMove = getOwner().getPinEventListener().onPinDragEnd(draggedPinId, new Coordinates(bufCoords[0], bufCoords[1]));
                if (canMove || dragPin.isDropPin()) {
                    if (FeatureFlags.DEBUG) {
                        MapContext.Logger.debug(logTag, (new StringBuffer()).append("Dropping the pin at x: ").append(Integer.toString((int)ev.getX())).append(" y: ").append(Integer.toString((int)ev.getY())).toString());
                    }
                    setPinLatLon(draggedPinId, bufCoords);
                } else {
                    if (FeatureFlags.DEBUG) {
                        MapContext.Logger.debug(logTag, (new StringBuffer()).append("Moving the pin to the original location at x: ").append(Double.toString(originalPinCoords[0])).append(" y: ").append(Double.toString(originalPinCoords[1])).toString());
                    }
                    setPinLatLon(draggedPinId, originalPinCoords);
                }
                // Drop pins look up the address of their new position.
                if (dragPin.isDropPin()) {
                    placemark.loadAddress(this);
                }
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, "Done moving the pin.");
                }
                eventState = EVENT_STATE_IDLE;
                // Re-sorts the drawing order after the move.
                placemarks.sort();
                Rectangle placemarkBounds = new Rectangle();
                placemark.computeBubbleBounds(this, placemarkBounds);
                int xPos = 0;
                int yPos = 0;
                // Scrolls so the bubble is on screen: by its top when above the view, and
                // horizontally by its left overflow or its right excess.
                if (placemarkBounds.getTop() < 0) {
                    yPos = placemarkBounds.getTop();
                }
                Rectangle regionSize = getScreenRect();
                if (placemarkBounds.getLeft() < 0) {
                    xPos = placemarkBounds.getLeft();
                } else if (placemarkBounds.getLeft() + placemarkBounds.getWidth() > regionSize.getWidth()) {
                    xPos = (placemarkBounds.getLeft() + placemarkBounds.getWidth()) - regionSize.getWidth();
                }
                if (xPos != 0 || yPos != 0) {
                    scrollBy(xPos, yPos, false, false);
                }
                invalidate(this, getScreenRect());
            }
        } else
        if (eventState == EVENT_STATE_IN_BUBBLE) {
            // A press that began in the bubble is not reported as consumed on release.
            wasHandled = false;
        }

        // Each up event, handled or not, returns the state to idle.
        resetTouchState();
        return wasHandled;
    }

    /**
     * Clears both pin ids and the gesture state; lastDroppedPinId is kept.
     */
    private void resetTouchState() {
        draggedPinId = -1;
        selectedPinId = -1;
        eventState = EVENT_STATE_IDLE;
    }

    /**
     * Dispatches raw touch actions; the return value tells the caller whether this layer consumed
     * the event.
     */
    private boolean handleTouch(TouchEventItem item) {
        MotionEvent ev = item.getEvent();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            boolean wasHandled = false;
            int bubblePinId = getSelectedIndex();
            Rectangle bubbleBounds;
            int touchX;
            int touchY;
            // A press inside the selected pin's bubble takes priority over any pin.
            if (bubblePinId != -1) {
                PinOverlayItem bubble = getPlacemarkById(bubblePinId);
                if (bubble != null) {
                    bubbleBounds = new Rectangle();
                    bubble.computeBubbleBounds(this, bubbleBounds);
                    touchX = (int)ev.getX();
                    touchY = (int)ev.getY();
                    if (bubbleBounds.isPointInRectangle(touchX, touchY)) {
                        draggedPinId = -1;
                        if (FeatureFlags.DEBUG) {
                            MapContext.Logger.debug(logTag, "Click in bubble");
                        }
                        eventState = EVENT_STATE_IN_BUBBLE;
                        return true;
                    }
                }
            }
            // With the selected pin under the finger it stays the press target even if other pins
            // overlap; bubblePinId -1 never matches.
            if (isPinHit(bubblePinId, (int)ev.getX(), (int)ev.getY())) {
                wasHandled = true;
                selectedPinId = bubblePinId;
                draggedPinId = -1;
                eventState = EVENT_STATE_WILL_MOVE;
                touchDownPoint[0] = (int)ev.getX();
                touchDownPoint[1] = (int)ev.getY();
                PinOverlayItem pl = getPlacemarkById(selectedPinId);
                if (pl != null) {
                    touchBounds = pl.computePinBounds(this);
                    // The touch area starts 64 px left of and above the pin bounds, and its right
                    // and bottom are the shifted left and top plus the size plus 64.
                    int touchLeft = touchBounds.getLeft() - 64;
                    int touchTop = touchBounds.getTop() - 64;
                    int touchRight = touchLeft + touchBounds.getWidth() + 64;
                    int touchBottom = touchTop + touchBounds.getHeight() + 64;
                    touchBounds.set(touchLeft, touchTop, touchRight, touchBottom);
                }
                touchDownTime = SystemClock.uptimeMillis();
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, "Using the current selected pin at this location.");
                }
            } else {
                // Otherwise the nearest pin from findClosestPin becomes the target; if none is
                // near, the press is not consumed and eventState is left unchanged.
                int curSelPinId = findClosestPin((int)ev.getX(), (int)ev.getY());
                if (curSelPinId != -1) {
                    wasHandled = true;
                    selectedPinId = curSelPinId;
                    draggedPinId = -1;
                    eventState = EVENT_STATE_WILL_MOVE;
                    touchDownPoint[0] = (int)ev.getX();
                    touchDownPoint[1] = (int)ev.getY();
                    PinOverlayItem pl = getPlacemarkById(selectedPinId);
                    if (pl != null) {
                        touchBounds = pl.computePinBounds(this);
                        // Here the area grows by bubbleMarginPx in the same way instead of 64 px.
                        int touchLeft = touchBounds.getLeft() - bubbleMarginPx;
                        int touchTop = touchBounds.getTop() - bubbleMarginPx;
                        int touchRight = touchLeft + touchBounds.getWidth() + bubbleMarginPx;
                        int touchBottom = touchTop + touchBounds.getHeight() + bubbleMarginPx;
                        touchBounds.set(touchLeft, touchTop, touchRight, touchBottom);
                    }
                    touchDownTime = SystemClock.uptimeMillis();
                    if (FeatureFlags.DEBUG) {
                        MapContext.Logger.debug(logTag, "Found a pin at this location.");
                    }
                }
            }
            return wasHandled;

        }
        case MotionEvent.ACTION_MOVE: {
            // Moves while pressing the last dropped pin are always consumed, even outside
            // touchBounds.
            if (eventState == EVENT_STATE_WILL_MOVE && selectedPinId == lastDroppedPinId) {
                return true;
            }
            int touchX = (int)ev.getX();
            int touchY = (int)ev.getY();
            // During a drag the pin follows the finger directly, without the 60 px shift used at
            // drop.
            if (eventState == EVENT_STATE_MOVING) {
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, "Moving the pin.");
                }
                double[] bufCoords = new double[2];
                getProjection().viewToLatLon(touchX, touchY, bufCoords);
                setPinLatLon(draggedPinId, bufCoords);
                updateDragPinPosition(touchX, touchY);
                invalidate(this, getScreenRect());
                return true;
            }
            // In the bubble state, moves inside the bubble are consumed; a move outside falls
            // through and is not consumed.
            if (eventState == EVENT_STATE_IN_BUBBLE) {
                int pinId = getSelectedIndex();
                if (pinId != -1) {
                    PinOverlayItem bubble = getPlacemarkById(pinId);
                    if (bubble != null) {
                        Rectangle bubbleBounds = new Rectangle();
                        bubble.computeBubbleBounds(this, bubbleBounds);
                        if (bubbleBounds.isPointInRectangle(touchX, touchY)) {
                            draggedPinId = -1;
                            if (FeatureFlags.DEBUG) {
                                MapContext.Logger.debug(logTag, "handleMoveEvent() - Inside the bubble.");
                            }
                            eventState = EVENT_STATE_IN_BUBBLE;
                            return true;
                        }
                    }
                }
            } else {
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, "handleMoveEvent() - not in EVENT_STATE_MOVING");
                }
                long nowTime;
                // The elapsed time is only logged; the long press itself arrives through
                // handleLongPress.
                int elapsedTime = (int)((nowTime = SystemClock.uptimeMillis()) - touchDownTime);
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, (new StringBuffer()).append("handleMoveEvent() - elapsed time: ").append(Integer.toString(elapsedTime)).toString());
                    MapContext.Logger.debug(logTag, (new StringBuffer()).append("handleMoveEvent() - long press timeout: ").append(Integer.toString(longPressTimeout)).toString());
                }
                // While a press is pending, moves inside touchBounds are consumed; other moves are
                // passed on to other handlers.
                if (eventState == EVENT_STATE_WILL_MOVE && touchBounds.isPointInRectangle(touchX, touchY)) {
                    return true;
                }
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, "handleMoveEvent() - OUTSIDE THE BITMAP REGION");
                }
            }
            return false;

        }
        case MotionEvent.ACTION_UP: {
            return handleUp(ev);
        }
        // A cancel resets the gesture and reports it consumed only if one was in progress.
        case MotionEvent.ACTION_CANCEL: {
            boolean wasHandled = false;
            if (eventState > EVENT_STATE_IDLE) {
                wasHandled = true;
            }
            resetTouchState();
            return wasHandled;
        }
        default:
            return false;
        }
    }

    @Override
    public final boolean onTouch(TouchEventItem event) {
        return handleTouch(event);
    }

    /**
     * Consumes a double tap that lands on the selected pin's bubble.
     */
    @Override
    public final boolean onDoubleTap(MotionEvent e2) {
        int[] bufPoint = new int[2];
        bufPoint[0] = (int)e2.getX();
        bufPoint[1] = (int)e2.getY();
        if (hitTest(bufPoint[0], bufPoint[1])) {
            return true;
        }

        return false;
    }

    /**
     * With a pin press pending, asks the listener whether the pin may be dragged, and drop pins
     * may always move. With no pending press, the layer named NBI_PIN_LAYER drops a new pin at the
     * press point unless in traffic mode.
     */
    @Override
    public final boolean handleLongPress(MotionEvent ev) {
        boolean wasHandled = false;
        if (eventState == EVENT_STATE_WILL_MOVE) {
            PinOverlayItem pl = getPlacemarkById(selectedPinId);
            if (pl == null) {
                return false;
            }

            Pin pin = pl.getPin();
            if (pin == null) {
                return false;
            }

            // The listener is asked even for drop pins, whose drag is allowed whatever it answers.
            boolean userAllowed = getOwner().getPinEventListener().onPinDragRequest(selectedPinId);
            if (pin.isDropPin() || userAllowed) {
                draggedPinId = selectedPinId;
                wasHandled = true;
                eventState = EVENT_STATE_MOVING;
                // remember where the pin was so a refused drag can put it back
                originalPinCoords[0] = pl.getLatitude();
                originalPinCoords[1] = pl.getLongitude();
                double[] bufCoords = new double[2];
                getProjection().viewToLatLon((int)ev.getX(), (int)ev.getY(), bufCoords);
                // The pin jumps at once to the point under the finger.
                setPinLatLon(draggedPinId, bufCoords);
                updateDragPinPosition((int)ev.getX(), (int)ev.getY());
                invalidate(this, getScreenRect());
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, "onLongPress event occurred. Moving the pin!");
                }
            } else {
                // A refused drag ends the gesture, so later moves are no longer consumed.
                resetTouchState();
                if (FeatureFlags.DEBUG) {
                    MapContext.Logger.debug(logTag, "onLongPress event occurred. Movement is NOT ALLOWED on this pin.");
                }
            }
        } else
        if (!trafficMode && isPinLayer) {
            addPinAt((int)ev.getX(), (int)ev.getY(), false);
            wasHandled = true;
        }

        return wasHandled;
    }

    /**
     * Consumes the show-press signal while a gesture is in progress.
     */
    @Override
    public final boolean handleShowPress(MotionEvent ev) {
        boolean wasHandled = false;
        if (eventState > EVENT_STATE_IDLE) {
            wasHandled = true;
            // Logged regardless of FeatureFlags.DEBUG, unlike the other debug output.
            MapContext.Logger.debug(logTag, "onShowPress event occurred.");
        }
        return wasHandled;
    }

    /**
     * During a drag, shifts the pin by the scroll distance in screen pixels and moves the drag
     * image with it; returns false in every case, so scrolling is never reported as consumed.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (eventState == EVENT_STATE_MOVING) {
            PinOverlayItem pl = getPlacemarkById(selectedPinId);
            if (pl == null) {
                return false;
            }

            Pin pin = pl.getPin();
            if (pin == null) {
                return false;
            }

            int bufPoint[] = new int[2];
            getProjection().toViewPoint(pl.getLatitude(), pl.getLongitude(), bufPoint);
            // Android reports scroll distance as previous minus current position, so subtracting
            // moves the point along with the finger.
            bufPoint[0] -= distanceX;
            bufPoint[1] -= distanceY;
            double[] bufCoords = new double[2];
            getProjection().viewToLatLon(bufPoint[0], bufPoint[1], bufCoords);
            setPinLatLon(draggedPinId, bufCoords);
            updateDragPinPosition(bufPoint[0], bufPoint[1]);
            invalidate(this, getScreenRect());
        } else
        if (FeatureFlags.DEBUG) {
            MapContext.Logger.debug(logTag, "--------------------- SCROLL EVENT NOT HANDLED ---------------");
        }
        return false;
    }

    /**
     * True when the point lies in the selected pin's bubble; when computeBubbleBounds returns
     * false, only the upper three quarters count, so a bubble 80 px tall is tested as 60 px.
     */
    @Override
    protected final boolean hitTest(int pointX, int pointY) {
        int pinId = getSelectedIndex();
        if (pinId == -1) {
            return false;
        }

        PinOverlayItem pl = getPlacemarkById(pinId);
        if (pl != null) {
            Rectangle bubbleBounds = new Rectangle();
            if (!pl.computeBubbleBounds(this, bubbleBounds)) {
                bubbleBounds.setHeight((3 * bubbleBounds.getHeight()) / 4);
            }
            if (bubbleBounds.isPointInRectangle(pointX, pointY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A tap in the bubble reports the selected pin to the listener, or in traffic mode sends a
     * TrafficIncident built from the pin, which must then be a PlacePin; any other tap resets the
     * gesture.
     */
    @Override
    public final void onTap(int pointX, int pointY) {
        if (hitTest(pointX, pointY)) {
            int pinId = getSelectedIndex();
            draggedPinId = -1;
            if (FeatureFlags.DEBUG) {
                MapContext.Logger.debug(logTag, "onSingleTapConfirmed() - Click in bubble");
            }
            if (!trafficMode) {
                getOwner().getPinEventListener().onPinTouched(pinId, true);
            } else {
                PlacePin plcPin = (PlacePin)getPin(pinId);
                getOwner().getPinEventListener().notifyPinTrafficBubbleTouched(new TrafficIncident(plcPin.incident));
            }
        } else {
            resetTouchState();
        }
    }

    /**
     * A fling ends the touch, so it settles a drag like an up event, using the fling's final
     * event.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (FeatureFlags.DEBUG) {
            MapContext.Logger.debug(logTag, "onFling - handling up event.");
        }
        return handleUp(e2);
    }

    @Override
    public boolean isLayerVisible() {
        return isVisible();
    }

    /**
     * Acts only with a tile listener: drops all cached tile entries, then removes all pins unless
     * an edit lock is set.
     */
    public final void resetAutoPins() {
        if (listener != null) {
            getAutoPinCache().flushCache();
            removeAllPins();
        }
    }

}
