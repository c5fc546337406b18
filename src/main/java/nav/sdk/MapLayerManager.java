/*
 * Keeps an ordered registry of pin-drawing map layers and routes pin, location and input work
 * through it. The constructor loads the standard pin and bubble images, then registers a traffic
 * layer, a location layer and a main pin layer, in that order, both locally and with the owning
 * MapContext. Each POILayer is found through the pin layer it is bound to, and callers pass
 * allPinsLayer by identity to mean every pin layer at once. Most loops walk the registry in order,
 * skip the traffic and location layers by reference, and stop at the first layer that reports
 * success. Input events are offered to visible layers in the same order until one consumes them,
 * and the pinchInProgress flag suppresses taps and long presses during multi-touch gestures.
 */
package nav.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

/**
 * Every registry element is cast to PinOverlay or PinLayer, so only such layers may be registered.
 * The traffic and location layers are told apart only by reference comparison with their fields.
 */
public final class MapLayerManager extends LayerGroup {
    /**
     * Main pin layer created in the constructor and bound to defaultPOILayer. dropPin, the drag
     * methods and setPinLayerVisible act on it alone.
     */
    private PinLayer pinLayer;
    /**
     * Registered first and hidden at first. Most loops skip it, so its pins are not reached by
     * index lookups, selection by index or bulk pin edits.
     */
    private PinLayer trafficIncidentsLayer;
    /**
     * Holds the current location and heading. Loops that cast elements to PinLayer skip it.
     */
    private CompassLayer locationLayer;
    /**
     * The id counters only increase, so a removed layer's id and name are never reused. Each layer
     * type gets its own range, so names stay distinct.
     */
    private int poiLayerCounter = 0;
    private int customPinLayerCounter = 0;
    private int poiTileLayerCounter = 0;
    /**
     * Bound to the main pin layer in the constructor, so getPinLayer(defaultPOILayer) returns
     * pinLayer.
     */
    private POILayer defaultPOILayer;
    /**
     * Never bound to a pin layer, so getPinLayer never finds it. Methods compare against it by
     * identity and then act on all registered layers.
     */
    private POILayer allPinsLayer;
    /**
     * The array position is the pinType that getStandardPinImage takes: 0 is the start flag and 11
     * is the empty pin.
     */
    private String[] standardPinFileNames = { "start_flag.png", "destination_flag.png", "pin_red.png", "pin_blue.png",
            "pin_green.png", "pin_premium.png", "pin_yellow.png", "pin_drag.png",
            "traffic_minor.png", "traffic_major.png", "traffic_severe.png", "empty_pin.png" };
    /**
     * Parallel to standardPinFileNames and filled in the constructor. setStandardPinImage may
     * replace slots 0 to 6.
     */
    private PinImage standardPinImages[];

    /**
     * The array position is the type index that getBubbleImage takes, from 0 to 4.
     */
    private String[] bubbleFileNames = { "bubble_left.png", "bubble_strip.png", "bubble_right.png", "bubble_point.png",
            "map_bubble_arrow.png" };
    /**
     * Static, so every instance's constructor overwrites it, and the static getBubbleImage reads
     * whichever set was built last.
     */
    private static PinImage[] bubbleImages;

    /**
     * Images are loaded before any layer exists. The addElement order then fixes the iteration
     * order used everywhere: traffic, location, main pin, and then POI layers in creation order.
     * getOwner() must be a MapContext, because every layer is also registered through that cast.
     */
    protected MapLayerManager(NBIContext ctx, String language, TileLayer listener, MapSettings mapSettings) {
        super(ctx, language, listener, mapSettings);

        MapContext.MapElement nextLayer;

        // Every standard and bubble bitmap comes from this cache, and its sizes set the pin
        // hotspots.
        ResourceCache cache = getResourceCache();

        // Default pin images
        {
            // The size 12 matches the file name count and the bound checked in
            // getStandardPinImage.
            standardPinImages = new PinImage[12];
            for (int i = 0; i < standardPinImages.length; ++i) {
                Bitmap bitmap = cache.getBitmap(standardPinFileNames[i]);
                PinImage pinImage = new PinImage();
                pinImage.setImage(bitmap);
                // The image is stored before its tip is set, but the array keeps the same object,
                // so the later setTipX and setTipY calls still apply. Flags anchor 4 px from the
                // left edge; the other images anchor at their centre, so a width of 25 gives 12
                // through integer division.
                standardPinImages[i] = pinImage;
                // Hardcoded hotspot
                if (standardPinFileNames[i].equals("start_flag.png")
                        || standardPinFileNames[i].equals("destination_flag.png")) {
                    // Next to the pole of the flag
                    pinImage.setTipX(4);
                } else {
                    // Middle
                    pinImage.setTipX(bitmap.getWidth() / 2);

                }
                // Traffic icons anchor two thirds of the way down: a height of 30 gives (30 << 1)
                // / 3 = 20. Every other image anchors at its bottom edge.
                if (standardPinFileNames[i].equals("traffic_minor.png")
                        || standardPinFileNames[i].equals("traffic_major.png")
                        || standardPinFileNames[i].equals("traffic_severe.png"))
                    pinImage.setTipY((bitmap.getHeight() << 1) / 3); // Height * 2 / 3
                else
                    pinImage.setTipY(bitmap.getHeight());

            }
        }

        // Default Bubble images
        {
            // Bubble pieces have their tip at the top-left corner (0, 0).
            bubbleImages = new PinImage[5];
            for (int i = 0; i < bubbleImages.length; ++i) {
                Bitmap bitmap = cache.getBitmap(bubbleFileNames[i]);
                PinImage pinImage = new PinImage();
                pinImage.setImage(bitmap);
                bubbleImages[i] = pinImage;
                pinImage.setTipX(0);
                pinImage.setTipY(0);

            }
        }

        // Must run before any layer is added, because every later addElement and lookup uses this
        // registry.
        layers = new ElementRegistry();
        {
            // Only this layer gets mapSettings.copy(); the location and main pin layers below
            // receive mapSettings itself.
            TrafficOverlay trafficOverlay = new TrafficOverlay(ctx, "NBI_TRAFFIC_INCIDENT_LAYER", this,
                    (MapSettings) mapSettings.copy());
            trafficOverlay.setLayerId(12000);
            // Stays hidden until setTrafficIncidentsVisible(true) is called.
            trafficOverlay.setVisible(false);
            nextLayer = trafficOverlay;
            layers.addElement(nextLayer);
            ((MapContext) getOwner()).addLayer(nextLayer);
            // The cast requires TrafficOverlay to be a PinLayer, otherwise construction throws
            // ClassCastException.
            trafficIncidentsLayer = (PinLayer) nextLayer;

            // Added second, so it sits between the traffic and main pin layers in every loop.
            nextLayer = MapContext.LayerFactory.createLocationLayer(ctx, "LOCATION_LAYER_NAME", this, mapSettings);
            layers.addElement(nextLayer);
            ((MapContext) getOwner()).addLayer(nextLayer);
            // The cast fails at construction if the factory returns something other than a
            // CompassLayer.
            locationLayer = (CompassLayer) nextLayer;

            // Added third. POI layers added later follow it in the registry.
            nextLayer = MapContext.LayerFactory.createPinLayer(ctx, "NBI_PIN_LAYER", this, mapSettings);
            layers.addElement(nextLayer);
            ((MapContext) getOwner()).addLayer(nextLayer);
            pinLayer = (PinLayer) nextLayer;

            // This binding is what getPinLayer matches on for the default layer.
            defaultPOILayer = new POILayer();
            pinLayer.setPOILayer(defaultPOILayer);

        }

        // The POI layer that contains all pins across all POI layers
        allPinsLayer = new POILayer();
    }

