/*
 * Holds one incident as a plain bean on top of Place2: setters store road, description, severity,
 * type, times, lane count, delay, length, impact and flags exactly as passed. Getters read back
 * only some of these, and toString is the only reader here of delay, impact level and the hidden
 * flag.
 */
package nav.sdk;

public final class Incident extends Place2
{

    private int type; 
    private int severity; 
    /**
     * The four time values are stored as given; nothing here checks their unit or that start comes
     * before end.
     */
    private long entryTime;
    private long updateTime;
    private long startTime;
    private long endTime;

    private String road;
    private String description;
    private int lanes;
    /**
     * Delay and length are doubles, so toString prints delay in Java's default double form, for
     * example 12.0 for twelve minutes.
     */
    private double delayMinutes;
    private double lengthKm;
    private int impactLevel;

    private boolean closed;

    /**
     * Starts false and no method in this class changes it; toString appends it as true or false.
     */
    private boolean hidden = false;
	private int priority2;

    public Incident()
    {
        super();
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final long getEndTime()
    {
        return endTime;
    }

    public final void setEndTime(long endtime)
    {
        this.endTime = endtime;
    }

    public final long getStartTime()
    {
        return startTime;
    }

    public final void setStartTime(long starttime)
    {
        this.startTime = starttime;
    }

    public final long getEntryTime()
    {
        return entryTime;
    }

    public final void setEntryTime(long entryTime)
    {
        this.entryTime = entryTime;
    }

    public final void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public final String getRoad()
    {
        return road;
    }

    public final void setRoad(String road)
    {
        this.road = road;
    }

    public final int getSeverity()
    {
        return severity;
    }
	
    public final void setSeverity(int sev)
    {
        this.severity = sev;
    }  

    public final double getLengthKm()
    {
        return this.lengthKm;
    }

    public final void setLengthKm(double val)
    {
        this.lengthKm = val;
    }

    public final void setDelayMinutes(double val)
    {
        this.delayMinutes = val;
    }

    public final void setImpactLevel(int val)
    {
        this.impactLevel = val;
    }

    public final int getType()
    {
        return type;
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public final void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public final void setLanes(int l)
    {
        this.lanes = l;
    }

    public final void setPriority2(int p)
    {
        this.priority2 = p;
    }
    
    @Override
    public final String toString()
    {
        // StringBuffer writes a null road or description as the text null. An incident made with
        // the no-argument constructor and only setSeverity(3) called prints as Incident: null null
        // 3 0.0 0 false.
        StringBuffer sb = new StringBuffer("Incident: ");

        sb.append(road).append(' ');
        sb.append(description).append(' ');
        sb.append(severity).append(' ');
        sb.append(delayMinutes).append(' ');
        sb.append(impactLevel).append(' ');
        sb.append(hidden);
        return sb.toString();
    }

}
