/*
 * Holds a lower and an upper bound, both -1 after construction and after clear; nothing in this
 * class sets other values.
 */
package nav.sdk;

public class ResettableRange
{

    public ResettableRange()
    {
        lowerBound = -1D;
        upperBound = -1D;
        clear();
    }

    public double getLowerBound()
    {
        return lowerBound;
    }

    public double getUpperBound()
    {
        return upperBound;
    }

    public void clear()
    {
        lowerBound = -1D;
        upperBound = -1D;
    }

    private double lowerBound;
    private double upperBound;
}