    //
    // /////////////////////////////////////////////
    //
    // POI layers
    //
    // /////////////////////////////////////////////
    //

    public final POILayer addPOILayer(String scheme, BoundingBox poiBbox, int minREZ, int maxREZ, int layerType,
            int poiShare, MapView.POIExtractionCallbackListener extract, MapView.UserParameterCallbackListener userdata,
            Object userId) {
        {
            // Create a POI layer (also registered at pin layer)
            POILayer retVal = addPOILayer(layerType);
            // retVal has just been bound to a new pin layer, so this lookup finds that layer. For
            // a layerType other than 4 or 5, retVal is null and so is the lookup.
            PinLayer pinLayer = getPinLayer(retVal);

            // -1 and -2 select the default zoom range
            if (minREZ == -1)
                minREZ = MapTileSettings.getInstance().getMinZoom();
            // The minimum uses -1 as its default marker and the maximum uses -2.
            if (maxREZ == -2)
                maxREZ = MapTileSettings.getInstance().getMaxZoom();
            // Only this overload sets an edit lock, so only these layers are cleared by
            // refreshPinLayers.
            pinLayer.setEditLock(new TileLayer2("auto_pin", scheme, "", "", "", true, minREZ, maxREZ, 0, "", "", 256));

            pinLayer.setBounds(poiBbox);
            pinLayer.setUserData(userId);
            pinLayer.setPOIExtractionListener(extract);
            pinLayer.setUserParameterListener(userdata);

            // Add a tiled pin layer as a listener for the pin layer (async query)
            int layerID = 5100 + poiTileLayerCounter++;
            // The first call yields id 5100 and the name "POI_TILE_LAYER5100", and the second
            // yields 5101.
            String tileLayerName = "POI_TILE_LAYER" + (layerID);
            // The owner is cast to TileLayer here and to MapContext elsewhere, so it must be both.
            PoiTileLayer customPinTileLayer = new PoiTileLayer(getNbiContext(), tileLayerName,
                    (TileLayer) getOwner(), (MapSettings) getMapSettings().copy());
            customPinTileLayer.setLayerId(layerID);
            customPinTileLayer.setVisible(true);
            customPinTileLayer.setApiKey("png");
            customPinTileLayer.setLanguage("192");
            // Uses the same "auto_pin" tile type string as the edit lock set above.
            customPinTileLayer.setTileType("auto_pin");
            customPinTileLayer.setPinStorage(false);
            customPinTileLayer.setDrawEnabled(true);
            ((MapContext) getOwner()).addTileLayer(customPinTileLayer);
            ((MapContext) getOwner()).addLayer(customPinTileLayer);
            // The tile layer and the pin layer share retVal. The listener link is what
            // removePOILayer follows to tear the tile layer down.
            customPinTileLayer.setPOILayer(retVal);
            pinLayer.setListener(customPinTileLayer);

            // The value is in seconds with a floor of 15: poiShare 5 becomes 15 and gives 15000
            // ms, while 60 gives 60000 ms.
            if (poiShare < 15)
                poiShare = 15;

            customPinTileLayer.setRefreshInterval(poiShare * 1000);
            // The new layer is shown at once; the single-argument overload leaves visibility as
            // the factory set it.
            setChildVisible(pinLayer, true);

            return retVal;
        }
    }

