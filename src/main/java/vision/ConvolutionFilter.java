package vision;

public final class ConvolutionFilter {

	/**
	 * Filters the high 16 bits with kernels[0] and the low 16 bits with kernels[1]; both kernels
	 * need the same odd size.
	 */
	public final static void convolve(final GaussianKernel[] kernels, final int[] src, final int[] dst, final int w,
			final int h, int offset) {

		// Any other kernel count prints an error and leaves dst untouched.
		if (kernels.length != 2) {
			System.err.println("4 Kernels are required for each color channel");
			return;
		}

		final GaussianKernel kkR = kernels[0];
		final GaussianKernel kkG = kernels[1];

		// Get the weights of both kernels
		float[] RkernelR = kkR.copyWeights(null);
		float[] GkernelR = kkG.copyWeights(null);

		System.out.println("Using Kernels...");
		System.out.println(kkR);
		System.out.println(kkG);

		// Used in the convolution loop
		int j;
		float sumR, sumG;
		int color;
		int index;

		int kparam = kkR.getSize();
		int kernelCenter = kparam / 2;

		// the result is written transposed, so a second pass filters the other axis
		for (int y = 0; y < h; y++) { // # rows
			index = y;
			for (int x = 0; x < w; x++) {
				sumR = 0;
				sumG = 0;

				for (j = -kernelCenter; j <= kernelCenter; j++) {
					float kj = RkernelR[kernelCenter + j];
					float kG = GkernelR[kernelCenter + j];

					if (kj == 0.0f) {
						continue;
					}

					// Edge pixels repeat beyond the ends of the row.
					int kxj = x + j;
					if (kxj < 0) {
						kxj = 0;
					} else if (kxj >= w) {
						kxj = w - 1;
					}
					
					int color1 = src[y * w + kxj];
					int r = (color1 >> 16) & 0xffff;
					int g = color1 & 0xffff;
					
					sumR += kj * r;
					sumG += kG * g;

				}

				// Adding 0.5 rounds, and the clamp keeps each channel inside its own 16 bits.
				color = (clamp((int) (sumR + 0.5)) << 16) | clamp((int) (sumG + 0.5));

				dst[index] = color;
				// Stepping by h transposes: pixel (x, y) lands at dst[x * h + y].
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
