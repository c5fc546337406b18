/*
 * Holds the timing of one event performance: start and end times, a UTC offset, and all-day,
 * indeterminate and approximate flags. It also keeps an ordered list of NameValuePair details.
 * Details can only be appended or read by position. An index outside 0..count-1 throws from the
 * underlying Vector.
 */
package nav.sdk;

import java.util.Vector;

public final class EventPerformance
{
	public final long getStartTime()
	{
		return startTime;
	}

	public final void setStartTime(long value)
	{
		startTime = value;
	}

	public final long getEndTime()
	{
		return endTime;
	}

	public final void setEndTime(long value)
	{
		endTime = value;
	}

	public final int getUtcOffset()
	{
		return utcOffset;
	}

	public final void setUtcOffset(int value)
	{
		utcOffset = value;
	}

	public final boolean isAllDay()
	{
		return allDay;
	}

	public final void setAllDay(boolean value)
	{
		allDay = value;
	}

	public final boolean isIndeterminateTime()
	{
		return indeterminate;
	}

	public final void setIndeterminateTime(boolean value)
	{
		indeterminate = value;
	}

	public final boolean isApproximate()
	{
		return approximate;
	}

	public final void setApproximate(boolean value)
	{
		approximate = value;
	}

	public final int getPerformanceDetailsCount()
	{
		return performanceDetails.size();
	}

	public final NameValuePair getPerformanceDetail(int index)
	throws IndexOutOfBoundsException
	{
		return (NameValuePair)performanceDetails.elementAt(index);
	}

	public final void addPerformanceDetail(NameValuePair value)
	{
		performanceDetails.addElement(value);
	}

	private long startTime;
	private long endTime;
	private int utcOffset;
	private boolean allDay;
	private boolean indeterminate;
	private boolean approximate;
	/**
	 * Created empty, so the detail count starts at zero, and the list is never replaced. Each
	 * addPerformanceDetail call appends, so duplicates are kept in insertion order.
	 */
	private Vector performanceDetails = new Vector(1);
}
