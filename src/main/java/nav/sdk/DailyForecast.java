package nav.sdk;

/**
 * One day's forecast of a weather place, as a weather-forecast element gives it. A field the
 * reply leaves out stays 0 or null.
 */
public final class DailyForecast {
    public long date;
    public double highTemperature;
    public double lowTemperature;
    public long relativeHumidity;
    public double windSpeed;
    public long windDirection;
    public long precipitationProbability;
    public String condition;
    public long conditionCode;
    public long uvIndex;
    public String uvDescription;
    public String sunrise;
    public String sunset;
    public String moonrise;
    public String moonset;
    public long moonPhase;
    public long updateTime;
}
