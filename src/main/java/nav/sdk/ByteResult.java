/*
 * Holds the bytes and exhaustion flag copied from a SyncState; until setResult runs, hasMoreResult
 * is false and getPayload returns null.
 */
package nav.sdk;

public class ByteResult implements ResultSource {

	public final void setResult(SyncState syncstate) {
		hasMoreResult = !syncstate.exhausted;
		// The array is kept by reference, so later changes to it through the SyncState show up in
		// getPayload.
		bdata = syncstate.state;
	}

	public final boolean hasMoreResult() {
		return hasMoreResult;
	}

	public final byte[] getPayload() {
		return bdata;
	}

	private boolean hasMoreResult;
	private byte bdata[];
}
