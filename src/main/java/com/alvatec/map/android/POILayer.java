package com.alvatec.map.android;

/**
 * A custom layer holding points of interest.
 */
public class POILayer implements CustomLayer {
}
