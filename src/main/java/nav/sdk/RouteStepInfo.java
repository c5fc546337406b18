/*
 * Carries a route step's totals (distance, time and delay), a flag, an index and three RouteStep
 * references. All of them are set once by the constructor and read back through getters; there are
 * no setters.
 */
package nav.sdk;

public final class RouteStepInfo
{
    //region Fields

    private double totalDistance;
    private int totalTime;
    private double totalDelay;
    private boolean flagged;
    private RouteStep firstPoint;
    private RouteStep secondPoint;
    /**
     * index takes the seventh constructor argument. The discarded extraIndex at the end of the
     * list is a separate parameter.
     */
    private int index;
    private RouteStep thirdPoint;

    //endregion


    //region Ctor

    public RouteStepInfo(double totalDistance, int totalTime, double totalDelay, boolean flagged, RouteStep firstPoint, RouteStep secondPoint, int index, double extraDistance, int extraCount, double extraValue, boolean extraFlag, RouteStep thirdPoint, int extraIndex)
    {
        // extraDistance, extraCount, extraValue, extraFlag and extraIndex are accepted but not
        // stored. The twelfth argument becomes thirdPoint, so watch the argument order when
        // adding fields.
        this.totalDistance = totalDistance;
        this.totalTime = totalTime;
        this.totalDelay = totalDelay;
        this.flagged = flagged;
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
        this.index = index;
        this.thirdPoint = thirdPoint;
    }

    //endregion


    //region Public

    public final double getTotalDistance()
    {
        return totalDistance;
    }

    public final int getTotalTime()
    {
        return totalTime;
    }

    public final double getTotalDelay()
    {
        return totalDelay;
    }

    public final boolean isFlagged()
    {
        return flagged;
    }

    public final RouteStep getFirstPoint()
    {
        return firstPoint;
    }

    public final RouteStep getSecondPoint()
    {
        return secondPoint;
    }

    public final int getIndex()
    {
        return index;
    }

    public final RouteStep getThirdPoint()
    {
        return thirdPoint;
    }

    //endregion
}
