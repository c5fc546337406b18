package com.alvatec.map.android;

import android.graphics.Color;

import nav.sdk.Location2;
import com.alvatec.map.data.Place;

/**
 * A map pin: its type, the Place it marks, a title and subtitle derived from that place when not
 * given, an optional image and user data, and an error radius with halo settings. Once
 * constructed, the place is never null.
 */
public class Pin {
	public static final int PIN_START_FLAG = 1;
	public static final int PIN_DESTINATION_FLAG = 2;
	public static final int PIN_RED = 3;
	public static final int PIN_BLUE = 4;
	public static final int PIN_GREEN = 5;
	public static final int PIN_ORANGE = 6;
	public static final int PIN_YELLOW = 7;
	public static final int PIN_DRAG = 8;
	public static final int PIN_TRAFFIC_MINOR = 9;
	public static final int PIN_TRAFFIC_MAJOR = 10;
	public static final int PIN_TRAFFIC_SEVERE = 11;
	public static final int PIN_CUSTOM_IMAGE = 12;

	/**
	 * Standard pins are the ids 1 to 7, from PIN_START_FLAG to PIN_YELLOW. PIN_DRAG and the
	 * traffic and custom-image ids lie outside that range.
	 */
	public static final int PIN_STANDARD_MIN = PIN_START_FLAG;
	public static final int PIN_STANDARD_MAX = PIN_YELLOW;
	/**
	 * Equal to the highest type id, 12, so it counts every id from 1 to 12, not just the seven in
	 * the standard range.
	 */
	public static final int PIN_STANDARD_COUNT = PIN_CUSTOM_IMAGE;
	/**
	 * Both marker values are negative, so neither overlaps the type ids 1 to 12.
	 */
	public static final int PIN_INVALID_ID = -1;
	public static final int PIN_LOCATION_ID = -1001;

	private String title;
	private String subTitle;
	private int pinType;
	private Place place;
	private PinImage pinImage;
	private Object userData;
	private POILayer poiLayer;
	private boolean dropPin;
	/**
	 * The constructor always overwrites this default with !dropPin.
	 */
	private boolean validPlaceInfo = true;
	// error radius in meter
	private double errorRadius;
	/**
	 * Stays null until setHaloAttributes is called; no default HaloAttributes is created.
	 */
	private HaloAttributes haloAttributes;

	/**
	 * Mutable set of halo drawing options. Every field starts at its DEFAULT_ constant, and only
	 * the stroke width and screen border width are range-checked.
	 */
	public static class HaloAttributes {
		/**
		 * The style of a border.
		 */
		public enum BorderStyle {
			/**
			 * Solid-line border style
			 */
			SOLID,
			/**
			 * Dashed-line border style
			 */
			DASHED
		}

		/**
		 * The default value for the minimum zoom level on the map below which a halo never be displayed.
		 */
		public static final int DEFAULT_MIN_ZOOM_LEVEL_TO_DRAW = 10;
		/**
		 * The default value for the minimum radius in pixel for displaying as a halo.<br>
		 * If calculated screen radius in pixel is less than this threshold then the indicator of error radius is represented by the crosshair pin instead of the halo.
		 */
		public static final int DEFAULT_MIN_RADIUS_IN_PIXEL_TO_DRAW = 5;
		/**
		 * The default state of a flag of using a uniform color inside the halo.
		 */
		public static final boolean DEFAULT_FILL_ENABLE_SETTING = true;
		/**
		 * The default fill color of the halo.
		 */
		public static final int DEFAULT_FILL_COLOR = Color.rgb(160, 210, 255);
		/**
		 * The default color of the solid-line border and the dash border of the halo
		 */
		public static final int DEFAULT_BORDER_COLOR = Color.rgb(30, 144, 255);
		/**
		 * The default width in dip of the border of the halo
		 */
		public static final int DEFAULT_STROKE_WIDTH = 1;
		/**
		 * The default style of the border of the halo
		 * @see #DEFAULT_BORDER_COLOR
		 * @see BorderStyle
		 */
		public static final BorderStyle DEFAULT_BORDER_STYLE = BorderStyle.SOLID;
		public static final int DEFAULT_SCREEN_BORDER_COLOR = Color.rgb(123, 165, 205);
		/**
		 * In dp. The setter accepts only 0 to 20, so this default of 7 lies inside that range.
		 */
		public static final int DEFAULT_SCREEN_BORDER_WIDTH_IN_DP = 7;

