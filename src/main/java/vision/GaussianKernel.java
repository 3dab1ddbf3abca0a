package vision;

/**
 * Holds its own copy of the weights, so its length always equals size after construction.
 */
public final class GaussianKernel {
	private float[] weights;
	private int size;

	/**
	 * Construct a new one-dimensional kernel with the given size and weights. The
	 * first size entries of the weights array are copied into the kernel, so
	 * modifications made to the original array will have no effect on the values
	 * in this kernel.
	 * 
	 * @param size
	 *            The number of weights in the new kernel.
	 * @throws IllegalArgumentException
	 *             If the weights array holds fewer than size entries.
	 */

	public GaussianKernel(int size, int d, float[] weights) {
		this.size = size;
		// A negative size passes this check and then fails at the allocation below with
		// NegativeArraySizeException.
		if (weights.length < size) {
			throw new IllegalArgumentException(
					"Data array too small (" + "is " + weights.length + " and should be " + (size));
		}
		this.weights = new float[size];
		System.arraycopy(weights, 0, this.weights, 0, size);

	}

	/**
	 * Get the size of this kernel.
	 * 
	 * @return The size of this kernel.
	 */

	public final int getSize() {
		return size;
	}

	/**
	 * Copy the weights of this kernel.
	 * 
	 * @param weights
	 *            Ignored.
	 * @return A new array holding a copy of the weights.
	 */

	public final float[] copyWeights(final float[] weights) {
		final float[] copy = new float[this.weights.length];
		System.arraycopy(this.weights, 0, copy, 0, this.weights.length);
		return copy;
	}

	/**
	 * Prints the sum so that a normalized kernel can be checked against 1.
	 */
	public final String toString() {
		String s = "[";
		float sum = 0f;
		for (int i = 0; i < weights.length; i++) {
			s += (weights[i] + " ");
			sum += weights[i];
		}
		s += "]";
		s += "\nSum: " + sum;
		return s;
	}

}
