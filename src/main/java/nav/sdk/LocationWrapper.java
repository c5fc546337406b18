package nav.sdk;

/**
 * Holds the Location2 it was given. getLc returns that same instance, which may be null.
 */
public final class LocationWrapper implements LcHolder
{
    //region Fields

    private Location2 location;

    //endregion


    //region Interface: LcHolder

    public final Location2 getLc()
    {
        return location;
    }

    //endregion


    //region Ctor

    LocationWrapper(Location2 location)
    {
        this.location = location;
    }

    //endregion
}
