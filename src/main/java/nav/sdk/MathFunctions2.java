/*
 * Computes atan, sinh, exp, log and an expm1 helper on doubles by reading and writing the high and
 * low 32-bit words of their IEEE 754 bit patterns. Each function classifies its argument by the
 * high word of |x|. It handles NaN, infinity, tiny and overflowing inputs first, then reduces the
 * argument to a small primary range, evaluates a polynomial there and rescales the result. sinh is
 * built from expm1 and exp. The static tables and constants are shared by the methods and are
 * never written.
 */
package nav.sdk;

public final class MathFunctions2 implements MathFunctions {

    /**
     * Indexed by atan's reduction id, atanHi plus atanLo is the angle added back after the
     * reduction. Index 3 is pi/2, which is also returned for huge |x|. For x = 0.5, id is 0, the
     * reduced x is (1 - 1) / 2.5 = 0, and the result is atanHi[0] + atanLo[0] = 0.4636..., which
     * is atan(0.5).
     */
    private static double[] atanHi = {
            4.63647609000806093515e-01, 7.85398163397448278999e-01, 9.82793723247329054082e-01,
            1.57079632679489655800e+00};
    private static double[] atanLo = {2.26987774529616870924e-17, 3.06161699786838294307e-17,
            1.39033110312309984516e-17, 6.12323399573676603587e-17};

    /**
     * Coefficients of the atan series in z = x*x. Even indices feed s1 and odd indices feed s2.
     */
    private static double[] atanCoeffs = {3.33333333333329318027e-01, -1.99999999998764832476e-01,
            1.42857142725034663711e-01, -1.11111104054623557880e-01, 9.09088713343650656196e-02,
            -7.69187620504482999495e-02, 6.66107313738753120669e-02, -5.83357013379057348645e-02,
            4.97687799461593236017e-02,  -3.65315727442169155270e-02, 1.62858201153657823623e-02};

    /**
     * Indexed by the sign bit so that the int cast in exp rounds to nearest. For example, 2.7 +
     * 0.5 truncates to 3 and -2.7 - 0.5 truncates to -3.
     */
    private static double[] halfSigns = {0.5D, -0.5D};

    /**
     * The second entries are negated so that exp can subtract ln2 times the sign by indexing with
     * xsb instead of branching.
     */
    private static double[] ln2Hi = {6.93147180369123816490e-01, -6.93147180369123816490e-01};

    private static double[] ln2Lo = {1.90821492927058770002e-10, -1.90821492927058770002e-10};
    /**
     * Adding HUGE to a tiny x is always greater than 1.0, so those comparisons pass and tiny
     * inputs return early. sinh multiplies by SHUGE so that large |x| overflows to an infinity
     * with the sign of x.
     */
    private static final double HUGE = 1.0e300;
    private static final double SHUGE = 1.0e307;
    /**
     * Multiplies subnormal inputs in log into the normal range, and log takes 54 off k to undo it.
     */
    private static final double two54 = 1.80143985094819840000e+16D;
    /**
     * Coefficients of log's polynomial in z = s*s. Even and odd terms go into t1 and t2.
     */
    private static final double Lg1 = 6.666666666666735130e-01D, Lg2 = 3.999999999940941908e-01D,
            Lg3 = 2.857142874366239149e-01D, Lg4 = 2.222219843214978396e-01D,
            Lg5 = 1.818357216161805012e-01D, Lg6 = 1.531383769920937332e-01D,
            Lg7 = 1.479819860511658591e-01D;

    /**
     * ln 2 is split in two: k*ln2_hi is subtracted first and k*ln2_lo corrects afterwards, which
     * keeps precision that one constant would lose.
     */
    private static final double ln2_hi = 6.93147180369123816490e-01D;
    private static final double ln2_lo = 1.90821492927058770002e-10D;
    private static final double invln2 = 1.4426950408889634D;
    /**
     * exp uses this when k is very negative: it scales by k + 1000 first, then multiplies by this
     * factor.
     */
    private static final double twoMinus1000 = 9.332636185032189e-302D;

