package com.alvatec.map.android;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.map.data.Coordinates;
import nav.sdk.Location2;
import com.alvatec.map.data.Place;

import nav.sdk.AppRuntime;
import nav.sdk.MapTileSettings;

/**
 * Class which is used to configure the map. It sets settings like where to center
 * the map and how much to zoom in.
 * 
 */
public class MapConfiguration
{
	private Coordinates center;
	private int viewType;
	private int zoom;
	private int minimumZoom;
	private int maximumZoom;
	private boolean zoomButtons;
	private boolean trafficButton;
	private Place place;
	private boolean uncertaintyRadiusEnabled;
	private boolean force256Enabled;
	private NBIContext nbiContext;
	
	/**
	 * MapConfiguration Constructor
	 * @param context The NBIContext
	 */
	public MapConfiguration(NBIContext context)
	{
		// The tile settings are initialized with the runtime before the zoom bounds are read. A
		// null context throws NullPointerException here.
		MapTileSettings tileSettings = MapTileSettings.getInstance();
		this.nbiContext = context;
		tileSettings.init((AppRuntime)context.getInternalObject());
		
		// These defaults are not clamped; only setZoom enforces the minimum and maximum. Center
		// and place start out null.
		zoom = 6;
		viewType = MapView.VIEW_MAP;
		minimumZoom = tileSettings.getMinZoomForDisplay();
		maximumZoom = tileSettings.getMaxZoomForDisplay();
		zoomButtons = false;
		trafficButton = false;
		uncertaintyRadiusEnabled = true;
		force256Enabled = false;
	}
	
	/**
	 * Static constructor to create a default MapConfiguration based on a 
	 * specified Location.
	 * @param context The NBIContext.
	 * @param location The Center Location for the Map.
	 * @return The MapConfiguration, or null if context is null.
	 */
	public static MapConfiguration defaultConfigurationFromLocation(NBIContext context, Location location) 
	{   
	    
	    // Returns null for a null context, whereas defaultConfigurationFromPlace passes the
	    // context straight to the constructor and throws.
	    MapConfiguration config = null;
	    if(context != null) {
	    	config = new MapConfiguration(context);
	    	// Without a location the center stays null.
	    	if ( location != null ) {
				config.setCenter( location.getLatitude(), location.getLongitude() );
	    	}
	    }
	    
	    return config;
	}
	
	/**
	 * Static constructor to create a default MapConfiguration based on a 
	 * specified Place.
	 * @param context The NBIContext.
	 * @param place The Place to center the Map on.
	 * @return The MapConfiguration.
	 */
	public static MapConfiguration defaultConfigurationFromPlace(NBIContext context, Place place)
	{ 
		MapConfiguration config = new MapConfiguration(context);
		if (place != null) {   
		    config.setPlace(place);
		           
		    // Center map on place.
		    Location2 loc = place.getLocation();
		    // -999.0 marks a missing coordinate, the same value navigateTo skips. A place without
		    // a location is centered at (-999.0, -999.0).
		    double lon = -999.0;
		    double lat = -999.0;
		    
		    if (loc != null) {
		    	lon = loc.getLongitude();
		    	lat = loc.getLatitude();	
		    }
		    
		    config.setCenter(lat, lon);
		}
		
	    return config;
	}
	
	/**
     * Returns the center location for the displayed map
     * @return A Coordinates result containing the center location for the displayed map
     */
    public Coordinates getCenter()
    {
    	return this.center;
    }
    
    /**
     * Sets the center coordinate that will be used by the MapView. 
     * @param newCenter The Coordinates that indicate the center of the map window.
     */
    public void setCenter(Coordinates newCenter)
    {
	    // Stores the given reference; later changes made by the caller to that Coordinates are
	    // seen here.
	    this.center = newCenter;
    }
    
    /**
     * Sets the center coordinate that will be used by the MapView. 
     * @param lat The latitude for the center of the map window.
     * @param lon The longitude for the center of the map window.
     */
    public void setCenter(double lat, double lon)
    {
	    Coordinates newCenter = new Coordinates(lat, lon);
	    setCenter(newCenter);
    }
    
