/*
 * Holds one search hit: the place and distance set at construction, plus route, edge, search info
 * and turn data attached later through setters. The attached fields stay null until set. Distance
 * has no setter, so of the constructor values only the place can be replaced. getPlace alone is
 * not final, so subclasses may override it.
 */
package nav.sdk;

public class SearchResult {

    private Place2 place;
    private double distance;

    private FilterList route;

    private PoiDetails edge;

    /**
     * Untyped slot; callers must cast the value they read back.
     */
    private Object searchInfo;

    private StringMapper turn;

    public SearchResult(Place2 place, double distance) {
        this.place = place;
        this.distance = distance;
    }

    public Place2 getPlace() {
        return place;
    }

    public final void setPlace(Place2 place) {
        this.place = place;
    }

    public final double getDistance() {
        return distance;
    }

    public final FilterList getRoute() {
        return route;
    }

    public final void setRoute(FilterList route) {
        this.route = route;
    }

    public final PoiDetails getEdge() {
        return edge;
    }

    public final void setEdge(PoiDetails poiDetails) {
        edge = poiDetails;
    }

    public final Object getSearchInfo() {
        return searchInfo;
    }

    public final void setSearchInfo(Object obj) {
        searchInfo = obj;
    }

    public final StringMapper getTurn() {
        return this.turn;
    }

    public final void setTurn(StringMapper stringMapper) {
        this.turn = stringMapper;
    }
}
