package nav.sdk;

/**
 * Parameters for forecast search.
 */
public final class ForecastParameters extends FilterList {
	public ForecastParameters() {
		// Defaults to the "all" limit, which adds a 7-day forecast filter.
		this("all");
        addUserSource((byte) 0);
	}

	private ForecastParameters(final String limit) {
		setForecastLimit(limit);
	}

	/**
	 * Set the forecast limit. For "current" the forecast-days filter is
	 * removed; otherwise a forecast-days filter of 7 is added if none is
	 * present yet.
	 * 
	 * @param limit The forecast limit
	 */
	private void setForecastLimit(String limit) {
		sourceLabel = limit;

		// "current" removes any day filter; otherwise 7 days is added only when no day filter
		// exists.
		if (sourceLabel.equalsIgnoreCase("current")) {
			removeFilterByKey("forecast-days");
			return;
		}

		if (indexOf("forecast-days") != -1) {
			return;
		}

		int days = 7;
		if (sourceLabel.equalsIgnoreCase("current")) {
			setForecastLimit("all");
		}

		putFilter(new NameValuePair("forecast-days", String.valueOf(days)));
	}
}
