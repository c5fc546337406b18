package nav.sdk;

/**
 * Current weather conditions of a weather place, as a proxmatch's weather-conditions element
 * gives them. A field the reply leaves out stays 0 or null.
 */
public final class CurrentWeather {
    public double temperature;
    public double dewPoint;
    public long relativeHumidity;
    public double windSpeed;
    public long windDirection;
    public double windGust;
    public double pressure;
    public String condition;
    public long conditionCode;
    public String sky;
    public double ceiling;
    public long visibility;
    public double heatIndex;
    public double windChill;
    public double snowDepth;
    public double maxTemp6hr;
    public double maxTemp24hr;
    public double minTemp6hr;
    public double minTemp24hr;
    public double precipitation3hr;
    public double precipitation6hr;
    public double precipitation24hr;
    public long updateTime;
    public int utcOffset;
}