    /**
     * Coefficients of exp's rational approximation in t = x*x on the reduced range.
     */
    private static final double P1 = 1.66666666666666019037e-01D, P2 = -2.77777777770155933842e-03D,
            P3 = 6.61375632143793436117e-05D, P4 = -1.65339022054652515390e-06D,
            P5 = 4.13813679705723846039e-08D;

    /**
     * High word of x.
     */
    private static long highWord(final double x) {
        final long builder = Double.doubleToLongBits(x);
        // The shift keeps the sign and the int cast sign-extends it, so negative doubles give
        // negative high words, which the hx < 0 and jx < 0 tests depend on.
        return (int) (builder >> 32);
    }

    /**
     * Low word of x.
     */
    private static long lowWord(final double x) {
        final long builder = Double.doubleToLongBits(x);
        // The mask makes the low word a non-negative value up to 2^32 - 1, so comparisons with it,
        // as in sinh, act as unsigned comparisons.
        return (0xFFFFFFFFL & builder);
    }

    /**
     * Returns a double whose high word is {@code high} and whose low word is zero.
     */
    private static double doubleFromHighWord(final int high) {
        // The value is widened to long before shifting, because shifting an int by 32 would shift
        // by 0 and leave it unchanged.
        return Double.longBitsToDouble((long) high << 32);
    }

    /**
     * Returns a double whose high word is {@code high} and whose low word is the low word of x.
     */
    private static double setHighWord(final double x, final int high) {
        return Double.longBitsToDouble(((long) high << 32) | lowWord(x));
    }

    /** {@inheritDoc} * */
    public final double atan(double x) {
        double w;
        double s1;
        double s2;
        double z;
        int ix;
        int hx;
        int id;

        hx = (int) highWord(x) | 0;
        // ix drops the sign so the range tests work on |x|, while hx keeps the sign to restore at
        // the end.
        ix = hx & 0x7fffffff;
        if (ix >= 0x44100000) { // if |x| >= 2^66
            final long lx = lowWord(x);
            if (ix > 0x7ff00000 || (ix == 0x7ff00000 && (lx != 0))) {
                return x + x; // NaN
            }
            // Positive infinity and huge positive x give pi/2; negative ones give -pi/2.
            if (hx > 0) {
                return atanHi[3] + atanLo[3];
            } else {
                return -atanHi[3] - atanLo[3];
            }
        }

        /* Fallthrough cases */
        if (ix < 0x3FDC0000) { // |x| < 0.4375
            if (ix < 0x3E200000) { // |x| < 2^-29
                if (HUGE + x > 1.0) {
                    return x; // raise inexact
                }
            }
            // id -1 means no reduction: the series is applied to x itself, so the result keeps the
            // sign of x.
            id = -1;
        } else {
            x = Math.abs(x);
            if (ix < 0x3FF30000) { // |x| < 1.1875
                if (ix < 0x3FE60000) { // 7/16 <=|x|<11/16
                    id = 0;
                    x = (2.0 * x - 1.0) / (2.0 + x);
                } else { // 11/16<=|x|< 19/16
                    id = 1;
                    x = (x - 1.0) / (x + 1.0);
                }
            } else {
                if (ix < 0x40038000) { // |x| < 2.4375
                    id = 2;
                    x = (x - 1.5) / (1.0 + 1.5 * x);
                } else { // 2.4375 <= |x| < 2^66
                    id = 3;
                    // Uses atan(x) = pi/2 + atan(-1/x) for positive x.
                    x = -1.0 / x;
                }
            }
        }
        /* end of fallthrough cases */
        z = x * x;
        w = z * z;
        /* break sum from i=0 to 10 aT[i]z**(i+1) into odd and even poly */
        s1 = z
                * (atanCoeffs[0] + w
                        * (atanCoeffs[2] + w
                                * (atanCoeffs[4] + w
                                        * (atanCoeffs[6] + w * (atanCoeffs[8] + w * atanCoeffs[10])))));
        s2 = w
                * (atanCoeffs[1] + w
                        * (atanCoeffs[3] + w
                                * (atanCoeffs[5] + w * (atanCoeffs[7] + w * atanCoeffs[9]))));

        if (id < 0) {
            return x - x * (s1 + s2);
        } else {
            // Computes atanHi[id] + atanLo[id] + x - x*(s1 + s2), combining the small terms first.
            // The sign comes from hx because x was made positive earlier.
            z = atanHi[id] - ((x * (s1 + s2) - atanLo[id]) - x);
            return hx < 0 ? -z : z;
        }
    }

