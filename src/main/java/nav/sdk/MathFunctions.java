package nav.sdk;

/**
 * MathFunctions provides mathematical operations.
 */

public interface MathFunctions {
    /**
     * <code>log</code> is a mathematical function of standard logarithm.
     *
     * @param x the sample
     * @return the natural logarithm of x
     */
    public double log(double x);

    /**
     * Returns the hyperbolic sine of x.
     *
     * @param x the sample
     * @return the hyperbolic sine of x
     */
    public double sinh(double x);

    /**
     * <code>atan</code> is a mathematical function of a principal value of arc tangent.
     *
     * @param x the sample
     * @return the arc tangent of x, in the range -&pi;/2 through &pi;/2.
     */
    public double atan(double x);

    /**
     * Returns Euler's number <i>e</i> raised to the power of a
     * <code>double</code> value.
     *
     * @param a the exponent to raise <i>e</i> to.
     * @return the value <i>e</i><sup><code>a</code></sup>,
     *         where <i>e</i> is the base of the natural logarithms.
     */
    public double exp(double a);
}
