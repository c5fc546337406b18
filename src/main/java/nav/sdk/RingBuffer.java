package nav.sdk;

import java.util.Vector;

/**
 * Forms a queue of value-key 'slots'.
 * <p>
 * When the queue wraps around, entries will be directly overwritten (the entry
 * object already in the slot is reused). </p>
 * <p>
 * The caller is responsible for handling a non-destructive expelling cycle: The
 * caller is responsible for ensuring that the overwritten queue value is
 * accounted for.</p>
 *
 */
class RingBuffer
{
	private int count;
	private int tail;
	private int head;
	
	/**
	 * The slots of the queue.  Use size() for the number of entries in the queue.
	 */
	private RingCache.Entry [] slots;

	RingBuffer(RingCache parent, int qsize)
	{
		this.slots = new RingCache.Entry[ qsize ];
		this.tail = 0;
		this.head = 0;
		this.count = 0;
	}

	/**
	 * Resets the status, empties the queue, and sets back to factory defaults.
	 * Slots will still be available, but the queue will be reset.
	 */
	final void reset()
	{
		tail = 0;
		head = 0;
		count = 0;
		
		for (int x=0; x<slots.length; x++) {
			slots[x] = null;
		}
	}

	/**
	 * Returns whether every slot of the queue holds an entry.
	 */
	final boolean isFull()
	{
		if (count == slots.length) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the queue holds no entries.
	 */
	final boolean isEmpty()
	{
		if (count == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the number of items currently in the queue.
	 */
	final int size()
	{
		return count;
	}

	/**
	 * Returns the object in the slot at <code>slotNumber</code>, or null
	 * if there is no value in there.  Performs no boundary checking.
	 */
	final RingCache.Entry getSlot(int slotNumber)
	{
		return slots[ slotNumber ]; 
	}

	/**
	 * Puts the value/key into the slot at the tail of the queue, reusing the entry
	 * already there.  The slot number is returned.<br>
	 * Note: No boundary checking is done.
	 */
	final int add(int value, String key)
	{	
		int slotAddedTo = tail;
		RingCache.Entry item = null;
		
		if ((item = slots[ tail ]) == null) {
			item = new RingCache.Entry(tail, value, key);
			slots[ tail ] = item;
		} else {
			item.setValue(value);
			item.setKey(key);
		}

		count++;
		tail++;
		tail = tail % slots.length;

		return slotAddedTo;
	}

	/**
	 * Removes and returns the head of the queue.
	 * @return A queue item.
	 */
	final RingCache.Entry remove()
	{
		RingCache.Entry e = slots[ head ];

		count--;
		head++;
		head = head % slots.length;
		
		// The object is still kept around for reuse.
		return e;
	}

	/**
	 * Returns the head of the queue.  The head will still be the head
	 * of the queue after this call returns.
	 * @return The value of the head of the queue.
	 */
	final RingCache.Entry peek()
	{
		RingCache.Entry e = slots[ head ];
		
		return e;
	}

	RingBuffer()
	{
	}

	/*
	 * Appends cell tower and wifi element information, and the optional location
	 * settings, to the request node.
	 */
	static void appendCellInfo(XmlElement node, RouteRequest2 request2)
	{
		int count = request2.getSize();
		XmlElement tower, wifi = tower = null;
		for (int i = 0; i < count; i++) {
			IntHolder cell = request2.getWaypoint(i);
			if (cell instanceof RangeInfo) {
				if (tower == null) {
					tower = new XmlElement("network-type", node);
				}
				XmlElement cdma = new XmlElement("cdma", tower);
				RangeInfo rangeInfo = (RangeInfo)cell;
				MapProjection.putLittleEndianLong(cdma, "nid", rangeInfo.getMid());
				MapProjection.putLittleEndianLong(cdma, "sid", rangeInfo.getLow());
				MapProjection.putLittleEndianLong(cdma, "cellid", Math.abs(rangeInfo.getHigh()));
				MapProjection.putLittleEndianLong(cdma, "signal-strength", Math.abs(rangeInfo.getValue()));
			} else if (cell instanceof Bounds) {
				if (tower == null) {
					tower = new XmlElement("network-type", node);
				}
				XmlElement gsm = new XmlElement("gsm", tower);
				Bounds bounds = (Bounds)cell;
				MapProjection.putLittleEndianLong(gsm, "mcc", bounds.getLeft());
				MapProjection.putLittleEndianLong(gsm, "mnc", bounds.getTop());
				MapProjection.putLittleEndianLong(gsm, "lac", bounds.getRight());
				MapProjection.putLittleEndianLong(gsm, "cellid", Math.abs(bounds.getBottom()));
				MapProjection.putLittleEndianLong(gsm, "signal-strength", Math.abs(bounds.getValue()));
			} else if (cell instanceof WifiScanResult) {
				if (wifi == null) {
					wifi = new XmlElement("network-type", node);
				}
				XmlElement wifiNode = new XmlElement("wifi", wifi);
				WifiScanResult result = (WifiScanResult)cell;
				ParamUtil.addStringParam(wifiNode, "mac-address", result.getMacAddress());
				MapProjection.putLittleEndianLong(wifiNode, "signal-strength", Math.abs(result.getValue()));
			}
		}
		if (request2.isAvoidHighways()) {
			if (request2.isWantLocationTiles()) {
				node.addChild(new XmlElement("want-location-tiles-version-1"));
			}
			if (request2.isWantLocationSetting()) {
				node.addChild(new XmlElement("want-location-setting"));
			}
			String key = request2.getApiKey();
			if (key != null) {
				XmlElement apiKey = new XmlElement("proxy-api-key");
				apiKey.putString("api-key", key);
				node.addChild(apiKey);
			}
			Vector v = request2.getMovedAccessPoints();
			count = v.size();
			for (int i = 0; i < count; i++) {
				XmlElement point = new XmlElement("location-moved-point", node);
				String macAddress = ((Waypoint)v.elementAt(i)).getName();
				ParamUtil.addStringParam(point, "mac-address", macAddress);
				int cause = ((Waypoint)v.elementAt(i)).getIndex();
				MapProjection.putLittleEndianLong(point, "cause", cause);
				long timestamp = ((Waypoint)v.elementAt(i)).getType();
				MapProjection.putLittleEndianLong(point, "timestamp", timestamp);
			}
		}
	}	
}
