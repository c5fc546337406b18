/*
 * Orders two objects; the sign of the int result gives their order.
 */
package nav.sdk;

public interface ItemComparator {
	int compare(Object o1, Object o2);
}
