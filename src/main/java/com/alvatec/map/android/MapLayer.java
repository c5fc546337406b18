package com.alvatec.map.android;

/**
 * This class provides a wrapper for all the methods that can be implemented in a 
 * class which is used to provide a custom MapLayer.
 */
public class MapLayer implements CustomLayer
{
	/**
	 * Holds no state of its own; instances only serve as CustomLayer values.
	 */
	public MapLayer()
	{
		
	}
}
