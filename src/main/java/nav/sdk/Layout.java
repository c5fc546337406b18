/*
 * Builds a flat tree of ArchiveEntry nodes from parallel flag and key arrays. An entry's parent is
 * the entry before it, unless it closes a sibling that is pending on the stack. Each entry's data
 * offset is the running total of earlier child-name counts, which ends in size. Unbalanced flags
 * throw DefaultSession.
 */
package nav.sdk;

import java.util.Stack;

final class Layout {
    ArchiveEntry[] nodes;
    byte[][] buffers;
	int size;

	Layout(int[] requests,
				   RequestKey[] nodeKeys) throws ConfigException, SdkException {
		Stack siblings = new Stack();
		nodes = new ArchiveEntry[requests.length];
		boolean needSibling = false;
		int i;
		for (i = 0; i < nodes.length; i++) {
			// Bit 2: the next entry closes an open sibling; bit 1: this entry ends its sibling chain.
			boolean startChild = (requests[i] & 2) != 0;
			boolean lastSibling = (requests[i] & 1) != 0;
			RequestKey key = nodeKeys[i];
			ArchiveEntry entry = nodes[i] = new ArchiveEntry(this, key, i);
			// For example, with flags {0,3,1}: entry 0 is pushed; entry 1 gets parent 0 and ends
			// its chain; entry 2 pops entry 0, becomes its nextSibling and takes parent -1.
			if (needSibling) {
				if (siblings.empty()) throw new DefaultSession();
				ArchiveEntry sibling = (ArchiveEntry) siblings.pop();
				sibling.nextSibling = i;
				entry.parentIndex = sibling.parentIndex;
				needSibling = false;
			}
			else entry.parentIndex = i - 1;
			if (startChild) {
				needSibling = true;
			}
			if (lastSibling) entry.nextSibling = -1;
			else siblings.push(entry);
			entry.dataOffset = size;
			size += entry.getChildNameCount();
		}
		if (!siblings.empty()) throw new DefaultSession();
	}
}