    /*
     * Returns the current zoom level for the displayed map
     * @return An int containing the current zoom level for the displayed map.
     */
    public int getZoom()
    {
    	return zoom;
    }
    
    /**
     * Sets the current zoom, clamped to the maximum and minimum zoom levels.
     * @param newZoom The zoom level to now represent the map view. 
     */
    public void setZoom(int newZoom)
    {
	    // Clamps to the bounds read from the tile settings. For example, with bounds 2 and 18,
	    // setZoom(25) stores 18 and setZoom(0) stores 2.
	    if(newZoom > getMaximumZoomLevel())
	    {
	    	newZoom = getMaximumZoomLevel();
	    }
		else if(newZoom < getMinimumZoomLevel())
	    {
	    	newZoom = getMinimumZoomLevel();
	    }
	    this.zoom = newZoom;
    }
    
    /**
     * Returns the view type for the map.
     * @return An integer indicating the view type.
     */
    public int getViewType()
    {
    	return this.viewType;
    }
    
    /**
     * Set the view type for the map.
     * @param viewType One of the MapView Display Type constants.
     */
    public void setViewType(int viewType)
    {
	    // Stored without checking.
	    this.viewType = viewType;
    }
    
    /**
     * Returns the minimum zoom level that can be achieved.
     * @return An int indicating the min. zoom level that can be set by the user
     */
    public int getMinimumZoomLevel()
    {
    	return minimumZoom;
    }
    
    /**
     * Returns the maximum zoom level that can be achieved.
     * @return An int indicating the max. zoom level that can be set by the user
     */
    public int getMaximumZoomLevel()
    {
    	return maximumZoom;
    }
    


    /**
     * Sets whether the MapView should display the zoom in/out buttons on the map view.
     * @param enabled A boolean value indicating that the zoom in/out buttons should be shown.
     */
    public void setZoomButtons(boolean enabled) 
    {
    	zoomButtons = enabled;
	}

    /**
     * Return whether the MapView will display the zoom in/out buttons.
     * @return A boolean value indicating if the MapView will show the zoom in/out buttons.
     */
	public boolean getZoomButtons() 
	{
		return zoomButtons;
	}
	
	/**
     * Return whether the MapView will display the traffic button.
     * @return A boolean value indicating if the MapView will show the traffic button.
	 */
	public boolean getTrafficButton()
	{
		return this.trafficButton;
	}

	/**
     * Sets whether the MapView should display the traffic button on the map view.
     * @param enabled A boolean value indicating that the traffic button should be shown.
	 */
	public void setTrafficButton(boolean enabled)
	{
		this.trafficButton = enabled;
	}

    /**
     * Returns the Place set for this configuration.
     * @return The Place object of this configuration
     */
    public Place getPlace() {
    	return this.place;
    }
    
    /**
     * Sets the Place for this configuration.
     * @param place The Place object of this configuration
     */
    public void setPlace(Place place)
    {
    	this.place = place;
    }   
    
	/**
     * Returns whether uncertainty radius will be displayed.
     * @return Whether uncertainty will be displayed or not.
     */
    public boolean getUncertaintyRadiusEnabled() {
    	return this.uncertaintyRadiusEnabled;
    }

    /**
     * Sets whether the MapView should draw a uncertainty circle around the current location. 
     * @param showUncertaintyRadius A boolean value to display the Uncertainty Radius.
     */
    public void setShowUncertaintyRadius(boolean showUncertaintyRadius) {
		this.uncertaintyRadiusEnabled = showUncertaintyRadius;
	}
    
    /**
     * Returns whether Force256 is enabled.
     * @return Whether Force256 is enabled or not.
     */
    public boolean getForce256Enabled() {
    	return this.force256Enabled;
    }
    
    /**
     * Sets whether Force256 is enabled. 
     * @param enabled A boolean value to enable Force256.
     */
   
    public void setForce256(boolean enabled) {
		this.force256Enabled = enabled;
	}
    
	/**
     * Get the NBIContext associated with this configuration.
     * @return The nbicontext for this MapConfiguration
     */
	public NBIContext getNBIContext() {
		return nbiContext;
	}
}
