package nav.sdk;

import java.util.Vector;

/**
 * Collection of POIs, segments and events.
 */
public final class PoiEventCollection extends PoiEventResults {
	/**
	 * POIs, segments and events are kept in separate lists. Each getter indexes only its own list,
	 * so a POI index means nothing for segments or events.
	 */
	private Vector pois = new Vector(1);

	private Vector segments = new Vector(1);

	private Vector events = new Vector(1);

	@Override
	public final LayerWrapper getPoi(int i) throws java.lang.IndexOutOfBoundsException {
		// Throws ArrayIndexOutOfBoundsException when i is negative or not below getPOICount().
		return (LayerWrapper) pois.elementAt(i);
	}

	/**
	 * returns the count of POIs
	 * @return the count of POIs
	 */
	@Override
	public final int getPOICount() {
		return pois.size();
	}

	/**
	 * Only nav.sdk code can add POIs. Elements keep insertion order and duplicates are kept.
	 */
	final void addPoi(LayerWrapper poi) {
		pois.addElement(poi);
	}

	@Override
	public final int getRouteCount() {
		return segments.size();
	}

	@Override
	public final PriceInfo getSegment(int i) throws java.lang.IndexOutOfBoundsException {
		return (PriceInfo) segments.elementAt(i);
	}

	/**
	 * Add a segment to this collection.
	 * 
	 * @param segment
	 *            segment to add
	 */
	public final void addSegment(PriceInfo segment) {
		segments.addElement(segment);
	}

	/**
	 * Number of events in this collection.
	 * 
	 * @return number of events
	 */
	@Override
	public final int getEventCount() {
		return events.size();
	}

	/**
	 * Get a certain event from collection.
	 * 
	 * @param i
	 *            index of the event
	 * @return Event
	 * @throws java.lang.IndexOutOfBoundsException
	 *             If index out of bounds
	 */
	@Override
	public final Poi getEventItem(int i) throws java.lang.IndexOutOfBoundsException {
		return (Poi) events.elementAt(i);
	}

	/**
	 * Add an event item to this collection.
	 * 
	 * @param event
	 *            event to add.
	 */
	public final void addEvent(Poi event) {
		events.addElement(event);
	}

	/**
	 * Sets the inherited result field. Only code in nav.sdk can call this.
	 */
	final void setTag(Object tag) {
		this.result = tag;
	}

	final void setFinished(boolean finished) {
		this.finished = finished;
	}
}
