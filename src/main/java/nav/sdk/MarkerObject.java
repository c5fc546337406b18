/*
 * Every MarkerObject equals every other one, and all share one constant hash code, which keeps
 * equals and hashCode consistent in hashed collections.
 */
package nav.sdk;

public final class MarkerObject
{
    //region Object overrides

    @Override
    public final boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        else if (!(object instanceof MarkerObject))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public final int hashCode()
    {
        return 954237711;
    }

    //endregion
}
