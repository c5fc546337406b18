package nav.sdk;

import java.util.Hashtable;

/**
 * Forms a ring cache of value-key 'slots'.  Cache can be accessed either
 * by key or through the numeric slot associated with the value.  This gives
 * the ring cache the benefit of fast access (data value) using value-key pairs, as long 
 * as the data is analyzed with slot in mind (May not necessarily return valid data if the
 * values aren't updated correctly).
 */
public final class RingCache
{
	RingBuffer ring;
	Index index;

	/**
	 * Instantiates a ring cache, and sets the size to "qsize".
	 * Note: Neither the queue or indexes are resized.  The qsize important in that it defines
	 * the number of slots in the queue.
	 * 
	 * @param qsize The number of slots in the queue.
	 */
	public RingCache(int qsize)
	{
		ring = new RingBuffer(this, qsize);
		index = new Index();
	}
	
	/**
	 * Returns the cache entry associated with the <code>key</code> parameter from
	 * the queue, or <code>null</code> if the slot now holds another key.
	 */
	public final Entry getEntry(String key)
	{
		Entry e = null;
		int slotNumber = -1;
		Integer i;
		
		if ((i = (Integer) index.map.get(key)) != null) {
			slotNumber = i.intValue();
		}
		if (slotNumber != -1) {
			e = ring.getSlot(slotNumber);
			if (key.equals(e.getKey()) == false) {
				e = null;
			}
		}

		return e;
		
	}
	
	/**
	 * Adds a value-key slot to the queue, unless the queue is full.  The slot is
	 * indexed by key.  Always returns <code>false</code>.
	 * <p>
	 * If this has been the first time queue slot is visited, a new slot is
	 * created in the queue.  Otherwise, the current queue slot is overwritten.</p>
	 * <p>
	 * The caller is responsible for handling a non-destructive expelling cycle: The
	 * caller is responsible for ensuring that the overwritten cache value is
	 * accounted for.</p>
	 * 
	 */
	public final boolean addEntry(int value, String key)
	{
		int slot;
		
		if (ring.isFull() == false) {
			slot = ring.add(value, key);
			index.map.put(key, new Integer(slot));
		}

		return false;
	}

	/**
	 * The Index class.  Indexes entries (by key) to a ring cache, so we may do 'key lookups'
	 * on the entries in the ring.
	 * 
	 */
	static class Index
	{
		Hashtable map = new Hashtable();
	}

	/**
	 * A cache entry holding a value and its key.
	 * 
	 */
	public static class Entry
	{
		private int value;
		private String key;
		
		public int getValue()
		{
			return value;
		}
		
		public String getKey()
		{
			return key;
		}
		
		Entry(int slot, int value, String key)
		{
			this.value = value;
			this.key = key;
		}
	
		void setValue(int value)
		{
			this.value = value;
		}
	
		void setKey(String key)
		{
			this.key = key;
		}

		public Entry()
		{
		}

		public static StringValue newValue(String text)
		{
			return new StringValue(text);
		}
	}
	
}
