/*
 * Filter list base for searches keyed by one id, where each subclass names that key through idKey.
 * The constructor sets the source label to all. inheritIds copies an id from another filter list
 * into this one under this class's key. Start and end times are stored as decimal text filters.
 */
package nav.sdk;

public abstract class SearchFilter3 extends FilterList {

    public SearchFilter3() {
        sourceLabel = "all";
    }

    private void addIdParam(String p) {
        putFilter(new NameValuePair(idKey(), p));
    }

    protected abstract String idKey();

    /**
     * Takes the first id found: the list's value under this class's key, then for another
     * SearchFilter3 its own key, then venue-id, movie-id, theater-id and event-content-id in that
     * order. Whichever key it came from, the id is stored under this class's key, and nothing is
     * added when none is found.
     */
    public final void inheritIds(FilterList list) {
        String id = list.getValue(idKey());
        if (id != null) {
            addIdParam(id);
        } else {
            boolean addedId = false;
            if (list instanceof SearchFilter3) {
                SearchFilter3 that = (SearchFilter3) list;
                id = that.getValue(that.idKey());
                if (id != null) {
                    addIdParam(id);
                    addedId = true;
                }
            }
            if (!addedId) {
                id = list.getValue("venue-id");
                if (id != null) {
                    addIdParam(id);
                } else {
                    id = list.getValue("movie-id");
                    if (id != null) {
                        addIdParam(id);
                    } else {
                        id = list.getValue("theater-id");
                        if (id != null) {
                            addIdParam(id);
                        } else {
                            id = list.getValue("event-content-id");
                            if (id != null) {
                                addIdParam(id);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setStartTime(long startTime) {
        putFilter(new NameValuePair("start-time", String.valueOf(startTime)));
    }

    public void setEndTime(long endTime) {
        putFilter(new NameValuePair("end-time", String.valueOf(endTime)));
    }
}