		private int minZoomLevelToDraw = DEFAULT_MIN_ZOOM_LEVEL_TO_DRAW; //Threshold to enter or leave the level of display halo
		private int minRadiusInPixelToDraw = DEFAULT_MIN_RADIUS_IN_PIXEL_TO_DRAW; //Threshold to enter or leave the halo representation of the error radius
		private int fillColor = DEFAULT_FILL_COLOR; // halo fill color in 32 bit argb
		private int borderColor = DEFAULT_BORDER_COLOR; // halo stroke color in 32 bit argb
		private boolean fillColorEnable = DEFAULT_FILL_ENABLE_SETTING; // halo fill color or transparent
		private int strokeWidth = DEFAULT_STROKE_WIDTH; // halo stroke width
		private BorderStyle borderStyle = DEFAULT_BORDER_STYLE; // halo border style
		private int screenBorderColor = DEFAULT_SCREEN_BORDER_COLOR;
		private int screenBorderWidthInDp = DEFAULT_SCREEN_BORDER_WIDTH_IN_DP;

		/**
		 * Gets the state of a flag of using a uniform color inside the halo.
		 * @return true, if a flag is true
		 * @see #setFillColorEnable(boolean)
		 * @see #setFillColor(int)
		 */
		public boolean getFillColorEnable() {
			return fillColorEnable;
		}

		/**
		 * Sets the state of a flag of using a uniform color inside the halo.
		 * @param fillColorEnable The state of a flag of using a uniform color inside the halo. If true, then uses the fill color. Otherwise, uses no color.
		 * @see #getFillColorEnable()
		 * @see #getFillColor()
		 */
		public void setFillColorEnable(boolean fillColorEnable) {
			this.fillColorEnable = fillColorEnable;
		}

		/**
		 * Gets the fill color of the halo when a flag of using a uniform color is enable.
		 * @return The fill color of the halo.
		 * @see #setFillColor(int)
		 * @see #getFillColorEnable()
		 */
		public int getFillColor() {
			return fillColor;
		}

		/**
		 * Sets the fill color of the halo.
		 * @param fillColor The fill color of the halo.
		 * @see #getFillColor()
		 */
		public void setFillColor(int fillColor) {
			this.fillColor = fillColor;
		}

		/**
		 * Gets the border color of the halo ({@link BorderStyle#SOLID} or {@link BorderStyle#DASHED}).
		 * @return The border color of the halo.
		 * @see #setBorderColor(int)
		 * @see #setBorderStyle(BorderStyle)
		 */
		public int getBorderColor() {
			return borderColor;
		}

	    /**
	     * Sets the border color of the halo ({@link BorderStyle#SOLID} or {@link BorderStyle#DASHED}).
	     * Default border color of the halo is defined in {@link #DEFAULT_BORDER_COLOR}
	     * @param borderColor The border color of the halo.
	     * @see #getBorderColor()
	     */
		public void setBorderColor(int borderColor) {
			this.borderColor = borderColor;
		}

		/**
		 * Gets the width in dip of the stroke of the halo.
		 * @return The width in dip of the stroke of the halo.
		 * @see #setStrokeWidth(int)
		 */
		public int getStrokeWidth() {
			return strokeWidth;
		}

		/**
		 * Sets the width in dip of the stroke of the halo.
		 * Values up to 0 are replaced by 1, values above 30 by 30.
		 * @param strokeWidth The width in dip of the stroke of the halo.
		 * @see #getStrokeWidth()
		 */
		public void setStrokeWidth(int strokeWidth) {
			if (strokeWidth <= 0) {
				// The floor comes from DEFAULT_STROKE_WIDTH, so changing that constant also
				// changes what non-positive input becomes: -5 gives 1 and 45 gives 30.
				this.strokeWidth = DEFAULT_STROKE_WIDTH;
			} else if (strokeWidth > 30) {
				this.strokeWidth = 30;
			} else {
				this.strokeWidth = strokeWidth;
			}
		}

		public int getScreenBorderColor(){
			return screenBorderColor;
		}
		
		public void setScreenBorderColor(int color){
			// No range or alpha check; any int is stored as the color.
			screenBorderColor = color;
		}

		/**
		 * Gets the style of the border of the halo.
		 * @return The style of the border of the halo.
		 * @see #setBorderStyle(BorderStyle)
		 * @see BorderStyle
		 */
		public BorderStyle getBorderStyle() {
			return borderStyle;
		}

