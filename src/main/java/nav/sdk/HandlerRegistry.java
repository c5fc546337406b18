package nav.sdk;

/**
 * <p>
 * Interface of an object that holds handlers which can be looked up, started, stopped and reset.
 * </p>
 *
 */

public interface HandlerRegistry {
	/**
	 * Sets the handler.
	 *
	 * @param handler The handler to set
	 */
	void setHandler(Packer handler);

	/**
	 * Finds the handler of the given type.
	 *
	 * @param type The type of handler
	 */
	Packer findHandler(String type);

	/**
	 * Starts all the handlers.
	 */
	void startAll();

	/**
	 * Closes the handlers.
	 */
	void close();

	/**
	 * Resets all the handlers.
	 */
	void reset();
}
