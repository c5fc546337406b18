/*
 * Builds a named search request around a location, taking its search filter either from a numeric
 * result style or directly from the caller. setName passes the name to the superclass and also
 * keeps it as searchText.
 */
package nav.sdk;

/**
 * A search request for a name near a location. A null location is replaced by
 * the point (-999, -999).
 */
public final class SearchRequest2 extends LabeledItem
{
	private String searchText;

	public SearchRequest2( final GeoLocation locationRef, final String aName, final int resultStyle )
	{
		super( locationRef != null ? locationRef : new GpsPoint( -999, -999 ), aName );

		// Styles 1, 2 and 3 select the single-search, suggest and geocode filters; any other
		// value, such as 0, throws IllegalArgumentException.
		switch( resultStyle )
		{
			case 1:
				params = new SearchFilter2( "single-search" );
				break;
			case 2:
				params = new SearchFilter2( "suggest" );
				break;
			case 3:
				params = new SearchFilter2( "geocode" );
				break;
			default:
				throw new IllegalArgumentException( "result style type parameter is invalid" ); //$NON-NLS-1$
		}
	}

	public SearchRequest2( final GeoLocation locationRef, final String aName, final FilterList searchFilter )
	{
		super( locationRef != null ? locationRef : new GpsPoint( -999, -999 ), aName );

		params = searchFilter;
	}

	@Override
	public final void setName( final String aName )
	{
		super.setName( aName );
		searchText = aName;
	}

	public final String getSearchText()
	{
		return searchText;
	}
}
