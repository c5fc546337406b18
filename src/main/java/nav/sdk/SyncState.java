/*
 * Parsed sync status: exhausted is true when AnimationController.getOnlyChild finds an exhausted
 * child in the node, and state holds the node's state attribute bytes as returned.
 */
package nav.sdk;

public final class SyncState {
    boolean exhausted;
    byte[] state;

    public static SyncState parseState(DataNode dataNode) {
        SyncState syncState = new SyncState();
        syncState.exhausted = AnimationController.getOnlyChild(dataNode, "exhausted") != null;
        syncState.state = dataNode.getAttribute("state");
        return syncState;
    }
}
