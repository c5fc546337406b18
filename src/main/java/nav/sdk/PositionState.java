/*
 * Package-private position record: coordinates start at -999, the cache index at -1, with a fresh
 * two-slot grid array.
 */
package nav.sdk;

final class PositionState
{
	double latitude = -999;
	double longitude = -999;
	int[] gridPos = null;

	int cacheIndex = -1;

	NodeList2 cache = null;

	PositionState( final MapPin pos )
	{
		gridPos = new int[2];
		cache = new NodeList2();
	}
}
