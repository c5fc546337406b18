package nav.sdk;

public final class RouteStepInfo
{
    //region Fields

    private double latitude;
    private int color;
    private double distance;
    private boolean flagged;
    private RouteStep firstPoint;
    private RouteStep secondPoint;
    private int index;
    private RouteStep thirdPoint;

    //endregion


    //region Ctor

    public RouteStepInfo(double latitude, int color, double distance, boolean flagged, RouteStep p, RouteStep p1, int index, double extraDistance, int extraCount, double extraValue, boolean extraFlag, RouteStep p2, int extraIndex)
    {
        // extraDistance, extraCount, extraValue, extraFlag and extraIndex are accepted but not
        // stored. The twelfth argument, p2, becomes thirdPoint, so watch the argument order when
        // adding fields.
        this.latitude = latitude;
        this.color = color;
        this.distance = distance;
        this.flagged = flagged;
        firstPoint = p;
        secondPoint = p1;
        this.index = index;
        thirdPoint = p2;
    }

    //endregion


    //region Public

    public final double getLatitude()
    {
        return latitude;
    }

    public final int getColor()
    {
        return color;
    }

    public final double getDistance()
    {
        return distance;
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
