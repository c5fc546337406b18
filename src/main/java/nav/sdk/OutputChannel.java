package nav.sdk;

/**
 * An OutputChannel accepts named frames to send to the server.
 */
public interface OutputChannel {

	/**
	 * Write the packet to the channel, returns 
	 * the total number of bytes written.   
	 * 
	 * @param	name		The name identifying the packet
	 * @param	contents	The body of the packet to write
	 * @throws	ConfigException	An exception occured while encoding
	 */
	public int write2(String name, byte[] contents) throws ConfigException;
}