    /**
     * Creates a pin layer, registers it locally and with the owner, and returns a new POILayer
     * bound to it. Any other layerType returns null before any counter is touched.
     */
    public final POILayer addPOILayer(int layerType) {
        PinLayer pinLayer;

        int layerID;
        String pinLayerName;

        // 5: custom pin layer, 4: POI layer
        if (layerType == 5) {
            // The first custom pin layer gets id 13000 and the name "NBI_CUSTOM_PIN_LAYER13000".
            // POI layers start at 10000.
            layerID = 13000 + customPinLayerCounter++;
            pinLayerName = "NBI_CUSTOM_PIN_LAYER" + layerID;
        } else if (layerType == 4) {
            layerID = 10000 + poiLayerCounter++;
            pinLayerName = "NBI_CUSTOM_POI_LAYER" + layerID;
        } else {
            return null;
        }

        // Create a pin layer
        pinLayer = MapContext.LayerFactory.createPinLayer(getNbiContext(), pinLayerName, this,
                (MapSettings) getMapSettings(), layerID);
        // Appended last, so it is searched and drawn after every layer created before it.
        layers.addElement(pinLayer);
        ((MapContext) getOwner()).addLayer(pinLayer);

        // Create a POI layer
        POILayer retVal = new POILayer();
        // getPinLayer finds this layer again only through this binding.
        pinLayer.setPOILayer(retVal);

        return retVal;
    }

    /**
     * Returns false when the POILayer has no pin layer or that layer is no longer registered under
     * its name, so a second removal of the same layer returns false.
     */
    public final boolean removePOILayer(POILayer poiLayer) {
        PinLayer pinLayer = getPinLayer(poiLayer);
        if (pinLayer == null)
            return false;

        MapContext.MapElement element = layers.findElement(pinLayer.getName());
        if (element == null)
            return false;

        // Delete all pins for this layer, then delete the layer
        pinLayer.removeAllPins();
        // Removed from both the local registry and the owner, mirroring how it was added.
        layers.removeElement(pinLayer);
        ((MapContext) getOwner()).removeLayer(pinLayer);

        // Delete the POI tile layer
        PoiTileLayer poiTileLayer = pinLayer.getListener();
        // Only layers made by the full addPOILayer overload have a listener tile layer.
        if (poiTileLayer != null) {
            ((MapContext) getOwner()).removeTileLayer(poiTileLayer);
            ((MapContext) getOwner()).removeLayer(poiTileLayer);
        }

        // Called only on the success path, after every removal.
        updateLayers(false, false);
        return true;
    }

    public final POILayer getDefaultPOILayer() {
        return defaultPOILayer;
    }

    /**
     * Linear search by identity in registry order, returning the first match. Returns null for
     * null, for allPinsLayer and for unbound layers. Only the location layer is skipped, so every
     * other element must cast to PinLayer.
     */
    public final PinLayer getPinLayer(POILayer poiLayer) {
        if (poiLayer == null)
            return null;
        Vector<MapContext.MapElement> visibleElems;

        // Find the pin layer corresponding to poiLayer
        visibleElems = layers.getElements();
        for (int i = 0; i < visibleElems.size(); ++i) {
            MapContext.MapElement element = visibleElems.elementAt(i);
            if (element == locationLayer)
                continue;
            PinLayer pinLayer = (PinLayer) element;
            if (pinLayer.getPOILayer() == poiLayer)
                return pinLayer;
        }
        return null;
    }

    //
    // /////////////////////////////////////////////
    //
    // Main pin layer
    //
    // /////////////////////////////////////////////
    //

    public final void setPinLayerVisible(boolean visible) {
        // Visibility goes through setChildVisible, the same call used for the traffic and POI
        // layers.
        setChildVisible(pinLayer, visible);
    }

    //
    // /////////////////////////////////////////////
    //
    // Traffic incidents layer
    //
    // /////////////////////////////////////////////
    //

    public final void setTrafficIncidentsVisible(boolean visible) {
        setChildVisible(trafficIncidentsLayer, visible);
    }

    public final boolean isTrafficIncidentsLayerVisible() {
        // Reads the layer's own flag, which starts false from the constructor.
        return trafficIncidentsLayer.isVisible();
    }

    //
    // /////////////////////////////////////////////
    //
    // Bubble type icons
    //
    // /////////////////////////////////////////////
    //

    public static PinImage getBubbleImage(int type) {
        // Types outside 0 to 4 return null; an in-range type reads the static array.
        if (type < 0 || type >= 5)
            return null;
        return bubbleImages[type];
    }

    //
    // /////////////////////////////////////////////
    //
    // Pin layer icons
    //
    // /////////////////////////////////////////////
    //

    public final PinImage getStandardPinImage(int pinType) {
        // Zero-based, so the valid range is 0 to 11; anything else returns null.
        if (pinType < 0 || pinType >= 12)
            return null;
        return standardPinImages[pinType];
    }

