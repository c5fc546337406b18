/*
 * Routes engine search events: event 87 is cast to PoiEventResults with the request as BasePlugin
 * and handed to the wrapped EventSearchListener, and every other event goes to SearchEventAdapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class PoiSearchListener extends SearchEventAdapter {

	public PoiSearchListener(EventSearchListener callback) {
		super(callback);
	}

	@Override
	protected final void onSearchResult(PoiEventResults eventresults,
			BasePlugin baseplugin) {
		if (listener != null) {
			((EventSearchListener) listener).onSearchResult(eventresults,
					baseplugin);
		}
	}

	@Override
	public final void onResult(com.jalnetec.nb.NBRequest b, int i, NBException nbexception,
			int j, Object obj) {
		switch (i) {
		case 87:
			// The casts throw ClassCastException if event 87 arrives with other types.
			onSearchResult((PoiEventResults) obj, (BasePlugin) b);
			return;
		default:
			super.onResult(b, i, nbexception, j, obj);
			break;
		}
	}
}
