package com.alvatec.map.internal.tilemap;

/**
 * A tile image of a map layer.
 */
public class ImageTile {
}
