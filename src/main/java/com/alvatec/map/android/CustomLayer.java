package com.alvatec.map.android;

/**
 * A layer added to the map by the caller: a {@link MapLayer} of tiles or a {@link POILayer} of pins.
 */
public interface CustomLayer {
}