    @Override
    public final double sinh(double x) {
        double t;
        double w;
        double h;
        int ix;
        int jx;

        jx = (int) highWord(x);
        ix = jx & 0x7fffffff;

        if (ix >= 0x7ff00000) {
            return x + x; // x is INF or NaN
        }

        // h carries both the sign of x and the halving in sinh(x) = (e^|x| - e^-|x|) / 2.
        h = 0.5;
        if (jx < 0) {
            h = -h;
        }

        if (ix < 1077280768) { // |x| < 22
            if (ix < 0x3e300000) { // |x| < 2**-28
                if (SHUGE + x > 1.0D) {
                    return x; // sinh(tiny) = tiny with inexact
                }
            }
            t = Math.abs(x);
            // t = e^|x| - 1 through expm1, so the subtraction of 1 stays accurate near zero.
            t = expm1(t);
            if (ix < 0x3FF00000) { // |x| < 1
                // With t = e^|x| - 1, both this form and the next equal e^|x| - e^-|x|. For x = 1
                // the next form gives 1.71828 + 0.63212 = 2.3504, and halving it gives 1.1752,
                // which is sinh(1).
                return h * (2.0D * t - t * t / (t + 1.0D));
            }
            return h * (t + t / (t + 1.0D));
        }

        // Past 22 the e^-|x| term is dropped. Past the next bound, exp(|x|) itself would overflow,
        // so e^(|x|/2) is squared with h applied between the two factors.
        if (ix < 1082535490) {
            return h * exp(Math.abs(x));
        } else {
            final long lx = lowWord(x);
            if ((ix >= 0x408633CE) && ((ix != 0x408633CE) || (lx > 0x8fb9f87dL))) {
                return x * SHUGE;
            } else {
                t = exp(0.5 * Math.abs(x));
                return (h * t) * t;
            }
        }
    }

