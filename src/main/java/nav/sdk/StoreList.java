/*
 * Exposes a package-visible vector of stores by count and by index; elements must be CouponSource
 * instances.
 */
package nav.sdk;

import java.util.Vector;

public final class StoreList extends ByteResult implements StoreProvider {
	Vector stores = new Vector();

	public final int getStoreCount() {
		return stores.size();
	}

	public final CouponSource getStore(int index) {
		return (CouponSource) stores.elementAt(index);
	}
}