		/**
		 * Sets the style of the border of the halo.
		 * @param borderStyle The style of the border of the halo.
		 * @see #getBorderStyle()
		 * @see #setBorderColor(int)
		 */
		public void setBorderStyle(BorderStyle borderStyle) {
			this.borderStyle = borderStyle;
		}

		/**
		 * Gets the threshold to enter or leave the halo representation level on the map (the halo is not drawn below this zoom level).
		 * @return The minimum zoom level on the map below which a halo never be displayed.
		 * @see #setMinZoomLevelToDraw(int)
		 */
		public int getMinZoomLevelToDraw() {
			return minZoomLevelToDraw;
		}

		/**
		 * Sets the threshold to enter or leave the halo representation level on the map (the halo is not drawn below this zoom level).
		 * @param minZoomLevelToDraw The minimum zoom level on the map below which a halo never be displayed.
		 * @see #getMinZoomLevelToDraw()
		 */
		public void setMinZoomLevelToDraw(int minZoomLevelToDraw) {
			// Any int is accepted, including negative levels, with no check against the map's zoom
			// range.
			this.minZoomLevelToDraw = minZoomLevelToDraw;
		}

		/**
		 * Gets the threshold to enter or leave the halo representation of the error radius (the representation is switched to the icon of crosshair when the calculated screen radius in pixel is less than this threshold).
		 * @return The minimum radius in pixel for displaying as a halo.
		 * @see #setMinRadiusInPixelToDraw(int)
		 */
		public int getMinRadiusInPixelToDraw() {
			return minRadiusInPixelToDraw;
		}

		/**
		 * Sets the threshold to enter or leave the halo representation of the error radius (the representation is switched to the icon of crosshair when the calculated screen radius in pixel is less than this threshold).
		 * @param minRadiusInPixelToDraw The minimum radius in pixel for displaying as a halo.
		 * @see #getMinRadiusInPixelToDraw()
		 */
		public void setMinRadiusInPixelToDraw(int minRadiusInPixelToDraw) {
			// Any int is accepted without a range check.
			this.minRadiusInPixelToDraw = minRadiusInPixelToDraw;
		}

		public int getScreenBorderWidthInDp() {
			return screenBorderWidthInDp;
		}

		// values outside 0..20 are ignored
		public void setScreenBorderWidthInDp(int screenBorderWidthInDp) {
			// Unlike setStrokeWidth, an out-of-range value is dropped and the previous width kept,
			// not clamped.
			if (screenBorderWidthInDp >= 0 && screenBorderWidthInDp <= 20) {
				this.screenBorderWidthInDp = screenBorderWidthInDp;
			}
		}
	}

	/**
	 * Sets the error radius in meters.<br>
	 * The valid range is 0 to 10km. If the value is outside of the valid range, it is set to whichever valid value is closest.<br>
	 * For a standard pin(IDs between {@link #PIN_STANDARD_MIN} and {@link #PIN_STANDARD_MAX}) and a drag pin({@link #PIN_DRAG}), you can specify the state of display of a halo that indicates the error radius that bounds the pin with a user selectable color(ex. {@link HaloAttributes#DEFAULT_BORDER_COLOR}).
	 * @param errorRadius A valid value of an error radius of the pin in meters
	 * @see #setHaloAttributes(HaloAttributes)
	 * @see #getHaloAttributes()
	 * @see #getErrorRadius()
	 */
	public void setErrorRadius(double errorRadius) { // in meter
		// Clamps to 0..10000 m: -3 becomes 0 and 12500 becomes 10000. NaN fails both comparisons
		// and is stored unchanged.
		if (errorRadius < 0) {
			this.errorRadius = 0;
		} else if (errorRadius > 10 * 1000) {
			this.errorRadius = 10 * 1000;
		} else {
			this.errorRadius = errorRadius;
		}
	}

	/**
	 * Gets the error radius in meters<br>
	 * The valid range is 0 to 10km.
	 * @see #setErrorRadius(double)
	 * @see #getHaloAttributes()
	 * @see #setHaloAttributes(HaloAttributes)
	 * @see HaloAttributes
	 */
	public double getErrorRadius() {
		return errorRadius;
	}

