package nav.sdk;

/**
 * Search result entry that keeps its source object.
 */
public final class CouponOverlay extends SearchResult {

    private WeatherForecasts source;

    /**
     * setSource also makes the forecast the entry's place, so getSource and getPlace stay in step.
     */
    public CouponOverlay(WeatherForecasts weatherForecast, double cellSize) {
        super(weatherForecast, cellSize);
        setSource(weatherForecast);
    }

    /**
     * Gets place on map.
     * 
     * @return the place.
     */
    @Override
    public final Place2 getPlace() {
    	return super.getPlace();
    }

    public final WeatherForecasts getSource() {
        return source;
    }

    /**
     * Changing the source also replaces the place.
     */
    public final void setSource(WeatherForecasts source) {
        this.source = source;
        this.setPlace(source);
    }

}
