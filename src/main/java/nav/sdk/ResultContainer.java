/*
 * Extends RouteResults with a list of search results in insertion order, start and end
 * FuelSettings links, and a table of byte arrays keyed by data type. setPayload and setComplete
 * write the inherited result and finished fields. getResult and getResult2 read the same list
 * under different casts.
 */
package nav.sdk;

import java.util.Hashtable;
import java.util.Vector;

public final class ResultContainer extends RouteResults {
	private Vector results = new Vector();
	private FuelSettings startLink, endLink;
	private Hashtable values = new Hashtable();

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for any index outside 0 to
	 * getResultCount() - 1.
	 */
	public final SearchResult getResult(int index) throws IndexOutOfBoundsException {
		return (SearchResult) results.elementAt(index);
	}

	public final int getResultCount() {
		return results.size();
	}

	public final void addResult(SearchResult result) {
		results.addElement(result);
	}

	public final void setPayload(Object onboardPayload) {
		result = onboardPayload;
	}

	public final void setComplete(boolean status) {
		finished = status;
	}

	public final FuelSettings getStartRoute() {
		return startLink;
	}

	public final FuelSettings getEndRoute() {
		return endLink;
	}

	public final CouponRouteOverlay getResult2(int index) throws IndexOutOfBoundsException {
		// Throws ClassCastException if the element at that index is not a CouponRouteOverlay.
		return (CouponRouteOverlay) results.elementAt(index);
	}

	public final void setStartLink(FuelSettings aStartLink) {
		startLink = aStartLink;
	}

	public final void setEndLink(FuelSettings anEndLink) {
		endLink = anEndLink;
	}

	public final void putValue(String dataType, byte[] data) {
		// A null type or null data throws NullPointerException from Hashtable, and a repeated type
		// replaces the earlier array.
		values.put(dataType, data);
	}
}
