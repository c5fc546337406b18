/*
 * Plain holder of forecast and observation values, filled field by field.
 */
package nav.sdk;

public final class ForecastData {
    public float tempMax;
    public float tempMin;
    public long validFrom;
    public float feelsLike;
    public long validUntil;
    public float dewPoint;
    public float humidity;
    public String summary;
    public long dayLength;
    public String iconName;
    /**
     * These four fields start at -1.0f, while every other numeric field defaults to 0.
     */
    public float uvIndex = -1.0f;
    public long observedAt;
    public float pressure;
    public float windSpeed;
    public float windGust;
    public float windDirection;
    public float visibility;
    public float precipChance;
    public float cloudCover;
    public float precipAmount = -1.0f;
    public float rainAmount = -1.0f;
    public float snowAmount = -1.0f;
    public long forecastId;
    public int weatherCode;
}
