package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*============================================================================
	Location Class
============================================================================*/
/**
 * This class is used to represent a location. The location type is set by the
 * set methods; most of them reset all other fields first.
 * <p>
 * This implementation does not attempt to check the consistency of input, 
 * and hence allows inconsistent combinations.
 */
public final class Location2
{
	/**
	 * Constructs an empty location.
	 */
	public Location2()
	{
		reset();
	}

	/**
	 * Constructs an address location.
	 * <p>
	 * @param areaName   the areaName (street or intersection)
	 * @param address    the street address number (and address extensions)
	 * @param street     the street name
	 * @param city       the city
	 * @param county     the county
	 * @param state      the state
	 * @param postalCode the postal code
	 * @param country    the country
	 * <p>
	 * @see #setAddress
	 */
	public Location2(
		final String areaName,
		final String address,
		final String street,
		final String city,
		final String county,
		final String state,
		final String postalCode,
		final String country )
	{
		setAddress( areaName, address, street, city, county, state, postalCode, country );
		type = 1;
	}

	/**
	 * Constructs an airport location.
	 * <p>
	 * @param airportCode the airport code
	 * <p>
	 * @see #setAirport
	 */
	public Location2( final String airportCode )
	{
		setAirport( airportCode );
		// Forced to 3 here because setAirport only sets the type for a non-empty code, so an empty
		// code still yields an airport location. A null code throws.
		type = 3;
	}

	/**
	 * Constructs a freeform location. 
	 * <p>
	 * @param freeformDescription a freeform description of the location 
	 * @param country country 
	 * <p>
	 * @see #setFreeform
	 */
	public Location2( final String freeformDescription, final String country )
	{
		// setFreeform resets every field, so the country must be set after it or it would be
		// wiped.
		setFreeform( freeformDescription );
		setCountry( country );
		type = 9;
	}

	/** 
	 * Constructs an intersection location.
	 * <p>
	 * @param street1    the first street
	 * @param street2    the second street
	 * @param city       the city
	 * @param county     the county
	 * @param state      the state
	 * @param postalCode the postal code
	 * @param country    the country
	 * <p>
	 * @see #setIntersection
	 */
	public Location2(
		final String street1,
		final String street2,
		final String city,
		final String county,
		final String state,
		final String postalCode,
		final String country )
	{
		setIntersection( street1, street2, city, county, state, postalCode, country );
		type = 2;
	}

	/**
	 * Clears every location field and sets type 0. accuracy, tx, ty and tz are not touched, so
	 * they survive every set method that calls this.
	 */
	private void reset()
	{
		type = 0;

		areaName = "";
		address = "";
		street = "";
		crossStreet = "";
		city = "";
		county = "";
		state = "";
		postalCode = "";
		country = "";
		airport = "";

		latitude = -999.0;
		longitude = -999.0;
		freeform = "";
	}

	private String areaName = "";
	private String address = "";
	private String street = "";
	private String crossStreet = "";
	private String city = "";
	private String county = "";
	private String state = "";
	private String postalCode = "";
	private String country = "";
	private String airport = "";
	private double latitude = -999;
	private double longitude = -999;
	/**
	 * accuracy, tx, ty and tz take no part in equals, hashCode, copy or toString. Only writeTo and
	 * readFrom carry them.
	 */
	private double accuracy;
	private int tx;
	private int ty;
	private int tz;

	private String freeform = "";
	// location type: 0 invalid, 1 address, 2 intersection, 3 airport, 4 lat/lon, 5 current GPS, 9 freeform
	private int type;

	/**
	 * Gets the area name of an address or intersection to which this location is set. 
	 * <p>
	 * @return area name 
	 */
	public final String getAreaName()
	{
		return areaName;
	}

	/**
	 * Gets the address number (and address number extensions) to which this location is set.
	 * <p>
	 * @return address number, possibly with extension 
	 */
	public final String getAddress()
	{
		return address;
	}