	/**
	 * Sets the attributes for displaying a halo that indicates the error radius that bounds the pin with a user selectable color(ex. {@link HaloAttributes#DEFAULT_BORDER_COLOR}).
	 * @param haloAttributes The attributes for displaying the halo
	 * @see #getHaloAttributes()
	 * @see HaloAttributes
	 * @see #getErrorRadius()
	 * @see #setErrorRadius(double)
	 */
	public void setHaloAttributes(HaloAttributes haloAttributes) {
		// The reference is stored as given, so later changes to that object affect this pin. Null
		// is accepted.
		this.haloAttributes = haloAttributes;
	}

	/**
	 * Gets the attributes for displaying a halo that indicates the error radius that bounds the pin with a user selectable color(ex. {@link HaloAttributes#DEFAULT_BORDER_COLOR}).
	 * @return The attributes for displaying the halo
	 * @see #setHaloAttributes(HaloAttributes)
	 * @see HaloAttributes
	 * @see #setErrorRadius(double)
	 * @see #getErrorRadius()
	 */
	public HaloAttributes getHaloAttributes() {
		return haloAttributes;
	}

	/**
	 * Constructor of Pin.
	 * @param pinType
	 * @param place
	 */
	public Pin(final int pinType, Place place) throws IllegalArgumentException {
		// A null place makes setPlace throw IllegalArgumentException, from every constructor.
		this(pinType, place, null, null, false);
	}

	/**
	 * Constructor of Pin.
	 * @param pinType
	 * @param place
	 * @param dropPin
	 */
	public Pin(final int pinType, Place place, final boolean dropPin) {
		this(pinType, place, null, null, dropPin);
	}

	/**
	 * Constructor of Pin.
	 * @param pinType
	 * @param place
	 * @param subTitle
	 */
	public Pin(final int pinType, final Place place, final String subTitle) {
		this(pinType, place, null, subTitle, false);
	}

	/**
	 * Set/update a title and/or a subtitle of the pin.
	 * 
	 * @param pinType Type of pin.
	 * @param place Place with the pin.
	 * @param title Title of the pin.
	 * @param subTitle Subtitle of the pin.
	 * @param dropPin Flag if pin is a gesture drop pin.
	 */
	protected Pin(final int pinType, final Place place, final String title, final String subTitle, final boolean dropPin) {
		// These fields must be assigned before setPlace, which reads dropPin, title and subTitle
		// to decide what to derive from the place.
		this.pinType = pinType;
		this.dropPin = dropPin;
		// A dropped pin starts with its place info marked invalid; any other pin starts valid.
		validPlaceInfo = !this.dropPin;
		this.title = title;
		this.subTitle = subTitle;
		setPlace(place);
	}

	/**
	 * Gets the type of the pin which was set by the constructor or {@link Pin#setPinType(int)}.
	 * @return The type of the pin.
	 */
	public int getPinType() {
		return pinType;
	}

	/**
	 * Sets the type of the pin.
	 * @param pinType The type of the pin.
	 */
	public void setPinType(int pinType) {
		this.pinType = pinType;
	}

	/**
	 * Gets the place associated with the pin.
	 * @return The place associated with the pin.
	 */
	public Place getPlace() {
		return place;
	}

	/**
	 * The POI layer that created the pin is set as the layer.
	 * @param poiLayer the layer that created the pin.
	 */
	public void setPOILayer(POILayer poiLayer){
		this.poiLayer = poiLayer;
	}

	/**
	 * Gets a POI layer that created a pin.
	 * @return The layer that created the pin.
	 */
	public POILayer getPOILayer(){
		return poiLayer;
	}

