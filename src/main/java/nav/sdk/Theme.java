package nav.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * A tile store: finds tiles for the tile keys it is given and can be cancelled while it fetches.
 */
public abstract class Theme extends SearchResultProvider implements NBRequest {
}
