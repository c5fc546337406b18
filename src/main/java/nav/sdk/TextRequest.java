package nav.sdk;

public final class TextRequest extends SearchQuery {

	public TextRequest(GeoLocation where, String search) {
		this(where, search, null);
	}

	private TextRequest(GeoLocation where, String search, String fuelType) {
		super(where);
		// The search string becomes the scheme. setText writes into FuelSearchParams, so params
		// must stay that type.
		super.scheme = search;
		super.params = new FuelSearchParams();
	}

	/**
	 * Sets the text of the request parameters.
	 * @param ft the text
	 */
	public void setText(String ft){
		((FuelSearchParams)super.params).setFuelType(ft);
	}
}
