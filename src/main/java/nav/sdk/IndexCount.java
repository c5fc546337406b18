/*
 * Mutable holder pairing an index with a count. Both start at zero, and the setters accept any int
 * without checks.
 */
package nav.sdk;

public final class IndexCount {
	private int index;
	private int count;

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int anIndex) {
		index = anIndex;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int aCount) {
		count = aCount;
	}
}
