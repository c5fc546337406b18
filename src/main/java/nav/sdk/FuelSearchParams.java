package nav.sdk;

/**
 * Filter parameters for a fuel search.
 */
public final class FuelSearchParams extends FilterList
{
	/**
	 * Create new FuelSearchParams.
	 */
	public FuelSearchParams()
	{
		// Defaults: fuel type "r", user source 0, source label "all".
		this("r");
		addUserSource((byte)0);
	}
	
	private FuelSearchParams(String type)
	{
		sourceLabel = "all";
		setFuelType(type);
	}
	
	/**
	 * Set the fuel type.
	 */
	public final void setFuelType(String fuelType)
	{
		putFilter(new NameValuePair("fuel-type", fuelType));
	}
}
