package nav.sdk;

public final class TheaterIdTag extends SearchFilter3
{
    //region Overrides

    /** Description for the id key such as "theater-id"
     */
    @Override
    protected final String idKey()
    {
        // Every instance uses this same fixed key.
        return "theater-id";
    }

    //endregion
}