	/**
	 * Gets the street name of an address or intersection to which this location is set.
	 * <p>
	 * @return street name
	 */
	public final String getStreet()
	{
		return street;
	}

	/**
	 * Gets the cross street name of an intersection to which this location is set.
	 * <p>
	 * @return cross street name
	 */
	public final String getCrossStreet()
	{
		return crossStreet;
	}

	/**
	 * Gets the city name to which this location is set.
	 * <p>
	 * @return city name
	 */
	public final String getCity()
	{
		return city;
	}

	/**
	 * Gets the county name to which this location is set.
	 * <p>
	 * @return sub-state geography name
	 */
	public final String getCounty()
	{
		return county;
	}

	/**
	 * Gets the state name to which this location is set.
	 * <p>
	 * @return state name
	 */
	public final String getState()
	{
		return state;
	}

	/**
	 * Gets the postal code to which this location is set.
	 * <p>
	 * @return postal code
	 */
	public final String getPostalCode()
	{
		return postalCode;
	}

	/**
	 * Gets the country name to which this location is set.
	 * <p>
	 * @return country name 
	 */
	public final String getCountry()
	{
		return country;
	}

	/**
	 * Gets the airport code to which this location is set.
	 * <p>
	 * @return airport code 
	 * <p>
	 * @see #setAirport
	 */
	public final String getAirport()
	{
		return airport;
	}

	/**
	 * Gets the latitude to which this location is set.
	 * <p>
	 * @return latitude if available, -999 otherwise.
	 * <p>
	 * @see #setLatLon
	 */
	public final double getLatitude()
	{
		return latitude;
	}

	/**
	 * Gets the longitude to which this location is set.
	 * <p>
	 * @return longitude if available, -999 otherwise.
	 * <p>
	 * @see #setLatLon
	 */
	public final double getLongitude()
	{
		return longitude;
	}

	/**
	 * Gets the freeform description to which this location is set.
	 * <p>
	 * @return freeform description
	 * <p>
	 * @see #setFreeform(java.lang.String)
	 */
	public final String getFreeform()
	{
		return freeform;
	}

	/**
	 * Gets the type of this location.
	 * <p>
	 * @return location type
	 */
	public final int getType()
	{
		return type;
	}

