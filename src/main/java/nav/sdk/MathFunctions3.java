/*
 * Implements MathFunctions by passing each of its four methods straight to java.lang.Math, so
 * results and edge cases follow Math.
 */
package nav.sdk;

public final class MathFunctions3 implements MathFunctions {

	@Override
	public final double atan(double in) {

		return Math.atan(in);
	}

	@Override
	public final double exp(double in) {

		return Math.exp(in);
	}

	@Override
	public final double sinh(double in) {

		return Math.sinh(in);
	}

	@Override
	public final double log(double in) {

		return Math.log(in);
	}

}