    /**
     * Every registered layer is drawn in registry order, with no visibility filter here. Each
     * later layer is drawn on the canvas after the earlier ones, so POI layers paint over the
     * main, location and traffic layers.
     */
    public final void draw(Canvas cvs, Rectangle viewRect, boolean async) {
        // The local name shadows the field, so the field is reached through this.layers.
        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size(); ++i) {
            PinOverlay pinLayer = (PinOverlay) layers.elementAt(i);
            pinLayer.draw(cvs, viewRect, async);
        }
    }

    /**
     * Clears state and pins only on layers that have an edit lock, which are those made by the
     * full addPOILayer. The main pin layer keeps its pins.
     */
    public final void refreshPinLayers() {
        Vector<MapContext.MapElement> layers = this.layers.getElements();

        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;
            if (element == locationLayer)
                continue;
            PinLayer pinLayer = (PinLayer) element;
            if (pinLayer.getEditLock() != null) {
                pinLayer.clearState();
                pinLayer.clearPins();
            }
        }
    }

    /**
     * Delegates to the owner MapContext and returns its result.
     */
    public final boolean zoomToBounds(Coordinates topLeft, Coordinates btmRight, Rectangle rect, boolean fullZoomOut,
            int maxZoom, boolean animate) {
        MapContext mapContext = (MapContext) getOwner();
        return mapContext.zoomToBounds(topLeft, btmRight, rect, false, maxZoom, animate);
    }

    public final Coordinates mapGetLocation() {
        // Returns whatever the location layer last received from moveToLocation.
        return (locationLayer.getLocation());
    }

    /**
     * Always returns true. A redraw is requested only when the visibility actually changes.
     */
    public final boolean mapShowLocation(boolean bShow) {
        boolean bCurrent = locationLayer.isVisible();

        if (bCurrent != bShow) {
            locationLayer.setVisible(bShow);

            requestUpdate(false);
        }

        return true;
    }

    /**
     * Updates the location layer first, then chooses one mode: bestFit fits the accuracy area,
     * center recentres the map, and otherwise it only redraws. Always returns true.
     */
    private boolean moveToLocation(Coordinates coord, int accuracy, boolean center, boolean bestFit,
            boolean animateMove, boolean updateIfMoved) {
        // Read before setLocation overwrites it, so the last branch can tell whether the position
        // moved.
        Coordinates original = locationLayer.getLocation();
        locationLayer.setLocation(coord, accuracy);

        // The projection and current zoom are used only by the bestFit branch.
        MapProjection mapProjection = getProjection();
        int[] zoomLevel = new int[1];
        int current = getZoomLevel();
        if (bestFit) {
            // Fit around location
            if (accuracy >= 0) {
                // getBoundsAround gives two opposite corners of the area around the location. With
                // a negative accuracy, bestFit neither moves nor redraws the map.
                Coordinates[] circle = locationLayer.getBoundsAround(accuracy);
                // One-element arrays are the point list that fitZoom keeps in view. zoomLevel is
                // read back after the call.
                double[] lats = new double[1], lons = new double[1];
                lats[0] = coord.getLatitude();
                lons[0] = coord.getLongitude();
                mapProjection.fitZoom(0, 0, circle[0].getLatitude(), circle[0].getLongitude(), circle[1].getLatitude(),
                        circle[1].getLongitude(), lats, lons, zoomLevel);

                // Avoid zooming excessively close on the location
                int zMax = ((MapContext) getOwner()).getAllowedZoom(15);
                // The zoom changes only when the map is not yet zoomed in to zMax, or when the
                // fitted zoom is further out than zMax. Otherwise the map only pans,
                // keeping a closer zoom already in use. Example with zMax 15: current 17 and
                // fitted 16 pans only; current 17 and fitted 12 zooms out to 12; current 10 and
                // fitted 18 is clamped to 15.
                if (current < zMax || zoomLevel[0] < zMax) {
                    if (zoomLevel[0] > zMax)
                        zoomLevel[0] = zMax;

                    ((MapContext) getOwner()).panAndZoomTo(coord.getLatitude(), coord.getLongitude(), zoomLevel[0],
                            animateMove, updateIfMoved);
                } else {
                    ((MapContext) getOwner()).panTo(coord.getLatitude(), coord.getLongitude(), animateMove,
                            updateIfMoved, false);
                }
            }

        } else if (center) {
            // Center at location
            centerMap(coord.getLatitude(), coord.getLongitude(), animateMove, updateIfMoved);

        } else {
            // Only redraw if the location has changed
            if (!coord.equal(original)) {
                // Without center or bestFit, an unchanged position causes no redraw.
                requestUpdate(false);
            }
        }

        return true;
    }

    /**
     * Manual positions switch compass mode off before moving.
     */
    public final boolean setLocation(Coordinates coord, int accuracy, boolean center, boolean bestFit,
            boolean animateMove, boolean updateIfMoved) {
        locationLayer.setCompassActive(false);
        return moveToLocation(coord, accuracy, center, bestFit, animateMove, updateIfMoved);
    }

    /**
     * Compass mode follows isMapCentered. The heading is applied before the move, so the redraw
     * shows both changes together.
     */
    public final boolean updateFromLocation(Location location, boolean isMapCentered, boolean center,
            boolean bestFit, boolean animateMove, boolean updateIfMoved) {
        if (isMapCentered) {
            this.locationLayer.setCompassActive(true);
        } else
            this.locationLayer.setCompassActive(false);

        // Bit 8 marks a valid heading
        if ((location.getValid() & 8) != 0)
            this.locationLayer.setHeading(location.getHeading());
        else
            this.locationLayer.setHeading(-1.0);
        // The location's accuracy drives the bestFit zoom in moveToLocation.
        return moveToLocation(new Coordinates(location.getLatitude(), location.getLongitude()),
                location.getAccuracy(), center, bestFit, animateMove, updateIfMoved);
    }

    //
    // /////////////////////////////////////////////
    //
    // Pin management
    //
    // /////////////////////////////////////////////
    //

    public final void cancelPinDrag() {
        // Acts on the main pin layer only.
        pinLayer.cancelPinDrag();
    }

    public final void setPinDuringDrag(Pin pin) {
        pinLayer.setPinDuringDrag(pin);
    }

    public final int dropPin(int pinType, int selectedPinIndex) {
        // Always places the pin in the main pin layer; the third argument is fixed to true.
        return pinLayer.addPinAt(pinType, selectedPinIndex, true);
    }

    /**
     * Returns -1 for allPinsLayer or for a POILayer with no pin layer; otherwise returns the pin
     * layer's result. The pin is tagged with its POILayer after insertion.
     */
    public final int addPin(POILayer poiLayer, Pin pin, boolean front, boolean hasFocus) {
        if (poiLayer == allPinsLayer)
            return -1; // Not allowed to add directly to the layer of all pins

        int retVal;
        PinLayer pinLayer = getPinLayer(poiLayer);
        if (pinLayer == null)
            return -1;
        retVal = pinLayer.addPin(pin, front, hasFocus, true);
        pin.setPOILayer(poiLayer);
        return retVal;
    }

    /**
     * For allPinsLayer the search runs across layers. A start of -1 takes the first visible layer
     * that yields a result. Otherwise layers before the owner of startIndex are skipped, the owner
     * is searched from startIndex, and the layers after it are searched from -1. If the owning
     * layer is hidden, the loop never reaches it and returns -1.
     */
    public final int getPrevPin(POILayer poiLayer, int startIndex) {
        if (poiLayer == allPinsLayer) {
            int retVal = -1;
            PinOverlay startLayer = null;
            boolean searchFromStart = false;

            if (startIndex == -1) {
                searchFromStart = true; // Start at the beginning of the first layer
            } else {
                // Get layer containing start index
                startLayer = findLayerContainingPin(startIndex);

                // Check that start index is found
                if (startLayer == null)
                    return -1;
            }

            // Uses getVisibleElements and also checks each element's own visibility flag.
            Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
            for (int i = 0; i < layers.size(); ++i) {
                MapContext.MapElement element = layers.elementAt(i);
                if (element == trafficIncidentsLayer)
                    continue;
                if (element == locationLayer)
                    continue;
                if (!element.isLayerVisible())
                    continue;

                if (searchFromStart) {
                    // Searching from -1 starts at the beginning of that layer.
                    retVal = ((PinOverlay) element).getPrevPin(-1);
                    if (retVal != -1)
                        return retVal;
                }
                if (element == startLayer) {
                    retVal = ((PinOverlay) element).getPrevPin(startIndex);
                    if (retVal != -1)
                        return retVal;
                    searchFromStart = true; // Continue with the following layers
                }
            }

            return -1;
        }

        // Forward command to relevant pin layer
        PinLayer pinLayer = getPinLayer(poiLayer);
        if (pinLayer == null)
            return -1;
        return pinLayer.getPrevPin(startIndex);
    }

    /**
     * Same walk as getPrevPin but forward. The list comes from getElements, with hidden layers
     * filtered by isLayerVisible.
     */
    public final int getNextPin(POILayer poiLayer, int startIndex) {
        if (poiLayer == allPinsLayer) {
            int retVal = -1;
            PinOverlay startLayer = null;
            boolean searchFromStart = false;

            if (startIndex == -1) {
                searchFromStart = true; // Start at the beginning of the first layer
            } else {
                // Get layer containing start index
                startLayer = findLayerContainingPin(startIndex);

                // Check that start index is found
                if (startLayer == null)
                    return -1;
            }

            Vector<MapContext.MapElement> layers = this.layers.getElements();
            for (int i = 0; i < layers.size(); ++i) {
                MapContext.MapElement element = layers.elementAt(i);
                if (element == trafficIncidentsLayer)
                    continue;
                if (element == locationLayer)
                    continue;
                if (!element.isLayerVisible())
                    continue;

                if (searchFromStart) {
                    // Searching from -1 starts at the beginning of that layer.
                    retVal = ((PinOverlay) element).getNextPin(-1);
                    if (retVal != -1)
                        return retVal;
                }
                if (element == startLayer) {
                    retVal = ((PinOverlay) element).getNextPin(startIndex);
                    if (retVal != -1)
                        return retVal;
                    searchFromStart = true; // Continue with the following layers
                }
            }

            return -1;
        }

        // Forward command to relevant pin layer
        PinLayer pinLayer = getPinLayer(poiLayer);
        if (pinLayer == null)
            return -1;
        return pinLayer.getNextPin(startIndex);
    }

    /**
     * For allPinsLayer, sums every layer except traffic and location, hidden layers included. An
     * unknown POILayer counts as 0.
     */
    public final int getPinCount(POILayer poiLayer) {
        if (poiLayer == allPinsLayer) {
            int retVal = 0;

            Vector<MapContext.MapElement> layers = this.layers.getElements();
            for (int i = 0; i < layers.size(); ++i) {
                MapContext.MapElement element = layers.elementAt(i);
                if (element == trafficIncidentsLayer)
                    continue;
                if (element == locationLayer)
                    continue;

                retVal += ((PinOverlay) element).getPinCount();
            }

            return retVal;
        }

        PinLayer pinLayer = getPinLayer(poiLayer);
        if (pinLayer == null)
            return 0;
        return pinLayer.getPinCount();
    }

    /**
     * For allPinsLayer, clears every layer except traffic. The location layer is not skipped here,
     * so it receives removeAllPins as a PinOverlay.
     */
    public final void removeAllPins(POILayer poiLayer) {
        if (poiLayer == allPinsLayer) {
            // Remove all pins from all layers
            Vector<MapContext.MapElement> layers = this.layers.getElements();
            for (int i = 0; i < layers.size(); ++i) {

                MapContext.MapElement element = layers.elementAt(i);
                if (element == trafficIncidentsLayer)
                    continue;

                ((PinOverlay) element).removeAllPins();
            }
            return;
        }

        // Forward command to relevant pin layer
        PinLayer pinLayer = getPinLayer(poiLayer);
        if (pinLayer == null)
            return;
        pinLayer.removeAllPins();
    }

    /**
     * Fits the pins of one layer, or of all visible pin layers, into the view. Returns false when
     * no layer adds any bounds. The zoom cap is 15 without a view rect and 19 with one.
     */
    public final boolean zoomToLayer(POILayer poiLayer, Rectangle rect, boolean animate) {
        if (poiLayer == allPinsLayer) {
            // The box starts inverted, with top-left at (180, 180) and bottom-right at (-180,
            // -180), for expandBounds to widen.
            Coordinates topLeft = new Coordinates(180.0, 180.0);
            Coordinates btmRight = new Coordinates(-180.0, -180.0);
            boolean bounds = false;

            // Expand bounds to cover all layers
            Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();

            for (int i = 0; i < layers.size(); ++i) {
                MapContext.MapElement elem = layers.elementAt(i);
                if (elem == trafficIncidentsLayer)
                    continue;
                if (elem == locationLayer)
                    continue;

                if (!elem.isLayerVisible())
                    continue;

                PinLayer pinLayer = (PinLayer) elem;
                // The OR keeps true once any layer has contributed bounds.
                bounds |= pinLayer.expandBounds(topLeft, btmRight, rect == null);
            }

            // Check if we have anything to fit to view rect
            if (!bounds)
                return false;

            // Schedule redraw and zoom the bounding rect onto the view rect
            pinLayer.scheduleRedraw();

            // The zoom cap is 15 when rect is null and 19 otherwise, the same choice as maxZoom in
            // the single-layer path.
            zoomToBounds(topLeft, btmRight, rect, false, rect == null ? 15 : 19, animate);

            return true;
        }

        // Find the pin layer corresponding to poiLayer
        PinLayer pinLayer = getPinLayer(poiLayer);

        if (pinLayer == null)
            return false;

        Coordinates topLeft = new Coordinates(180.0, 180.0);
        Coordinates btmRight = new Coordinates(-180.0, -180.0);
        // A layer with nothing to expand returns false and the map does not move.
        if (!pinLayer.expandBounds(topLeft, btmRight, rect == null))
            return false;

        pinLayer.scheduleRedraw();
        int maxZoom = rect == null ? 15 : 19;
        ((MapLayerManager) pinLayer.getOwner()).zoomToBounds(topLeft, btmRight, rect, false, maxZoom, animate);
        return true;
    }

    /**
     * Clears state on every registered layer, traffic and location included, with no visibility
     * filter.
     */
    public final void clearPinFocus() {
        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            PinOverlay pinLayer = (PinOverlay) element;
            pinLayer.clearState();
        }
    }

    /**
     * Offers the pin to each non-traffic layer in order and stops at the first layer whose
     * insertPin returns true.
     */
    public final boolean addPinToAnyLayer(int screenX, Pin pin, boolean selected, boolean front) {
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;

            PinOverlay pinLayer = (PinOverlay) element;
            retVal |= pinLayer.insertPin(screenX, pin, selected, front);
        }

        return retVal;
    }

    /**
     * An index is resolved by asking each non-traffic layer in turn, so the first layer that
     * returns a pin owns it. Pins in the traffic layer are never found this way.
     */
    private PinOverlay findLayerContainingPin(int pinIndex) {
        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;
            PinOverlay pinLayer = (PinOverlay) element;

            Pin pin = pinLayer.getPin(pinIndex);
            if (pin != null)
                return ((PinOverlay) element);
        }

        return null;
    }

    /**
     * Returns null when no non-traffic layer claims the index.
     */
    public final Pin getPin(int pinIndex) {
        PinOverlay pinLayer = findLayerContainingPin(pinIndex);
        if (pinLayer == null)
            return null;
        return pinLayer.getPin(pinIndex);
    }

    /**
     * Stops at the first PinLayer that reports success and returns false if none does.
     */
    public final boolean setPinImage(int pinIndex, PinImage image) {
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;
            if (element == locationLayer)
                continue;

            PinLayer pinLayer = (PinLayer) element;
            retVal = pinLayer.setPinImage(pinIndex, image);
        }

        return retVal;
    }

    public final boolean setStandardPinImage(int pinType, PinImage image) {
        // This index is 1-based, unlike getStandardPinImage. pinType 1 to 7 maps to slots 0 to 6,
        // start flag through yellow pin. Example: pinType 3 replaces slot 2, "pin_red.png". The
        // drag pin, traffic slots and the empty pin cannot be replaced here.
        if (pinType <= 0 || pinType > 7)
            return false;

        // The stored slot is pinType - 1.
        standardPinImages[pinType - 1] = image;

        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;
            if (element == locationLayer)
                continue;

            PinLayer pinLayer = (PinLayer) element;
            // Each layer is passed the 1-based pinType, not the slot index.
            pinLayer.setStandardPinImage(pinType, image);
        }

        return true;
    }

    /**
     * Stops at the first non-traffic layer that selects a pin.
     */
    public final boolean selectPinAt(int screenX, boolean expandBubble) {
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;

            PinOverlay pinLayer = (PinOverlay) element;
            retVal = pinLayer.selectPinAt(screenX, expandBubble);
        }

        return retVal;
    }

    /**
     * Same first-success walk as selectPinAt, matching by pin object.
     */
    public final boolean selectPin(Pin pin, boolean expandBubble) {
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;

            PinOverlay pinLayer = (PinOverlay) element;
            retVal = pinLayer.selectPin(pin, expandBubble);
        }

        return retVal;
    }

    /**
     * Searches every layer, traffic and hidden ones included, and returns the first that has a
     * selection.
     */
    private PinOverlay findLayerWithSelectedPin() {
        Vector<MapContext.MapElement> layers = this.layers.getElements();

        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            PinOverlay pinLayer = (PinOverlay) element;

            Pin pin = pinLayer.getSelectedPin();
            if (pin != null)
                return pinLayer;
        }

        return null;
    }

    /**
     * Returns null when no layer has a selected pin.
     */
    public final Pin getSelectedPin() {
        PinOverlay pinLayer = findLayerWithSelectedPin();
        if (pinLayer == null)
            return null;
        return pinLayer.getSelectedPin();
    }

    /**
     * Unlike findLayerWithSelectedPin, this skips the traffic layer and hidden layers. It returns
     * -1 when none of the rest has a selection.
     */
    public final int getSelectedPinIndex() {
        Vector<MapContext.MapElement> layers = this.layers.getElements();

        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;
            if (!element.isLayerVisible())
                continue;
            int retVal = ((PinOverlay) element).getSelectedIndex();
            if (retVal != -1)
                return retVal;
        }

        return -1;
    }

    /**
     * Stops after the first non-traffic layer whose removePin2 returns true.
     */
    public final void removePin(int pinIndex) {
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;

            PinOverlay pinLayer = (PinOverlay) element;
            retVal = pinLayer.removePin2(pinIndex);
        }
    }

    /**
     * Only visible PinLayers are tried. A result of -1 from a layer counts as a refusal, and the
     * next layer is tried.
     */
    public final boolean addPinAt(int x, int y, boolean center) {
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;
            if (element == locationLayer)
                continue;

            if (!element.isLayerVisible())
                continue;

            PinLayer pinLayer = (PinLayer) element;
            retVal = pinLayer.addPinAt(x, y, center) != -1;
        }

        return retVal;
    }

    /**
     * Shows or hides every layer except traffic and location, and always returns true.
     */
    public final boolean setAllPinLayersEnabled(boolean enable) {
        Vector<MapContext.MapElement> layers = this.layers.getElements();
        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element == trafficIncidentsLayer)
                continue;
            if (element == locationLayer)
                continue;

            setChildVisible(element, enable);
        }

        return true;
    }

    /**
     * Forward to sub interaction listeners. Sub listeners may consume the event.
     */
    @Override
    public final boolean onKeyPressed(KeyEventWrapper keyEvent) {
        boolean retVal = false;

        // Registry order gives the earlier layers the first chance to consume the event.
        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onKeyPressed(keyEvent);
        }

        return retVal;
    }

    /**
     * Forward to sub interaction listeners. Sub listeners may consume the event.
     */
    @Override
    public final boolean onKeyReleased(KeyEventWrapper keyEvent) {
        // Same first-consumer walk as onKeyPressed.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onKeyReleased(keyEvent);
        }

        return retVal;
    }

    /**
     * Forward to sub interaction listeners. Sub listeners may consume the event.
     */
    @Override
    public final boolean onTouchInput(TouchInputEvent touchEvent) {
        // Same first-consumer walk over visible layers.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onTouchInput(touchEvent);
        }

        return retVal;
    }

    @Override
    public final boolean onPinch(ResultEvent resultEvent) {
        // Set before forwarding, so handleLongPress and onSingleTapConfirmed ignore input until
        // onTouch sees the next ACTION_DOWN.
        pinchInProgress = true;

        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onPinch(resultEvent);
        }

        return retVal;
    }

    @Override
    public final boolean onTouch(TouchEventItem touchEvent) {
        // ACTION_DOWN resets the flag to false. Any other action keeps it true, or sets it when
        // more than one pointer is down. For example, a two-finger move sets it, the final
        // single-finger ACTION_UP keeps it, and the next ACTION_DOWN clears it.
        pinchInProgress = // Treat clicks as pinches while waiting for pinch to finish
                touchEvent.getEvent().getAction() != MotionEvent.ACTION_DOWN && (pinchInProgress || touchEvent.getEvent().getPointerCount() > 1);

        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onTouch(touchEvent);
        }

        return retVal;
    }

    /**
     * Forward to sub interaction listeners. Sub listeners may consume the event.
     */
    @Override
    public final boolean onKeyInput(KeyInputEvent keyInputEvent) {
        // Same first-consumer walk over visible layers.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onKeyInput(keyInputEvent);
        }

        return retVal;
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Same first-consumer walk, with both motion events and the velocities passed on
        // unchanged.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onFling(event1, event2, velocityX, velocityY);
        }

        return retVal;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Same first-consumer walk over visible layers.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onDown(event);
        }

        return retVal;
    }

    @Override
    public final boolean handleLongPress(MotionEvent event) {
        // Returns false before any layer sees the event.
        if (pinchInProgress)
            return false; // while pinch - treat this as continuous pinch

        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.handleLongPress(event);
        }

        return retVal;
    }

    @Override
    public final boolean handleShowPress(MotionEvent event) {
        // Same first-consumer walk over visible layers.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.handleShowPress(event);
        }

        return retVal;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        // Taps arriving during or right after a pinch are dropped without reaching any layer.
        if (pinchInProgress)
            return false; // while pinch - treat this as continuous pinch

        // Find the first layer with a pin under the cursor
        boolean hitPin = false;
        // Holds a pin index, or -1 when nothing was found under the tap.
        int searchIndex = 0;
        Vector<MapContext.MapElement> layers;
        // Event coordinates are truncated to whole pixels for the hit tests.
        int screenX = (int) event.getX();
        int screenY = (int) event.getY();

        layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size(); ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            // This pass only detects whether any visible layer has a pin under the tap.
            if (element.isLayerVisible() && ((PinOverlay) element).hitTest(screenX, screenY)) {
                hitPin = true;
                break;
            }
        }

        // If one or more pins hit-tested, then send this to all layers, as
        // hit-test does no bubble test
        if (hitPin) {
            // Every visible layer gets onTap, not only the one that was hit, and the event counts
            // as consumed.
            for (int i = 0; i < layers.size(); ++i) {
                MapContext.MapElement element = layers.elementAt(i);
                if (element.isLayerVisible()) {
                    ((PinOverlay) element).onTap(screenX, screenY);
                }
            }

            return true;
        }

        // Start search at layer owning the selected pin, if any
        PinOverlay startLayer = null;
        // When nothing is selected, the first visible layer with a pin under the tap handles it,
        // and the search does not cycle.
        if ((startLayer = findLayerWithSelectedPin()) == null) {
            // No selected pin: select the first pin under the cursor
            Vector<MapContext.MapElement> layers1 = this.layers.getElements();
            for (int i = 0; i < layers1.size(); ++i) {
                MapContext.MapElement element = layers1.elementAt(i);
                if (!element.isLayerVisible())
                    continue;
                searchIndex = ((PinOverlay) element).findPin(screenX, screenY);

                if (searchIndex != -1) {
                    boolean consumed = false;
                    // Traffic pins are selected directly without calling the pin event listener.
                    if (element != trafficIncidentsLayer) {
                        consumed = getOwner().getPinEventListener().onPinTouched(searchIndex, false);
                    }
                    // A listener that consumed the touch prevents the selection.
                    if (!consumed)
                        ((PinOverlay) element).selectPinAt(searchIndex, true);
                    return true;
                }
            }
            return false;
        }

        // With a selection, repeated taps cycle through overlapping pins. The search starts after
        // the selected index in the selected pin's layer, then moves to later visible layers with
        // wraparound.
        PinOverlay prevLayer = startLayer;
        PinOverlay firstVisited = null;

        // Look for a pin under the cursor after the selected pin in its layer
        searchIndex = startLayer.findPinAt(startLayer.getSelectedIndex(), screenX, screenY);

        // Visit the following visible layers, wrapping around, until a pin is
        // found or the start layer is reached again
        while (searchIndex == -1) {
            {
                // Each pass moves the walk one visible layer forward from the previous one.
                PinOverlay currentLayer = prevLayer;
                Vector<MapContext.MapElement> layers1 = this.layers.getElements();

                PinOverlay firstLayer = null;
                PinOverlay nextLayer = null;
                boolean start = false;

                // Find the first visible layer and the visible layer that
                // follows currentLayer
                for (int i = 0; i < layers1.size(); ++i) {
                    MapContext.MapElement element = layers1.elementAt(i);
                    if (!element.isLayerVisible())
                        continue;
                    if (firstLayer == null)
                        firstLayer = (PinOverlay) element;
                    if (!start) {
                        start = (element == currentLayer);
                        continue;
                    }
                    nextLayer = (PinOverlay) element;
                    break;
                }

                // If there is no layer after currentLayer, use first in
                // sequence
                if (nextLayer == null)
                    nextLayer = firstLayer;

                // firstLayer is the first visible layer and nextLayer the visible layer after
                // currentLayer. When currentLayer is last or not visible, nextLayer stays null and
                // the walk wraps to firstLayer.
                prevLayer = nextLayer;
            }
            // Stops the loop when the walk returns to a layer it already started from, which
            // happens when startLayer is hidden and every step lands on the first visible layer.
            // With no visible layers both values are null and the loop ends at once.
            if (prevLayer == firstVisited)
                break;
            if (firstVisited == null)
                firstVisited = prevLayer;
            // For example, with visible layers A, B and C and the selection in B, the walk
            // searches C, then A, then B from its start, and stops at B.
            searchIndex = prevLayer.findPin(screenX, screenY);

            if (prevLayer == startLayer) {
                break;
            }
        }

        // If we've now found a pin, then do default interaction listener
        // actions
        if (searchIndex != -1) {
            // Get the selected pin object
            Pin pin = getPin(searchIndex);
            // The listener is told only when getPin resolves the index, and getPin never resolves
            // traffic pins.
            boolean consumed = false;
            if (pin != null) {
                consumed = getOwner().getPinEventListener().onPinTouched(searchIndex, false);
            }

            // The selection happens in the layer where the pin was found.
            if (!consumed)
                prevLayer.selectPinAt(searchIndex, true);

            return true;
        } else {
            // Pin not found, so clear hover state
            clearPinFocus();
            // No pin matched, so focus was cleared on every layer.
            return false;
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        // Same first-consumer walk over visible layers.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onSingleTapUp(event);
        }

        return retVal;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        // Same first-consumer walk over visible layers.
        boolean retVal = false;

        Vector<MapContext.MapElement> layers = this.layers.getVisibleElements();
        for (int i = 0; i < layers.size() && !retVal; ++i) {
            MapContext.MapElement element = layers.elementAt(i);
            if (element.isLayerVisible())
                retVal = element.onDoubleTap(event);
        }

        return retVal;
    }

    //
    // /////////////////////////////////////////////
    //
    // Gesture state
    //
    // /////////////////////////////////////////////
    //

    private boolean pinchInProgress = false; // gesture that ends all single
                                             // touch actions

    public final POILayer getOrCreateDefaultPoiLayer() {
        // Returns the default layer created in the constructor and never creates a new one.
        return defaultPOILayer;
    }

    /**
     * Callers pass this object back to the pin methods to act on all pin layers at once.
     */
    public final POILayer getAllPinsLayer() {
        return allPinsLayer;
    }
}
