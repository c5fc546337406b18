/*
 * Lets an object hand out its current Location2 through one getter.
 */
package nav.sdk;

public interface LocationHolder
{
    public abstract Location2 getLocation();
}
