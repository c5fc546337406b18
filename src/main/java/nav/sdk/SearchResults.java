package nav.sdk;

import java.util.Vector;

/**
 * Models results from a POI source.
 */
public final class SearchResults extends PoiSearchResults {
	private Vector results = new Vector();

	@Override
	public final PoiResult getPoiResult(int index) throws java.lang.IndexOutOfBoundsException {
		return (PoiResult) results.elementAt(index);
	}

	/**
	 * Return count of result.
	 * 
	 * @return count of result
	 */
	@Override
	public final int getResultCount() {
		// When empty, this returns 0 and getResult throws for any index.
		if (results == null) {
			return 0;
		}
		return results.size();
	}

	public final void addResult(PoiResult result) {
		results.addElement(result);
	}

	/**
	 * Package-private setters for inherited fields. Only nav.sdk code can change them.
	 */
	final void setTag(Object tag) {
		this.result = tag;
	}

	final void setFinished(boolean finished) {
		this.finished = finished;
	}
}
