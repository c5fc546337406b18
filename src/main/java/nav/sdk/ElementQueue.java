package nav.sdk;

import java.util.Vector;

/**
 * FIFO of RetryConfig items, oldest first.
 */
public class ElementQueue {

	/**
	 * Creates a ElementQueue with the given initial capacity.
	 *
	 * @param capacity the initial capacity of the queue
	 */
	public ElementQueue(int capacity) {
		items = new Vector(capacity);
	}


	/**
	 * Gets the number of items in the queue.
	 *
	 * @return the size of the queue
	 */
	public final int size() {
		return items.size();
	}


	/**
	 * Always returns true. Null and duplicates are accepted, and a stored null polls out like an
	 * empty queue.
	 */
	public boolean add(RetryConfig o) {
		items.addElement(o);
		return true;
	}
	
	/**
	 * Removes and returns the next item from the queue.
	 *
	 * @return the next item, or null if the queue is empty
	 */
	public RetryConfig poll() {
		// check for empty
		if (items.size() == 0) return null; 
		// Removing index 0 shifts every remaining element down one slot.
		RetryConfig re = (RetryConfig)items.elementAt(0);
		items.removeElementAt(0);		//remove 1st elem
		return re;
	}

	private Vector items;

}
