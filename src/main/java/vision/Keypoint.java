/*
 * Holds one keypoint's position and scale and builds its descriptor from a square window of packed
 * gradients, with magnitude in the upper 16 bits and angle as a fraction of a turn in the lower
 * 16, plus a matching weight array. computeDescriptor first finds the dominant angle from a
 * weighted histogram. It then splits the window into blockSize x blockSize subpatches and
 * concatenates their normalized histograms, each measured relative to that angle.
 */
package vision;

public final class Keypoint {

	private double x, y, scale, orientation;

	private float[] descriptor = null;

	public Keypoint(double x, double y, double scale) {
		this.x = x;
		this.y = y;
		this.scale = scale;
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public final void computeDescriptor(int[] gradient, float[] weight, int radius, int blockSize, int numBins,
			int win) {
		descriptor = new float[blockSize * blockSize * numBins];
		int orientationBins = 360 / win;
		int maxHistogramBin = 0;
		double maxHistogramValue = 0;

		double[] orientationHistogram = orientationHistogram(gradient, weight, win, 0, false);

		for (int j = 0; j < orientationHistogram.length; j++) {
			if (orientationHistogram[j] > maxHistogramValue) {
				maxHistogramBin = j;
				maxHistogramValue = orientationHistogram[j];
			}
		}

		// win is the bin width in degrees: win 10 gives 36 bins, and a peak in bin 9 gives
		// orientation 9 / 36 = 0.25 of a turn, the form orientationHistogram subtracts from each
		// angle.
		orientation = (double) maxHistogramBin / orientationBins;
		int substart;

		substart = 0;
		for (int y1 = 0; y1 < blockSize; y1++) {
			for (int x1 = 0; x1 < blockSize; x1++) {

				// Subpatch origins step by blockSize; with radius 8 the window rows are 16 long,
				// and 4 x 4 subpatches of 4 pixels cover the window.
				int[] subpatchGradient = getPatch(gradient, y1 * blockSize, x1 * blockSize, blockSize, radius * 2);

				float[] subpatchWeight = getPatch(weight, y1 * blockSize, x1 * blockSize, blockSize, radius * 2);

				// 45-degree bins give 8 bins, so the normalization below runs once and numBins
				// must not exceed 8.
				orientationHistogram = orientationHistogram(subpatchGradient, subpatchWeight, 45, orientation, true);

				// Normalize the subpatch in groups of 8 bins
				for (int j = 0; j < orientationHistogram.length / 8; j++) {
					double root = 0.0;
					for (int k = 0; k < 8; k++)
						root += orientationHistogram[j * 8 + k] * orientationHistogram[j * 8 + k];
					root = Math.sqrt(root);
					for (int k = 0; k < 8; k++) {
						if (root != 0) {
							orientationHistogram[j * 8 + k] /= root;
						} else {
							orientationHistogram[j * 8 + k] = 0.0;
						}
					}
				}

				for (int i = 0; i < numBins; i++, substart++) {
					descriptor[substart] = (float) orientationHistogram[i];
				}
			}
		}
	}

	// Copies a size x size block starting at column left and row top of a
	// square patch whose rows are stride entries long.
	private static int[] getPatch(int[] src, int left, int top, int size, int stride) {
		int[] patch = new int[size * size];
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				patch[col + row * size] = src[left + col + (top + row) * stride];
			}
		}
		return patch;
	}

	private static float[] getPatch(float[] src, int left, int top, int size, int stride) {
		float[] patch = new float[size * size];
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				patch[col + row * size] = src[left + col + (top + row) * stride];
			}
		}
		return patch;
	}

	private static double[] orientationHistogram(int[] pixels, float[] gradientWeight, int angleLevel, double offset,
			boolean interpolate) {
		// Offsets above 1 return null; computeDescriptor passes peak bin over bin count, which
		// stays below 1.
		if (offset > 1) {
			System.err.println("Bad offset. Only Accept offset from 0 to 1");
			return null;
		}

		int binCount;
		binCount = 360 / angleLevel;
		double[] histogram = new double[binCount];

		for (int p = 0; p < pixels.length; p++) {
			int pixel = pixels[p];

			double magnitude = ((pixel >> 16) & 0xffff);
			double angle = (pixel & 0xffff) / 65536.0 - offset;
			// Angles below the dominant orientation wrap round to the top of the turn.
			if (angle < 0)
				angle += 1;

			int bin = (int) (angle * binCount);
			double weight = gradientWeight[p];

			// Keeps bin inside the array if angle * binCount reaches binCount.
			if (bin == binCount)
				bin = binCount - 1;

			if (interpolate == false) // no interpolation
				histogram[bin] += magnitude * weight;

			else // do interpolation
			{
				// Each sample adds to every bin, scaled by |1 - (bin - j) * angleLevel / 360|:
				// with 45-degree bins, a sample in bin 2 gives bin 0 a share of 0.75 and bin 2 a
				// share of 1.
				for (int j = 0; j < histogram.length; j++) {
					double value = angleLevel * bin - angleLevel * j;
					double share = Math.abs(1 - (value / 360));
					histogram[j] += magnitude * weight * share;
				}

			}
		}
		return histogram;
	}

	public final String toString() {
		String s = x + " " + y + " " + scale;

		if (descriptor != null)
			for (int i = 0; i < descriptor.length; i++) {
				s += " " + (descriptor[i]);
			}
		return s;
	}
}