	/**
	 * Sets the place associated with the pin.
	 * The pin title and subtitle are automatically updated when they are null or empty.
	 * @param place The new place to set to the pin.
	 * @throws IllegalArgumentException if place is null
	 */
	public void setPlace(Place place) {
		if (place == null) {
			throw new IllegalArgumentException("Place cannot be null");
		}
		this.place = place;
		// For a drop pin, a non-empty place name replaces the title even if one was given.
		// Otherwise the title is left alone and only the subtitle may be filled below.
		if (dropPin) {
			// use name if it's available for drop pin
			if ((this.place.getName() != null) && !(this.place.getName().length() == 0)) {
				title = this.place.getName();
			}
		} else {
			// title setting for fixed pins.
			if (title == null || title.length() == 0) {
				// use name
				title = this.place.getName();
				
				// if no name is available, use a formatted address from place
				if (title == null || title.length() == 0) {
					// Reached only for a fixed pin whose given title and place name are both null
					// or empty. If the location is null, the title stays as that null or empty
					// name and the subtitle is untouched.
					Location2 loc = this.place.getLocation();
					if (loc != null) {
						String streetAddr = formatAddress(loc);
						String city = loc.getCity();
						// Adds a space after the city only when it is non-empty: city
						// "Springfield" and state "IL" give "Springfield IL". A null or empty city
						// gives just the state.
						city = (city == null ? "" : city) + (city == null || city.length() == 0 ? "" : " ");
						String cityState = city + loc.getState();
						// Without a street address the title is city and state, and a null
						// subtitle becomes "" rather than a copy of the title. A subtitle already
						// set, even an empty one, is kept.
						if (streetAddr == null || streetAddr.length() == 0) {
							title = cityState;
							if (subTitle == null) {
								subTitle = "";
							}
						} else {
							title = streetAddr;
							if (subTitle == null) {
								subTitle = cityState;
							}
						}
					}
					// the subtitle is left as it is in this case
					return;
				}
			}
		}

		// set subtitle as well
		if (subTitle == null || subTitle.length() == 0) {
			// formatAddress returns "" for a null location, so in that case the subtitle ends up
			// empty rather than null.
			subTitle = formatAddress(this.place.getLocation());
		}
	}

	/**
	 * Gets the title attached to the pin. 
	 * @return The title attached to the pin. 
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title attached to the pin. 
	 * @param title New title to be set to the pin. 
	 */
	public void setTitle(final String title) {
		// Null becomes "" here, whereas setPlace can leave the title null when the place has
		// neither a name nor a location.
		this.title = (title != null) ? title : "";
	}

	/**
	 * Gets the subtitle attached to the pin. 
	 * @return The subtitle attached to the pin. 
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * Sets the subtitle attached to the pin. 
	 * @param subTitle New subtitle to be set to the pin. 
	 */
	public void setSubTitle(final String subTitle) {
		this.subTitle = (subTitle != null) ? subTitle : "";
	}

	/**
	 * Sets the pin image.
	 * @param pinImg The pin image
	 * @return always true.
	 */
	public boolean setPinImage(PinImage pinImg) {
		// Null is accepted; the return value is true in every case.
		pinImage = pinImg;
		return true;
	}

	/**
	 * Gets the pin image. 
	 * @return The pin image.
	 */
	public PinImage getPinImage() {
		return pinImage;
	}

	/**
	 * To get if pin was set by dropping on a map location.
	 * @return true if pin was set by dropping a pin,
	 * 		false if pin was not dropped on a map location(e.g., by specifying Place)
	 */
	public boolean isDropPin() {
		return dropPin;
	}

	/**
	 * Sets user specified data to the pin.
	 * @param data User specified data to be set to the pin.
	 */
	public void setUserData(final Object data) {
		userData = data;
	}

	/**
	 * Gets user specified data of the pin.
	 * @return The user specified data.
	 */
	public Object getUserData() {
		return userData;
	}

	// for internal use only. Sets the flag of correctness of pin place.
	// The pin place is considered incorrect when the pin is dropped (=not on top of a map data).
	public void setValidPlaceInfo(boolean isValid) {

		// Can change after construction independently of dropPin; the constructor only supplies
		// the initial value.
		validPlaceInfo = isValid;
	}

	// for internal use only. Gets the flag of correctness of pin place.
	// The pin place is considered incorrect when the pin is dropped (=not on top of a map data).
	public boolean isValidPlaceInfo() {

		return validPlaceInfo;
	}

	// Formats the given address to display.
	// @param addr
	// @return formatted address
	private static String formatAddress(Location2 addr) {
		// Returns "" for a null location. Type 2 yields "Intersection at A and B". Any other type
		// yields the address part, a space, then the street: "12" and "Main St" give "12 Main St".
		StringBuilder address = new StringBuilder(256);

		if (addr != null) {
			String streetName = addr.getStreet();
			// location type 2 is a cross street
			if (addr.getType() == 2) {
				address.append("Intersection at ").append(streetName).append(" and ").append(addr.getCrossStreet());
			} else {
				address.append(addr.getAddress());
				// The space follows only a non-empty address part, so a street alone gets no
				// leading space.
				if (address.length() > 0) {
					address.append(' ');
				}
				address.append(streetName);
			}
		}

		return address.toString();
	}
}
