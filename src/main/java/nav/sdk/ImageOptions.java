package nav.sdk;

/**
 * ImageOptions holds the mode, data and limit options for an image.
 */
public class ImageOptions extends MessageChannel
{
	/**
	 * Empty array used as the initial data.
	 */
	private static final byte[] ByteArrayInitializer = new byte[0];

	/**
	 * The mode of the image options.
	 */
	private byte mode = 1;

	/**
	 * This byte array will hold the binary data, if such is the case.
	 */
	private byte[] data = ImageOptions.ByteArrayInitializer;

	/**
	 * The data limit.
	 */
	private int limit = 10;

	/**
	 * Determine whether the options has been enabled.
	 */
	private boolean enabled = true;

	/**
	 * Sets the mode to be used for the image options.
	 * 
	 * @param mode
	 */
	public final void setMode(final byte mode)
	{
		// Default is 1.
		this.mode = mode;
	}

	/**
	 * @return byte the image options mode.
	 */
	public final byte getMode()
	{
		return mode;
	}

	/**
	 * Sets the array to be used for the image options.
	 * 
	 * @param data
	 */
	public final void setData(final byte[] data)
	{
		// Stores the given array itself, without copying; null is accepted.
		this.data = data;
	}

	/**
	 * @return byte[] the image options data
	 */
	public final byte[] getData()
	{
		// Returns the stored array itself, so changes to it alter these options.
		return data;
	}

	/**
	 * Set the data limit.
	 * 
	 * @param limit
	 */
	public final void setLimit(final int limit)
	{
		// Default is 10; no range is enforced.
		this.limit = limit;
	}

	public final int getLimit()
	{
		return limit;
	}

	/**
	 * Always true; nothing in this class changes enabled.
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}
}
