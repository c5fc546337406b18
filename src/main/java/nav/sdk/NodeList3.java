/*
 * Keeps integer pairs in a doubly linked list whose position depends on matching values. add()
 * scans from the head and places the new pair next to the first node whose values match it, or at
 * the head when no node matches. nodes() walks the list from head along next links, and toString()
 * prints the pairs in that order. Only head is stored, with no tail or size.
 */
package nav.sdk;

import java.util.Enumeration;

public final class NodeList3 {
	private static final class NodeEnumerator implements Enumeration {
		private Node current;

		public NodeEnumerator(Node node) {
			current = node;
		}

		public final boolean hasMoreElements() {
			return (current != null);
		}

		public final Object nextElement() {
			Node node = current;
			current = current.next;
			return node;
		}
	}

	static final class Node {
		/**
		 * The first member of the 2-tuple
		 */
		int first;
		/**
		 * The second member of the 2-tuple
		 */
		int second;
		/**
		 * The next node in the list
		 */
		Node next;
		/**
		 * The previous node in the list
		 */
		Node prev;
	}

	Node head;

	/**
	 * An O(n) scan; each node is tested for both conditions before moving on, so the first node
	 * matching either condition decides the position.
	 */
	public final void add(int first, int second) {
		Node newNode = new Node();
		newNode.first = first;
		newNode.second = second;
		newNode.prev = newNode.next = null;
		if (head == null) {
			head = newNode;
		} else {
			Node currNode = head;
			while (currNode != null) {
				// Example: with the list (5,7), adding (7,9) matches first == currNode.second and
				// goes in front, giving (7,9) (5,7). Adding (1,5) instead matches second ==
				// currNode.first and goes after, giving (5,7) (1,5).
				if (first == currNode.second) {
					Node prevNode = currNode.prev;
					currNode.prev = newNode;
					newNode.next = currNode;
					newNode.prev = prevNode;
					if (prevNode != null)
						prevNode.next = newNode;
					if (currNode == head)
						head = newNode;
					break;
				} else if (second == currNode.first) {
					Node nextNode = currNode.next;
					currNode.next = newNode;
					newNode.prev = currNode;
					newNode.next = nextNode;
					if (nextNode != null)
						nextNode.prev = newNode;
					break;
				} else
					currNode = currNode.next;
			}
			if (currNode == null) { // No adjacent node found: insert this node
				// before all currently existing nodes.
				newNode.next = head;
				head.prev = newNode;
				head = newNode;
			}
		}
	}

	public final Enumeration<Node> nodes() {
		return new NodeEnumerator(head);
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		Enumeration enumeration = nodes();
		while (enumeration.hasMoreElements()) {
			Node n = (Node) enumeration.nextElement();
			buffer.append("(").append(n.first).append(", ").append(n.second).append(") ");
		}
		return buffer.toString();
	}
}