    /**
     * Returns e^x - 1, accurate also for x near zero.
     */
    private static double expm1(double x) {
        double c = 0.0;
        double hi;
        double lo;
        int k;
        final int hx = (int) highWord(x);
        final int xsb = hx & 0x80000000; // sign bit
        final int ix = hx & 0x7fffffff; // high word of |x|

        // filter out huge and non-finite argument
        if (ix >= 0x4043687A) { // if |x| >= 56*ln2
            if (ix >= 0x40862E42) { // if |x| >= 709.78...
                if (ix >= 0x7ff00000) {
                    if ((ix & 0xfffff | lowWord(x)) != 0) {
                        return x + x; // NaN
                    }
                    return xsb == 0 ? x : -1.0; // expm1(+-inf)={inf,-1}
                }
                if (x > 709.782712893384) {
                    return Double.POSITIVE_INFINITY;
                }
            }
            // For x at or below -56 ln2, e^x is too small to change -1, so -1 is returned.
            if (xsb != 0 && x + 1e-300 < 0.0) {
                return -1.0;
            }
        }

        // argument reduction
        if (ix > 0x3fd62e42) { // if |x| > 0.5 ln2
            if (ix < 0x3FF0A2B2) { // and |x| < 1.5 ln2
                if (xsb == 0) {
                    hi = x - ln2_hi;
                    lo = ln2_lo;
                    k = 1;
                } else {
                    hi = x + ln2_hi;
                    lo = -ln2_lo;
                    k = -1;
                }
            } else {
                // k is x/ln2 rounded to nearest. For x = 3, 4.328 + 0.5 truncates to k = 4, and hi
                // = 3 - 4*ln2_hi is about 0.2274, inside the range plus or minus 0.5 ln2.
                k = (int) (x * invln2 + (xsb == 0 ? 0.5 : -0.5));
                final double t = k;
                hi = x - t * ln2_hi;
                lo = t * ln2_lo;
            }
            x = hi - lo;
            // c keeps the rounding error of hi - lo, so it can be folded back into e later.
            c = (hi - x) - lo;
        } else {
            if (ix < 0x3c900000) { // when |x| < 2**-54
                final double t = x + HUGE;
                return x - (t - t);
            }
            k = 0;
        }

        /* x is now in primary range */
        final double hfx = 0.5 * x;
        final double hxs = x * hfx;
        final double r1 = 1.0 + hxs * (-0.03333333333333313 + hxs * (0.0015873015872548146
                + hxs * (-7.93650757867488e-05 + hxs * (4.008217827329362e-06 + hxs * -2.0109921818362437e-07))));
        double t = 3.0 - r1 * hfx;
        // e is the correction term of the rational approximation for the reduced x, built from hxs
        // = x*x/2.
        double e = hxs * ((r1 - t) / (6.0 - x * t));
        if (k == 0) {
            return x - (x * e - hxs);
        }
        // The rounding error c of the reduction is applied here, before any rescaling by 2^k.
        e = x * (e - c) - c;
        e -= hxs;
        if (k == -1) {
            return 0.5 * (x - e) - 0.5;
        }
        if (k == 1) {
            return x < -0.25 ? -2.0 * (e - (x + 0.5)) : 1.0 + 2.0 * (x - e);
        }
        // The result is 2^k * y - 1, so when k is from -1 to 56 the -1 is folded in as 2^-k before
        // the exponent is raised. Other k add 1, scale, then subtract 1 at the end.
        if (k > -2 && k <= 56) {
            if (k < 20) {
                t = doubleFromHighWord(0x3ff00000 - (0x200000 >> k)); // 1 - 2^-k
                final double y = t - (e - x);
                return setHighWord(y, (int) highWord(y) + (k << 20)); // add k to y's exponent
            }
            t = doubleFromHighWord((0x3ff - k) << 20); // 2^-k
            final double y = (x - (e + t)) + 1.0;
            return setHighWord(y, (int) highWord(y) + (k << 20)); // add k to y's exponent
        }
        final double y = 1.0 - (e - x);
        return setHighWord(y, (int) highWord(y) + (k << 20)) - 1.0;
    }

    /** {@inheritDoc} * */
    public final double log(double x) {
        double hfsq;
        double f;
        double s;
        double z;
        double r;
        double w;
        double t1;
        double t2;
        double dk;
        int i;
        int j;
        int k;
        int hx;
        long lx;

        k = 0;
        hx = (int) highWord(x);
        lx = lowWord(x);
        // hx is signed, so every negative x also enters this branch. Both zeros give -infinity and
        // other negative values give NaN.
        if (hx < 0x00100000) { // x < 2**-1022
            if (((hx & 0x7fffffff) | lx) == 0) {
                return Double.NEGATIVE_INFINITY; // log(+-0)=-inf
            }
            if (hx < 0) {
                return Double.NaN;
            }
            k -= 54;
            x *= two54; // subnormal number, scale up x
            hx = (int) highWord(x) | 0;
        }
        if (hx >= 0x7ff00000) {
            return x + x;
        }
        // k takes the unbiased exponent of x.
        k += (hx >> 20) - 1023;
        hx = hx & 0x000fffff;
        // i is set when adding the constant carries into bit 20; x is then halved and k raised by
        // 1. For x = 1.5, hx becomes 0x80000, the carry sets i, x becomes 0.75 and k is 1, so the
        // result is log(0.75) + ln2.
        i = (hx + 0x95f64) & 0x100000;
        x = setHighWord(x, hx | (i ^ 0x3ff00000)); // x now in [sqrt(2)/2, sqrt(2)]
        k += i >> 20;

        f = x - 1.0;
        if ((0x000fffff & (2 + hx)) < 3) { // |f| < 2**-20
            // An exact power of two returns k*ln2 directly, and 1.0 returns 0.
            if (f == 0.0) {
                if (k == 0) {
                    return 0.0;
                } else {
                    dk = (double) k;
                    return dk * ln2_hi + dk * ln2_lo;
                }
            }
            // A short series f - f^2/2 + f^3/3 is enough for a tiny f.
            r = f * f * (0.5 - 0.33333333333333333 * f);
            if (k == 0) {
                return f - r;
            } else {
                dk = (double) k;
                return dk * ln2_hi - ((r - dk * ln2_lo) - f);
            }
        }

        // s = f/(2 + f) rewrites log(1 + f) as log(1 + s) - log(1 - s), whose series in s*s
        // converges faster.
        s = f / (2.0 + f);
        dk = (double) k;
        z = s * s;
        i = hx - 0x6147a;
        w = z * z;
        j = 0x6b851 - hx;
        t1 = w * (Lg2 + w * (Lg4 + w * Lg6));
        t2 = z * (Lg1 + w * (Lg3 + w * (Lg5 + w * Lg7)));
        i |= j;
        r = t2 + t1;
        // i | j is positive only when hx lies between the two constants, and that band uses the
        // form with hfsq = f*f/2.
        if (i > 0) {
            hfsq = 0.5 * f * f;
            if (k == 0) {
                return f - (hfsq - s * (hfsq + r));
            } else {
                return dk * ln2_hi - ((hfsq - (s * (hfsq + r) + dk * ln2_lo)) - f);
            }
        } else {
            if (k == 0) {
                return f - s * (f - r);
            } else {
                return dk * ln2_hi - ((s * (f - r) - dk * ln2_lo) - f);
            }
        }
    }

