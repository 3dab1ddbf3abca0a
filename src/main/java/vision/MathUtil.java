/*
 * Provides atan, exp and natural log built from argument reduction plus a rational fit or a power
 * series; KeypointDetector uses them for kernels, weights, powers and gradient angles.
 */
package vision;

public final class MathUtil {

	public MathUtil() {
	}

	public static double atan(final double x) {
		double y0 = 0.0D;
		double y1 = 0.0D;
		boolean negative = false;
		boolean moreThanOne = false;
		int reductions = 0;
		double q = x;
		if (x < 0.0D) {
			negative = true;
			q = -q;
		}
		if (q > 1.0D) {
			moreThanOne = true;
			q = 1.0D / q;
		}

		final double tanPI3 = 1.7320508075688772D;
		final double tanPI12 = 0.2617993877991494D;
		// each reduction step subtracts PI/6 from the angle
		while (q > tanPI12) {
			reductions++;
			q = ((q * tanPI3) - 1.0D) * (1.0D / (q + tanPI3));
		}

		// Example atan(1): two reductions take q from 1 to 0.268 and then to -0.268, the fit gives
		// about -0.262, and adding 2 * pi/6 returns about 0.785.
		final double f = q * q;
		y0 = 0.55913709D / (f + 1.4087812D);
		y0 += 0.60310579D;
		y0 -= 0.05160454D * f;
		y1 = y0 * q;

		for (; reductions > 0; reductions--) {
			y1 += Math.PI / 6;
		}

		if (moreThanOne) {
			y1 = (Math.PI / 2) - y1;
		}
		if (negative) {
			y1 = -y1;
		}
		return y1;
	}

	public static double exp(double x) {
		final int maxfactorials = 50;
		boolean neg = false;
		if (x == 0) {
			return 1;
		}

		if (x < 0) {
			neg = true;
			x = -x;
		}
		double sum = 1.0f;
		double term = x;

		// Adds 1 + x + x^2/2! + ... through x^48/48!; a negative x uses the reciprocal, so exp(-1)
		// = 1 / 2.71828.
		for (long i = 2; i < maxfactorials; i += 1) {
			sum += term;
			term = term * x / i;
		}

		if (neg) {
			sum = 1.0 / sum;
		}
		return sum;

	}

	/**
	 * Requires 0 < x <= 1. Doubling brings x into (0.5, 1], and ln 2 is subtracted once per
	 * doubling: 0.25 ends at 1 after 2 doublings, giving -2 ln 2.
	 */
	private static double lnseries(double x) {
		if (!(x > 0)) {
			return Double.NaN;
		}
		final int maxfactorials = 50;
		double y = 0;
		int doublings = 0;
		double sum = 0;
		while (x > 0 && x <= 1) {
			x *= 2.0;
			doublings++;
		}
		x /= 2.0;
		doublings--;
		// ln x = 2 * atanh((x - 1) / (x + 1)); for x in (0.5, 1] this z lies in (-1/3, 0], and the
		// loop sums z^i / i for odd i up to 49.
		x = (x - 1.0) / (x + 1.0);
		y = x;

		x = x * x;
		for (long i = 1; i < maxfactorials; i += 2) {
			sum += (y / i);
			y *= x;
		}
		sum *= 2;

		for (int i = 0; i < doublings; i++) {
			sum += -0.6931471805599453;
		}

		return sum;
	}

	public static double ln(double x) {
		if (!(x > 0)) {
			return Double.NaN;
		}
		if (x == 1) {
			return 0;
		}
		if (x > 1) {
			// ln(4) is computed as -lnseries(0.25) = 2 ln 2.
			x = 1.0 / x;
			return -lnseries(x);
		}
		return lnseries(x);
	}

}
