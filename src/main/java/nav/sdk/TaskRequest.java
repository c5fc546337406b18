/*
 * Package-private ProximityPoiRequest that passes its query and listener straight through.
 */
package nav.sdk;

final class TaskRequest extends ProximityPoiRequest
{
	TaskRequest(SearchQuery searchQuery,TransactionListener listener)
	{
		super(searchQuery, listener);
	}
}
