package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Delivers category lists (status 88) to the search result listener; other events get the
 * default handling.
 */
public final class CategoryResultAdapter extends RequestEventAdapter {

    public CategoryResultAdapter(SearchResultListener listener) {
        super(listener);
    }

    @Override
    public final void onResult(NBRequest r, int status, NBException e, int p, Object values) {
        if (status == 88) {
            if (listener != null) {
                ((SearchResultListener) listener).onResult((SearchResponse) values, (ResponseCallback) r);
            }
        } else {
            super.onResult(r, status, e, p, values);
        }
    }
}
