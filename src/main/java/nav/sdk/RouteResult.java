/*
 * Read-only view of a computed route: start and end places, indexed legs with their duration,
 * distance, time, names, flags and formatted details, plus total distance, maneuvers, route ID and
 * error code.
 */
package nav.sdk;

public interface RouteResult {
	
	public Place2 getStart();
	public Place2 getEnd();
	public RouteStep getLeg(int i);
	public int getLegCount();
	public long getLegDuration(int i);
	public double getLegDistance(int i);
	public long getLegTime(int i);
	public double getTotalDistance();
	public byte[] getRouteID();
	public boolean isLegFlagged(int i);
	public String getLegName(int i, int pos);
	public FormattedTextList getLegDetails(int i, boolean force, boolean allowMetric);
	public Address[] getManeuvers();
	public short getRouteError();
}
