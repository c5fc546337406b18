package nav.sdk;

/**
* A Point of Interest (POI)
*/
public final class Poi
{
	// privates
	private String url;
	private Rating rating;
	private FormattedTextList category; // category
	private String name;               // name
	private FilterList filters;      /* table of filters of the POI */ 

	public final String getUrl() { return url; }
	public final void setUrl(String url) { this.url = url; }
	
	public final boolean hasRating() { return rating!=null; }
	/**
	 * This and getMPAARating need a rating to be set; check hasRating first.
	 */
	public final int getRatingStar() { return rating.getStar(); }
	public final String getMPAARating() { return rating.getLabel(); }

	public final void setRating(Rating rating) { this.rating = rating; }


	public final FormattedTextList getCategory() { return category; }
	public final void setCategory(FormattedTextList cat) { category = cat; }
	/** Returns the full name of the poi */
	public final String getName() { return name; }
	/** Sets the full name of the poi */
	public final void setName(String s) { name = s; }



	public final void setFilters(FilterList flst) { filters = flst; }

	/**
	 * The first list passed in becomes the POI's own list object. Later lists are merged into it,
	 * so that first caller's list changes too.
	 */
	public final void addFilters(FilterList flst)
	{
		if (filters == null)
			filters = flst;
		else
			filters.addFilters(flst);
	}

	public final String getFilter(String key)
	{
		// Returns null when no filter list has been set.
		if (filters != null)
			return filters.getValue(key);
		return null;
	}

	public final FilterList getFilters()
	{ return filters; }
}
