/*
 * A ProximityPoiRequest built from a SearchQuery or a LabeledItem. getSession casts params to
 * LabeledItem.
 */
package nav.sdk;

class RequestWrapper extends ProximityPoiRequest {
	RequestWrapper(SearchQuery c, TransactionListener rtn) { super(c,rtn);}
	RequestWrapper(LabeledItem c, TransactionListener rtn) { super(c,rtn);}
	
	public LabeledItem getSession() {
		return (LabeledItem)params;
	}
}
