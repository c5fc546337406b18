package nav.sdk;

/**
 * A weather request is used to retrieve weather reports for a specific location.
 * 
 */
public final class WeatherRequest extends SearchQuery
{
	public WeatherRequest(GeoLocation location)
	{
		super(location);
		scheme = "weather";
        params = new ForecastParameters();
	}
}
