package nav.sdk;

/**
 * This class does *not* synchronize the int it holds.  If you share
 * it with other threads you must synchronize it yourself.
 *
 */
public abstract class IntHolder {
	
	/**
	 * Creates a new instance of this class.  The instance is
	 * initialized to the given initial default value.
	 *
	 * @param initVal the default value
	 */
	public IntHolder(int initVal) {
		value = initVal;
	}
	
	
	/**
	 * Gets the current value of this holder.
	 *
	 * @return the stored value
	 */
	public final int getValue() {
		return this.value;
	}
	
	
	/**
	 * Sets the value of this holder.  The previous value
	 * will automatically be replaced by the new value.
	 *
	 * @param newVal the new value
	 */
	public final void setValue(int newVal) {
		this.value = newVal;
	}
	
	
	/**
	 * Plain field with no locking. A get-then-set from two threads can lose an update.
	 */
	private int value;
}
