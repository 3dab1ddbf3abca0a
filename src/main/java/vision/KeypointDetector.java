/*
 * Decodes an image, keeps one byte of each pixel as a 16-bit gray level in both halves of a packed
 * int, and finds difference-of-Gaussian keypoints with descriptors. detectKeypoints blurs the two
 * halves with different sigmas, subtracts them, keeps thresholded 3x3 extrema that pass a Hessian
 * edge test, packs gradient magnitude and angle, and hands each keypoint's window to
 * Keypoint.computeDescriptor. The pixel buffers, gradient, source image and keypoint list are
 * static, so a new detector replaces them for all instances. The difference, magnitude and
 * orientation views read buffers that detectKeypoints allocates, so it must run first.
 */
package vision;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class KeypointDetector {

	private int[] filteredImage;
	private static int[] originalGray = null;
	private static int[] gradient = null;
	private static Image originalImage = null;
	private int width, height;
	private boolean initialized = false;
	private static Vector keypoints = null;
	private int patchRadius = 8; // default 8
	private int blockSize = 4; // default 4
	private int orientationBinCount = 8; // default 8
	private int window = 10; // default 10
	private int noiseThreshold = 900;
	private float edgeThreshold = 10;

	public KeypointDetector(final byte[] image) {
		originalImage = Image.createImage(image, 0, image.length);
		width = originalImage.getWidth();
		height = originalImage.getHeight();

		originalGray = new int[width * height];

		// read the pixels (32 bit ARGB format)
		originalImage.getRGB(originalGray, 0, originalImage.getWidth(), 0, 0, originalImage.getWidth(),
				originalImage.getHeight());
		System.gc();
	}

	/**
	 * Keeps the lowest byte of each ARGB pixel, shifts it left 8 (0x80 becomes 0x8000) and stores
	 * it in both halves, so both convolution channels start from the same gray image.
	 */
	private static void replicateChannels() {

		for (int i = 0; i < originalGray.length; i++) {
			final int rgb = originalGray[i];
			final int y = rgb & 0xff;
			final int mon = y << 8;
			originalGray[i] = mon | (mon << 16);
		}
	}

	public final void detectKeypoints() {
		keypoints = new Vector();

		replicateChannels();

		filteredImage = new int[width * height];

		// The first pass writes a transposed image into filteredImage; the second swaps width and
		// height and writes back into originalGray in the original layout, upper half blurred by
		// kernel 0 and lower half by kernel 1.
		ConvolutionFilter.convolve(makeGaussianKernels(), originalGray, filteredImage, width, height, 0);
		ConvolutionFilter.convolve(makeGaussianKernels(), filteredImage, originalGray, height, width, 0);

		// filteredImage now holds the signed difference, upper minus lower.
		subtractChannels(originalGray, filteredImage);

		findExtrema(filteredImage, width, height, 1, noiseThreshold, edgeThreshold);

		System.out.println("Processing Gradient and Angle");
		// Gradients read the lower half of originalGray, so they must follow both blur passes.
		computeGradients();
		System.out.println("Finished Processing Gradient and Angle");
		computeDescriptors(blockSize, orientationBinCount, window);

	}

	public static Image getImage() {
		return originalImage;
	}

	public final Image getLowChannelImage() {

		final int[] image = new int[width * height];
		System.out.println("Gaussian");

		for (int i = 0; i < originalGray.length; i++) {
			final int rgb = originalGray[i];
			final int low = (rgb & 0xffff) / 256;
			image[i] = 0xff000000 | (low << 16) | (low << 8) | low;
		}
		return Image.createRGBImage(image, width, height, false);
	}

	public final Image getHighChannelImage() {

		final int[] image = new int[width * height];
		System.out.println("Gaussian");

		for (int i = 0; i < originalGray.length; i++) {
			final int rgb = originalGray[i];
			final int high = ((rgb >> 16) & 0xffff) / 256;
			image[i] = 0xff000000 | (high << 16) | (high << 8) | high;
		}
		return Image.createRGBImage(image, width, height, false);
	}

	public final Image getDifferenceOfGaussianImage() {

		final int[] images = new int[width * height];
		for (int i = 0; i < images.length; i++) {
			final int rgb = filteredImage[i];
			final int difference = Math.abs(rgb) / 256;
			images[i] = 0xff000000 | (difference << 16) | (difference << 8) | difference;
		}

		System.out.println("DONE");
		return Image.createRGBImage(images, width, height, false);
	}

	public final Image getMagnitudeImage() {

		final int[] image = new int[width * height];
		for (int i = 0; i < image.length; i++) {
			final int rgb = gradient[i];
			final int r = (rgb >> 16) & 0xffff;
			final int r2 = r / 256;
			image[i] = 0xff000000 | (r2 << 16) | (r2 << 8) | r2;
		}
		return Image.createRGBImage(image, width, height, false);
	}

	public final Image getOrientationImage() {

		final int[] image = new int[width * height];
		for (int i = 0; i < image.length; i++) {
			final int rgb = gradient[i];
			final int g = rgb & 0xffff;
			final int g2 = g / 256;
			image[i] = 0xff000000 | (g2 << 16) | (g2 << 8) | g2;
		}
		return Image.createRGBImage(image, width, height, false);
	}

	private void findExtrema(final int[] image, final int width, final int height, final int offset,
			final int threshold, final float gradientRatio) {

		// With gradientRatio 10 the bound on trace squared over determinant is 11 * 11 / 10 =
		// 12.1.
		float edgeXY = ((gradientRatio + 1) * (gradientRatio + 1)) / gradientRatio;

		// A border of patchRadius + 1 keeps the 2 * patchRadius descriptor patch around every
		// keypoint inside the image.
		for (int y = patchRadius + 1; y < height - patchRadius - 1; y++) {
			for (int x = patchRadius + 1; x < width - patchRadius - 1; x++) {

				int upLeft, left, right;
				int up, center, down;
				int upRight, downRight, downLeft;

				upLeft = image[(x - 1) + (y - 1) * width];
				up = image[x + (y - 1) * width];
				upRight = image[(x + 1) + (y - 1) * width];

				left = image[(x - 1) + (y) * width];
				center = image[(x) + (y) * width];
				right = image[(x + 1) + (y) * width];

				downLeft = image[(x - 1) + (y + 1) * width];
				down = image[(x) + (y + 1) * width];
				downRight = image[(x + 1) + (y + 1) * width];

				boolean isMax, isMin;

				// Requires |center| >= threshold before the neighbour test; isMax serves here only
				// as that gate.
				isMax = center < 0 ? (center <= -threshold) : (center >= threshold);

				if (isMax) {
					isMax = (center > upLeft) && (center > left) && (center > downLeft) && (center > up)
							&& (center > down) && (center > upRight) && (center > right) && (center > downRight);
					isMin = (center < upLeft) && (center < left) && (center < downLeft) && (center < up)
							&& (center < down) && (center < upRight) && (center < right) && (center < downRight);
					if (isMax || isMin) {

						// reject edge responses with the Hessian of the smoothed image
						int uc = (y) * this.width + x;
						float dxx = ((originalGray[uc - 1] & 0xffff) + (originalGray[uc + 1] & 0xffff)
								- 2 * (originalGray[uc] & 0xffff)) * 1.5259e-05F;
						float dyy = ((originalGray[uc - this.width] & 0xffff)
								+ (originalGray[uc + this.width] & 0xffff) - 2 * (originalGray[uc] & 0xffff))
								* 1.5259e-05F;
						float dxy = ((originalGray[uc + this.width + 1] & 0xffff)
								+ (originalGray[uc - this.width - 1] & 0xffff)
								- (originalGray[uc + this.width - 1] & 0xffff)
								- (originalGray[uc - this.width + 1] & 0xffff)) * 3.8147555e-06F;

						// A negative determinant makes r negative and a zero one makes r infinite
						// or NaN; each fails notAnEdge, since NaN fails both comparisons.
						float r = (dxx + dyy) * (dxx + dyy) / (dxx * dyy - dxy * dxy);

						boolean notAnEdge = r < edgeXY && r >= 0;

						if (notAnEdge) {
							Keypoint key = new Keypoint(x, y, 1.0);
							keypoints.addElement(key);
						}

					}

				}

			}
		}
	}

	private static void subtractChannels(final int[] input, final int[] output) {
		if (input.length != output.length) {
			System.err.println("Input and Output size does not match");
			return;
		}

		for (int i = 0; i < input.length; i++) {
			final int color = input[i];
			output[i] = ((color >> 16) & 0xffff) - ((color) & 0xffff);
		}
	}

	private final static int clamp(final int x) {
		if (x < 0) {
			return 0;
		}
		return x > 65535 ? 65535 : x;
	}

	// x raised to y, built on the series functions of MathUtil
	private static double pow(double x, double y) {
		if (y == 0.0) {
			return 1.0;
		}
		if (y == 1.0) {
			return x;
		}
		// Whole exponents multiply: y 3 loops twice from x, giving x^3; y -2 builds x^2 and
		// returns 1 / x^2. Other exponents use exp(y ln x), which is NaN for x <= 0 because ln
		// returns NaN there.
		long whole = (long) Math.floor(y);
		if (y == whole) {
			boolean negative = y < 0.0;
			double result = x;
			for (long n = 1L; n < (negative ? -whole : whole); n += 1L) {
				result *= x;
			}
			return negative ? 1.0 / result : result;
		}
		return MathUtil.exp(y * MathUtil.ln(x));
	}

	private static GaussianKernel[] makeGaussianKernels() {

		GaussianKernel[] k = new GaussianKernel[2];
		float sigma = 1.6f;

		final float truncate = 3.0f;
		for (int i = 0; i < k.length; i++) {
			// pow(2, 1.0) returns 2, so kernel 0 (upper channel) gets sigma 3.2 and kernel 1
			// (lower channel) gets 1.6 * 2^0.5, about 2.26.
			float sigmaC = sigma * (float) pow(2.0, 1.0 / (i + 1));
			// Size is 7 for truncate 3, the width the convolution uses for both channels.
			int size = ((int) Math.ceil(truncate)) * 2 + 1;
			float[] data = new float[size];
			int j;

			float twoSigmaSquare = 2.0f * sigmaC * sigmaC;
			float sigmaRoot = (float) Math.sqrt(6.2831855f * sigmaC);

			float distance;
			float total = 0.0f;

			float truncateSquare = truncate * truncate;

			int index = 0;
			for (int x = -(int) truncate; x <= (int) truncate; x++) {
				distance = x * x;

				if (distance > truncateSquare) {
					data[index] = 0.0f;
				} else {
					data[index] = (float) MathUtil.exp(-distance / (twoSigmaSquare)) / sigmaRoot;
				}
				total += data[index];
				index++;
			}
			// Dividing by the total makes the weights sum to 1, which also cancels the sigmaRoot
			// divisor.
			for (j = 0; j < size; j++) {

				data[j] /= total;
			}
			k[i] = new GaussianKernel(size, 1, data);
		}

		return k;
	}

	private static void computeGradients() {
		int w = originalImage.getWidth();
		int h = originalImage.getHeight();
		gradient = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {

				// Pixels on the one-pixel border get 0, zero magnitude and angle.
				if (x > 0 && x < w - 1 && y > 0 && y < h - 1) {
					double dx = (((originalGray[y * w + (x - 1)]) & 0xffff)
							- ((originalGray[y * w + (x + 1)]) & 0xffff)) / 65535.0;
					double dy = (((originalGray[((y - 1) * w + x)]) & 0xffff)
							- ((originalGray[(y + 1) * w + x]) & 0xffff)) / 65535.0;

					// dx and dy each lie in -1..1, so the root is at most about 1.4142, and the
					// factor 0.707106781 brings that extreme to about 65535 before clamping.
					int m = (int) (Math.sqrt(dx * dx + dy * dy) * 0.707106781 * 65535.0);
					m = clamp(m);

					double d = 0;

					// The branches build the full-turn angle of (dx, dy) in -pi..pi from the
					// half-range atan; adding pi and scaling by 65535 / 2pi packs it into 16 bits,
					// so dx > 0, dy = 0 gives pi and then 32767.
					if (dy == 0 && dx == 0)
						d = 0;
					else if (dx > 0)
						d = MathUtil.atan(dy / dx);
					else if (dx < 0) {
						if (dy < 0)
							d = -(Math.PI - MathUtil.atan(dy / dx));
						else
							d = (Math.PI - MathUtil.atan(-dy / dx));
					} else
						d = (dy < 0) ? -Math.PI / 2 : Math.PI / 2;

					d += Math.PI;
					int deg = (int) (d / (Math.PI * 2) * 65535.0);
					deg = clamp(deg);

					// A magnitude of 32768 or more sets the sign bit; readers take (v >> 16) &
					// 0xffff, so the sign has no effect.
					gradient[y * w + x] = (m << 16) | deg;
				} else {
					gradient[y * w + x] = 0;
				}

			}
		}
	}

	private void computeDescriptors(final int blockSize, final int numBins, final int window) {
		// for each keypoints,

		int n = keypoints.size();

		float[] weight = new float[4 * patchRadius * patchRadius];

		int i = 0;

		for (int y = -patchRadius; y < patchRadius; y++)
			for (int x = -patchRadius; x < patchRadius; x++) {
				// Weight is exp(-(x^2 + y^2) / 8) over the 16 x 16 window for patchRadius 8: the
				// centre gets 1, the corner (-8, -8) gets exp(-16).
				weight[i] = (float) MathUtil.exp(-(x * x + y * y) / (2.0 * 2.0f * 2.0f));
				i++;
			}

		// One buffer serves every keypoint; computeDescriptor copies subpatches out of it and
		// keeps no reference.
		int[] subgradients = new int[4 * patchRadius * patchRadius];

		for (int j = n - 1; j >= 0; j--) {
			Keypoint v = (Keypoint) keypoints.elementAt(j);
			int cx = (int) v.getX();
			int cy = (int) v.getY();

			int k = 0;
			for (int y = -patchRadius; y < patchRadius; y++)
				for (int x = -patchRadius; x < patchRadius; x++) {
					// The border findExtrema leaves keeps cx - 8 .. cx + 7 and cy - 8 .. cy + 7
					// inside the image.
					subgradients[k] = gradient[(cx + x) + (cy + y) * width];
					k++;
				}

			v.computeDescriptor(subgradients, weight, patchRadius, blockSize, numBins, window);

		}

		System.out.println(keypoints.size() + " Keypoints Computed");
	}
}