	/**
	 * Gets a hash code for this object.
	 * <p>
	 * @return hash code
	 * <p>
	 * @see java.lang.Object#hashCode()
	 */
	public final int hashCode()
	{
		// Seeded with the type, then each field is folded in with multiplier 37. freeform is left
		// out, which still gives equal objects equal hash codes because equals compares it as
		// well.
		int hc = 37 * 8 + type;

		hc = ( hc * 37 ) + areaName.hashCode();
		hc = ( hc * 37 ) + address.hashCode();
		hc = ( hc * 37 ) + street.hashCode();
		hc = ( hc * 37 ) + crossStreet.hashCode();
		hc = ( hc * 37 ) + city.hashCode();
		hc = ( hc * 37 ) + county.hashCode();
		hc = ( hc * 37 ) + state.hashCode();
		hc = ( hc * 37 ) + postalCode.hashCode();
		hc = ( hc * 37 ) + country.hashCode();
		hc = ( hc * 37 ) + airport.hashCode();

		// Coordinates are hashed by bit pattern, matching the comparison in equals.
		long temp = Double.doubleToLongBits( latitude );
		hc = ( hc * 37 ) + (int)( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( longitude );
		hc = ( hc * 37 ) + (int)( temp ^ ( temp >>> 32 ) );

		return hc;
	}

	/**
	 * Indicates whether some other object is "equal to" this one by comparing each of
	 * their fields.
	 * <p>
	 * For the <code>Location</code> to be equal, the location type and all location fields
	 * must match.
	 * <p>
	 * @param obj the reference object with which to compare.
	 * <p>
	 * @return <code>true</code> if this object is the same as the obj argument; <code>false</code> otherwise.
	 * <p>
	 * @see #hashCode()
	 */
	public final boolean equals( final Object obj )
	{
		// Requires exactly the same class, not just a compatible type.
		if( obj == null || !obj.getClass().equals( getClass() ) )
		{
			return false;
		}
		final Location2 mReqLocation = (Location2)obj;
		if( mReqLocation.type != type )
		{
			return false;
		}
		if( !mReqLocation.areaName.equals( areaName ) )
		{
			return false;
		}
		if( !mReqLocation.address.equals( address ) )
		{
			return false;
		}
		if( !mReqLocation.street.equals( street ) )
		{
			return false;
		}
		if( !mReqLocation.crossStreet.equals( crossStreet ) )
		{
			return false;
		}
		if( !mReqLocation.city.equals( city ) )
		{
			return false;
		}
		if( !mReqLocation.county.equals( county ) )
		{
			return false;
		}
		if( !mReqLocation.state.equals( state ) )
		{
			return false;
		}
		if( !mReqLocation.postalCode.equals( postalCode ) )
		{
			return false;
		}
		if( !mReqLocation.country.equals( country ) )
		{
			return false;
		}
		if( !mReqLocation.airport.equals( airport ) )
		{
			return false;
		}

		// Compared by bit pattern rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
		// which keeps equals consistent with hashCode.
		if( Double.doubleToLongBits( mReqLocation.latitude ) != Double.doubleToLongBits( latitude ) )
		{
			return false;
		}
		if( Double.doubleToLongBits( mReqLocation.longitude ) != Double.doubleToLongBits( longitude ) )
		{
			return false;
		}

		if( !mReqLocation.freeform.equals( freeform ) )
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns a copy of a location object.
	 * <p>
	 * @return a copy of a location object
	 */
	public final synchronized Location2 copy()
	{
		// String fields are shared with the original. accuracy, tx, ty and tz are not copied and
		// stay 0 in the new object.
		final Location2 loc = new Location2();
		loc.type = type;
		loc.areaName = areaName;
		loc.address = address;
		loc.street = street;
		loc.crossStreet = crossStreet;
		loc.city = city;
		loc.county = county;
		loc.state = state;
		loc.postalCode = postalCode;
		loc.country = country;
		loc.airport = airport;
		loc.latitude = latitude;
		loc.longitude = longitude;
		loc.freeform = freeform;

		return loc;
	}

	/**
	 * No check is made: any int is accepted and no other field changes, so the type can disagree
	 * with the fields that are set.
	 */
	public final void setType( final int type )
	{
		this.type = type;
	}

	/**
	 * Sets <b>areaName</b> field to a string value.
	 * <p>
	 * @param anAreaName area name
	 */
	public final void setAreaName( final String anAreaName )
	{
		// Null is stored as an empty string so that equals, hashCode and writeTo can use the field
		// directly. The single-field setters never reset the location or change its type.
		areaName = TextUtils.nullToEmpty( anAreaName );
	}

	/**
	 * Sets <b>address</b> field to a string value.
	 * <p>
	 * @param anAddress address number prefix
	 */
	public final void setAddress( final String anAddress )
	{
		address = TextUtils.nullToEmpty( anAddress );
	}

	/**
	 * Sets <b>street</b> field to a string value.
	 * <p>
	 * @param aStreet street name or main (first) street for intersection
	 */
	public final void setStreet( final String aStreet )
	{
		street = TextUtils.nullToEmpty( aStreet );
	}

	/**
	 * Sets <b>crossStreet</b> field to a string value.
	 * <p>
	 * @param aCrossStreet cross street (i.e., second street for intersection)
	 */
	public final void setCrossStreet( final String aCrossStreet )
	{
		crossStreet = TextUtils.nullToEmpty( aCrossStreet );
	}

	/**
	 * Sets <b>city</b> field to a string value.
	 * <p>
	 * @param aCity city name
	 */
	public final void setCity( final String aCity )
	{
		city = TextUtils.nullToEmpty( aCity );
	}

	/**
	 * Sets <b>county</b> field to a string value.
	 * <p>
	 * @param aCounty sub-state geography name
	 */
	public final void setCounty( final String aCounty )
	{
		county = TextUtils.nullToEmpty( aCounty );
	}

	/**
	 * Sets <b>state</b> field to a string value.
	 * <p>
	 * @param aState state name
	 */
	public final void setState( final String aState )
	{
		state = TextUtils.nullToEmpty( aState );
	}

	/**
	 * Sets <b>postal</b> or zip code of the address or intersection.
	 * <p>
	 * @param aPostal A postal or zip code
	 */
	public final void setPostal( final String aPostal )
	{
		postalCode = TextUtils.nullToEmpty( aPostal );
	}

	/**
	 * Sets <b>country</b> field to a string value.
	 * <p>
	 * @param aCountry country name
	 */
	public final void setCountry( final String aCountry )
	{
		country = TextUtils.nullToEmpty( aCountry );
	}

	/**
	 * Sets <b>airport code</b> field to a string value; a non-empty code also sets
	 * the location type to airport.
	 * <p>
	 * @param anAirportCode airport code
	 * <p>
	 * @throws IllegalArgumentException if the airport code is null
	 */
	public final void setAirport( final String anAirportCode )
	{
		if( anAirportCode == null )
		{
			throw new IllegalArgumentException( "airportCode is null" );
		}
		airport = TextUtils.nullToEmpty( anAirportCode );
		// Unlike the other setAirport forms, this one does not reset. Other fields stay as they
		// were, and an empty code leaves the type unchanged.
		if( anAirportCode.length() > 0 )
		{
			type = 3;
		}
	}

	/**
	 * Sets <b>latitude</b>.
	 * <p>
	 * @param aLatitude latitude
	 */
	public final void setLatitude( final double aLatitude )
	{
		// No range check is made and the type is unchanged, so this adds a coordinate to any kind
		// of location.
		latitude = aLatitude;
	}

	/**
	 * Sets <b>longitude</b>.
	 * <p>
	 * @param aLongitude longitude
	 */
	public final void setLongitude( final double aLongitude )
	{
		longitude = aLongitude;
	}

	/**
	 * Sets <b>freeform description</b> field to a string value.
	 * Internally, the method calls <b>reset()</b>.
	 * <p>
	 * @param aFreeformDescription freeform description
	 */
	public final void setFreeform( final String aFreeformDescription )
	{
		// reset() runs first, so anything set before this call is lost. The description is stored
		// as given, with null stored as an empty string.
		reset();
		type = 9;
		freeform = TextUtils.nullToEmpty( aFreeformDescription );
	}

	/** 
	 * Sets the address fields (<b>areaName</b>, <b>address</b>, <b>street</b>, <b>city</b>, 
	 * <b>county</b>, <b>state</b>, <b>postalCode</b>, <b>country</b>). 
	 * Internally, the method calls <b>reset()</b> (i.e., sets fields of location to their initial values).
	 * <p>
	 * @param anAreaName area name
	 * <p>
	 * @param anAddress address number (and address number extension)
	 * <p>
	 * @param aStreet street
	 * <p>
	 * @param aCity city
	 * <p>
	 * @param aCounty sub-state geography name
	 * <p>
	 * @param aState state name
	 * <p>
	 * @param aPostalCode postal code
	 * <p>
	 * @param aCountry country name
	 */
	public final void setAddress(
		final String anAreaName,
		final String anAddress,
		final String aStreet,
		final String aCity,
		final String aCounty,
		final String aState,
		final String aPostalCode,
		final String aCountry )
	{
		// Reset first so that fields from an earlier intersection, airport or freeform location
		// don't linger. The coordinates go back to -999.
		reset();
		type = 1;
		areaName = TextUtils.nullToEmpty( anAreaName );
		address = TextUtils.nullToEmpty( anAddress );
		street = TextUtils.nullToEmpty( aStreet );
		city = TextUtils.nullToEmpty( aCity );
		county = TextUtils.nullToEmpty( aCounty );
		state = TextUtils.nullToEmpty( aState );
		postalCode = TextUtils.nullToEmpty( aPostalCode );
		country = TextUtils.nullToEmpty( aCountry );
	}

	/** 
	 * Sets the address fields (<b>areaName</b>, <b>address</b>, <b>street</b>, <b>city</b>, 
	 * <b>county</b>, <b>state</b>, <b>postalCode</b>, <b>country</b>) and the coordinates. 
	 * Internally, the method calls <b>reset()</b> (i.e., sets fields of location to their initial values).
	 * <p>
	 * @param anAreaName area name
	 * <p>
	 * @param anAddress address number (and address number extension)
	 * <p>
	 * @param aStreet street 
	 * <p>
	 * @param aCity city
	 * <p>
	 * @param aCounty sub-state geography name
	 * <p>
	 * @param aState state name
	 * <p>
	 * @param aPostalCode postal code
	 * <p>
	 * @param aCountry country name
	 * <p>
	 * @param aLatitude latitude
	 * <p>
	 * @param aLongitude longitude
	 */
	public final void setAddress(
		final String anAreaName,
		final String anAddress,
		final String aStreet,
		final String aCity,
		final String aCounty,
		final String aState,
		final String aPostalCode,
		final String aCountry,
		final double aLatitude,
		final double aLongitude )
	{
		// Same as the shorter form, except that the given coordinates replace the -999 markers.
		reset();
		type = 1;
		areaName = TextUtils.nullToEmpty( anAreaName );
		address = TextUtils.nullToEmpty( anAddress );
		street = TextUtils.nullToEmpty( aStreet );
		city = TextUtils.nullToEmpty( aCity );
		county = TextUtils.nullToEmpty( aCounty );
		state = TextUtils.nullToEmpty( aState );
		postalCode = TextUtils.nullToEmpty( aPostalCode );
		country = TextUtils.nullToEmpty( aCountry );
		latitude = aLatitude;
		longitude = aLongitude;
	}

	/**
	 * Sets an airport. Internally, method calls <b>reset()</b> 
	 * (i.e., sets fields of location to their initial values). 
	 * <p>
	 * This method does not set city, state or country field.
	 * <p>
	 * Method throws <i>IllegalArgumentException</i> if the
	 * airport code is null.
	 * <p>
	 * @param anAirportCode air port code
	 * <p>
	 * @param anAreaName area name
	 */
	public final void setAirport( final String anAirportCode, final String anAreaName )
	{
		// The null check comes before reset(), so a rejected call leaves the location unchanged.
		if( anAirportCode == null )
		{
			throw new IllegalArgumentException( "airportCode is null" );
		}
		reset();
		type = 3;
		airport = anAirportCode;
		areaName = TextUtils.nullToEmpty( anAreaName );
	}

	/**
	 * Sets an airport. Internally, method calls <b>reset()</b> 
	 * (i.e., sets fields of location to their initial values). 
	 * <p>
	 * Method throws <i>IllegalArgumentException</i> if the
	 * airport code is null.
	 * <p>
	 * @param anAirportCode air port code
	 * <p>
	 * @param anAreaName area name
	 * <p>
	 * @param aCity city
	 * <p>
	 * @param aState state name
	 * <p>
	 * @param aCountry country name
	 * <p>
	 * @param aLatitude latitude
	 * <p>
	 * @param aLongitude longitude
	 */
	public final void setAirport(
		final String anAirportCode,
		final String anAreaName,
		final String aCity,
		final String aState,
		final String aCountry,
		final double aLatitude,
		final double aLongitude )
	{
		// Checked before reset(), so a null code throws without altering the location.
		if( anAirportCode == null )
		{
			throw new IllegalArgumentException( "airportCode is null" );
		}
		reset();
		type = 3;
		airport = anAirportCode;
		areaName = TextUtils.nullToEmpty( anAreaName );
		city = TextUtils.nullToEmpty( aCity );
		state = TextUtils.nullToEmpty( aState );
		country = TextUtils.nullToEmpty( aCountry );
		latitude = aLatitude;
		longitude = aLongitude;
	}

	/**
	 * Sets an intersection. Internally, method calls <b>reset()</b> 
	 * (i.e., sets fields of location to their initial values). 
	 * <p>
	 * Method throws <i>IllegalArgumentException</i> if either
	 * street is null.
	 * <p>
	 * @param aStreet1 main street name
	 * <p>
	 * @param aStreet2 cross street name
	 * <p>
	 * @param aCity city name 
	 * <p>
	 * @param aCounty sub-state geography name
	 * <p>
	 * @param aState state name
	 * <p>
	 * @param aPostal postal code
	 * <p>
	 * @param aCountry country name
	 */
	public final void setIntersection(
		final String aStreet1,
		final String aStreet2,
		final String aCity,
		final String aCounty,
		final String aState,
		final String aPostal,
		final String aCountry )
	{
		// Both streets are checked before reset(), so a rejected call changes nothing. The
		// remaining null text fields become empty strings.
		if( aStreet1 == null )
		{
			throw new IllegalArgumentException( "street1 is null" );
		}
		if( aStreet2 == null )
		{
			throw new IllegalArgumentException( "street2 is null" );
		}

		reset();
		type = 2;
		street = aStreet1;
		crossStreet = aStreet2;
		city = TextUtils.nullToEmpty( aCity );
		county = TextUtils.nullToEmpty( aCounty );
		state = TextUtils.nullToEmpty( aState );
		postalCode = TextUtils.nullToEmpty( aPostal );
		country = TextUtils.nullToEmpty( aCountry );
	}

	/**
	 * Sets an intersection together with its coordinates. Internally, method calls <b>reset()</b> 
	 * (i.e., sets fields of location to their initial values). 
	 * <p>
	 * Method throws <i>IllegalArgumentException</i> if either
	 * street is null.
	 * <p>
	 * @param aStreet1 main street name
	 * <p>
	 * @param aStreet2 cross street name
	 * <p>
	 * @param aCity city name 
	 * <p>
	 * @param aCounty sub-state geography name
	 * <p>
	 * @param aState state name
	 * <p>
	 * @param aPostal postal code
	 * <p>
	 * @param aCountry country name
	 * <p>
	 * @param aLatitude latitude
	 * <p>
	 * @param aLongitude longitude
	 */
	public final void setIntersection(
		final String aStreet1,
		final String aStreet2,
		final String aCity,
		final String aCounty,
		final String aState,
		final String aPostal,
		final String aCountry,
		final double aLatitude,
		final double aLongitude )
	{
		// The coordinates must be set after this call, because setIntersection resets them to
		// -999.
		setIntersection( aStreet1, aStreet2, aCity, aCounty, aState, aPostal, aCountry );
		latitude = aLatitude;
		longitude = aLongitude;
	}

	/**
	 * Sets a location using latitude and longitude.
	 */
	public final void setLatLon( final double aLatitude, final double aLongitude )
	{
		// All address text is cleared, so only the coordinates describe this location.
		reset();
		type = 4;
		latitude = aLatitude;
		longitude = aLongitude;
	}

	/**
	 * Sets current location.
	 */
	public final void setMyGPS()
	{
		// Coordinates stay at -999 until they are set, for example through updateLatLon, which
		// keeps type 5.
		reset();
		type = 5;
	}

	/**
	 * Updates latitude and longitude of an existing object without changing other fields.
	 */
	public final void updateLatLon( final double aLatitude, final double aLongitude )
	{
		// Unlike setLatLon, this neither resets the location nor changes its type.
		latitude = aLatitude;
		longitude = aLongitude;
	}

	/**
	 * Gets a string representation of this location: its fields separated by spaces.
	 * <p>
	 * @return location fields as a string
	 */
	public final String toString()
	{
		// The field order differs from writeTo and includes the type. Empty fields show as
		// adjacent spaces, and a trailing space always follows.
		final StringBuffer s = new StringBuffer();
		s.append( areaName );
		s.append( " " ); //$NON-NLS-1$
		s.append( address );
		s.append( " " ); //$NON-NLS-1$
		s.append( street );
		s.append( " " ); //$NON-NLS-1$
		s.append( crossStreet );
		s.append( " " ); //$NON-NLS-1$
		s.append( city );
		s.append( " " ); //$NON-NLS-1$
		s.append( county );
		s.append( " " ); //$NON-NLS-1$
		s.append( state );
		s.append( " " ); //$NON-NLS-1$
		s.append( postalCode );
		s.append( " " ); //$NON-NLS-1$
		s.append( country );
		s.append( " " ); //$NON-NLS-1$
		s.append( latitude );
		s.append( " " ); //$NON-NLS-1$
		s.append( longitude );
		s.append( " " ); //$NON-NLS-1$
		s.append( freeform );
		s.append( " " ); //$NON-NLS-1$
		s.append( type );
		s.append( " " ); //$NON-NLS-1$
		s.append( airport );
		s.append( " " ); //$NON-NLS-1$

		return s.toString();
	}

	/**
	 * Writes the object to a <code>DataOutputStream</code>.
	 * <p>
	 * @param d the data stream
	 * <p>
	 * @throws IOException if there is an I/O error writing to the
	 *          output stream
	 * <p>
	 * @see #readFrom
	 */
	public final void writeTo( final DataOutputStream d ) throws IOException
	{
		// Format version, which readFrom rejects unless it is 1. The field order below must match
		// readFrom exactly.
		d.writeInt( 1 );

		d.writeInt( type );
		// writeUTF throws on a null string or on one longer than 65535 encoded bytes.
		d.writeUTF( areaName );
		d.writeUTF( address );
		d.writeUTF( street );
		d.writeUTF( crossStreet );
		d.writeUTF( city );
		d.writeUTF( county );
		d.writeUTF( state );
		d.writeUTF( postalCode );
		d.writeUTF( country );
		d.writeUTF( airport );

		d.writeDouble( latitude );
		d.writeDouble( longitude );

		d.writeUTF( freeform );

		d.writeDouble( accuracy );
		d.writeInt( tx );
		d.writeInt( ty );
		d.writeInt( tz );
	}

	/**
	 * Reads a location from a <code>DataInputStream</code> written by <code>writeTo</code>.
	 * <p>
	 * @param d the data stream
	 * <p>
	 * @exception IOException if there is an I/O error reading from the
	 *          input stream or if the data format version is not 1.
	 * <p>
	 * @see #writeTo
	 */
	public static Location2 readFrom( final DataInputStream d ) throws IOException
	{
		Location2 aLocation = new Location2();

		// The version is checked before any field is read, so an unknown format fails early.
		int ver = d.readInt();

		if( ver != 1 )
		{
			throw new IOException( "Unsupported data format version.  Location only supports version 1." );
		}

		// The type is taken as read, with no range check.
		aLocation.type = d.readInt();

		// readUTF never returns null, so every string field is non-null after reading.
		aLocation.areaName = d.readUTF();
		aLocation.address = d.readUTF();
		aLocation.street = d.readUTF();
		aLocation.crossStreet = d.readUTF();
		aLocation.city = d.readUTF();
		aLocation.county = d.readUTF();
		aLocation.state = d.readUTF();
		aLocation.postalCode = d.readUTF();
		aLocation.country = d.readUTF();
		aLocation.airport = d.readUTF();

		aLocation.latitude = d.readDouble();
		aLocation.longitude = d.readDouble();

		aLocation.freeform = d.readUTF();
		aLocation.accuracy = d.readDouble();
		aLocation.tx = d.readInt();
		aLocation.ty = d.readInt();
		aLocation.tz = d.readInt();

		return aLocation;
	}

	public final void setTx( int tx )
	{
		this.tx = tx;
	}

	public final void setTy( int ty )
	{
		this.ty = ty;
	}

	public final void setTz( int tz )
	{
		this.tz = tz;
	}
}
