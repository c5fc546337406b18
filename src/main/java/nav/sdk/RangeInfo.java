/*
 * Holds low, mid and high values, and passes the rssi argument to the IntHolder constructor.
 */
package nav.sdk;

public class RangeInfo extends IntHolder {
	private int low, mid, high;
	
	public RangeInfo(int low, int mid, int high, int rssi) {
		super(rssi);
		this.low = low;
		this.mid = mid;
		this.high = high;
	}
	
	public final int getLow() {
    	return low;
	}

	public final int getMid() {
    	return mid;
	}

	public final int getHigh() {
    	return high;
	}
}
