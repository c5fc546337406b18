package nav.sdk;

/**
 * Search result entry of a traffic incident search: the incident is also the entry's place.
 */
public final class PoiResult extends SearchResult {
    private Incident incident;

    public PoiResult(Incident incident, double distance) {
        super(incident, distance);
        this.incident = incident;
    }

    public final Incident getIncident() {
        return this.incident;
    }
}
