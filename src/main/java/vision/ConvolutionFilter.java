/*
 * Blurs one axis of an image whose ints pack two 16-bit channels, filtering the upper half with
 * the first kernel and the lower half with the second. Samples past the row ends take the edge
 * pixel, and sums are rounded and clamped to 0..65535. Each output goes to dst[x * h + y], so dst
 * is transposed, and a second call with w and h swapped blurs the other axis and restores the
 * layout.
 */
package vision;

public final class ConvolutionFilter {

	public final static void convolve(final GaussianKernel[] kernels, final int[] src, final int[] dst, final int w,
			final int h, int offset) {

		if (kernels.length != 2) {
			System.err.println("4 Kernels are required for each color channel");
			return;
		}

		final GaussianKernel highKernel = kernels[0];
		final GaussianKernel lowKernel = kernels[1];

		// Get the weights of both kernels
		float[] highWeights = highKernel.copyWeights(null);
		float[] lowWeights = lowKernel.copyWeights(null);

		System.out.println("Using Kernels...");
		System.out.println(highKernel);
		System.out.println(lowKernel);

		// Used in the convolution loop
		int j;
		float highSum, lowSum;
		int index;

		// Both channels loop over the first kernel's size, so the second must be at least as long;
		// size 7 gives center 3 and j from -3 to 3.
		int kernelSize = highKernel.getSize();
		int kernelCenter = kernelSize / 2;

		// the result is written transposed, so a second pass filters the other axis
		for (int y = 0; y < h; y++) { // # rows
			index = y;
			for (int x = 0; x < w; x++) {
				highSum = 0;
				lowSum = 0;

				for (j = -kernelCenter; j <= kernelCenter; j++) {
					float highWeight = highWeights[kernelCenter + j];
					float lowWeight = lowWeights[kernelCenter + j];

					if (highWeight == 0.0f) {
						continue;
					}

					int sampleX = x + j;
					if (sampleX < 0) {
						sampleX = 0;
					} else if (sampleX >= w) {
						sampleX = w - 1;
					}
					
					int pixel = src[y * w + sampleX];
					int high = (pixel >> 16) & 0xffff;
					int low = pixel & 0xffff;
					
					highSum += highWeight * high;
					lowSum += lowWeight * low;

				}

				dst[index] = (clamp((int) (highSum + 0.5)) << 16) | clamp((int) (lowSum + 0.5));
				index += h;
			}

		}

	}

	private final static int clamp(int x) {
		if (x < 0) {
			return 0;
		}
		return x > 65535 ? 65535 : x;
	}

}
