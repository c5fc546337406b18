package nav.sdk;

/**
 * A persistent blob store
 */
public interface BlobStore
{

	/**
	 * Storing element in blob store
	 * @param data
	 * @return entry id
	 * @throws NavException
	 */
	int store(byte [] data) throws NavException;

	/**
	 * Current blob store size
	 */
	int size();
	
	/**
	 * Read blob store entry
	 * @param id
	 * @return byte array
	 * @throws NavException
	 */
	byte [] read(int id) throws NavException;
		
	/**
	 * Remove blob store entry
	 * @param id
	 * @throws NavException
	 */
	void remove(int id) throws NavException;
	
	/**
	 * Update blob store entry
	 * @param id
	 * @param data
	 * @param index
	 * @param Length
	 * @throws NavException
	 */
	void write(int id, byte[] data, int index, int Length)
		throws NavException;
	
	/**
	 * Close blob store
	 * @throws NavException
	 */
	void close() throws NavException;
	
	/**
	 * Gets the first item of blob store which matches the given key.
	 */
	 Loadable get(ItemComparator key)
      throws NavException;	 
	 
	 /**
	  * Unlike the other operations, clear declares no NavException.
	  */
	 void clear();
}