    @Override
    public final double exp(double x) {
        double y;
        double hi;
        double lo;
        double c;
        int k,
                xsb;
        hi = 0.0;
        lo = 0.0;
        k = 0;

        xsb = (int) highWord(x);
        // xsb is 0 or 1 and indexes the sign tables.
        xsb = (xsb >> 31) & 1; // sign bit
        final int hx = (int) highWord(x) & 0x7fffffff; // high word of |x|

        // filter out non-finite argument
        if (hx >= 0x40862E42) { // if |x| >= 709.78...
            if (hx >= 0x7ff00000) {
                final long builder = lowWord(x);
                if ((hx & 0xfffff | builder) != 0) {
                    return x + x; // NaN
                } else {
                    return ((xsb == 0) ? x : 0.0); // exp(+-inf)={inf,0}
                }
            }
            if (x > 709.78271289338397) // overflow if x>709.782712893384
            {
                return Double.POSITIVE_INFINITY;
            }
            if (x < -745.13321910194110) // underflow if x<-745.133219101941
            {
                return 0.0;
            }
        }

        // argument reduction
        if (hx > 0x3fd62e42) { // if |x|>0.5 ln2
            if (hx < 0x3FF0A2B2) { // and |x|<1.5 ln2
                hi = x - ln2Hi[xsb];
                lo = ln2Lo[xsb];
                // k is +1 for positive x and -1 for negative x.
                k = 1 - xsb - xsb;
            } else {
                k = (int) (invln2 * x + halfSigns[xsb]);
                double t = k;
                hi = x - t * ln2Hi[0]; // t*ln2HI is exact here
                lo = t * ln2Lo[0];
            }
            x = hi - lo;
        } else if (hx < 0x3e300000) { // when |x|<2**-28
            if (HUGE + x > 1.0) {
                return 1.0 + x; // trigger inexact
            }
        } else {
            k = 0;
        }

        /* x is now in primary range */
        double t = x * x;
        // c is the rational approximation term used to rebuild e^r from the reduced r.
        c = x - t
                * (P1 + t
                        * (P2 + t
                                * (P3 + t
                                        * (P4 + t * P5))));
        if (k == 0) {
            return 1.0 - ((x * c) / (c - 2.0) - x);
        } else {
            y = 1.0 - ((lo - (x * c) / (2.0 - c)) - hi);
        }
        if (k >= -1021) {
            return setHighWord(y, (int) highWord(y) + (k << 20)); // add k to y's exponent
        } else {
            // Adding k straight into the exponent would leave the normal range when k is below
            // -1021, so k + 1000 is added and the result is then multiplied by 2^-1000.
            return setHighWord(y, (int) highWord(y) + ((k + 1000) << 20)) * twoMinus1000;
        }
    }


}
