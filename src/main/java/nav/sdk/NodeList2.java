package nav.sdk;

/**
 * Singly linked list of the grid positions of one map point, one node per zoom level.
 */
final class NodeList2 {
	final class Node {
		int zoomLevel;
		int x;
		int y;
		Node next;
	}

	Node root;
}
