/*
 * Keeps one current-weather value and a growable list of daily forecasts, read back in the order
 * they were added, by 0-based index.
 */
package nav.sdk;

import java.util.Vector;

public final class WeatherForecasts extends Place2
{
	private CurrentWeather weather;
	private Vector forecasts;

	public WeatherForecasts()
	{
		forecasts = new Vector( 1 );
	}

	public final CurrentWeather getWeather()
	{
		return weather;
	}

	public final void setWeather( CurrentWeather weather )
	{
		this.weather = weather;
	}

	public final int getWeatherForecastCount()
	{
		return forecasts.size();
	}

	public final DailyForecast getWeatherForecast( int i ) throws IndexOutOfBoundsException
	{
		// An index outside 0 to count-1 makes the Vector throw ArrayIndexOutOfBoundsException.
		return (DailyForecast)forecasts.elementAt( i );
	}

	public final void addWeatherForecast( DailyForecast forecast )
	{
		forecasts.addElement( forecast );
	}
}
