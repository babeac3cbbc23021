package unnamed;

/**
 * 3x4 matrices in int[12], row-major, 16.16 (65536 is 1.0): entries 0-2, 4-6 and 8-10 are the
 * rotation, 3, 7 and 11 the translation. Angles are 16-bit. A joint rotation R(a, b, c) is
 * Ry(a) Rz(b) Rx(c): a about Y, then b about the turned Z, then c about the turned X. Each turns the
 * way the fighters' heading does: Ry(h) moves +Z to (-sin h, 0, cos h).
 */
public final class MatrixMath {

	/**
	 * This array is shared, so writing into it changes every user.
	 */
	public static final int[] identity = { 65536, 0, 0, 0, 0, 65536, 0, 0, 0, 0, 65536, 0 };

	/** out = parent x [R(a, b, c) | offset]; out may be parent. */
	public static void composeMatrix(int[] parent, int[] out, int a, int b, int c, int[] offset) {
		// The offset is taken in the parent's frame before this joint's rotation, so R never turns
		// its own offset.
		transformMatrix(parent, out, offset);
		// These carry X toward Z, Y toward X and Z toward Y, in the order a, b, c that builds Ry
		// Rz Rx.
		rotate(out, 0, 2, a);
		rotate(out, 1, 0, b);
		rotate(out, 2, 1, c);
	}

	/** The root: out = input x [R(a, b, c) | offset]. */
	public static void transformMatrix(int[] input, int[] out, int a, int b, int c, int[] offset) {
		composeMatrix(input, out, a, b, c, offset);
	}

	/** A hinge (elbow, knee): out = parent x [Rz(angle) | offset]. */
	public static void transformMatrix(int[] parent, int[] out, int angle, int[] offset) {
		transformMatrix(parent, out, offset);
		rotate(out, 1, 0, angle);
	}

	/** out = parent moved by offset in the parent's frame; out may be parent. */
	public static void transformMatrix(int[] parent, int[] out, int[] offset) {
		int x = offset[0];
		int y = offset[1];
		int z = offset[2];
		for (int r = 0; r < 12; r += 4) {
			// Each row's translation is computed before the row is written, which is why out may
			// alias parent. Example: an identity parent with offset (65536, 0, 0) gives out[3] =
			// 65536.
			int t = (int) ((long) parent[r] * x + (long) parent[r + 1] * y + (long) parent[r + 2] * z >> 16) + parent[r + 3];
			out[r] = parent[r];
			out[r + 1] = parent[r + 1];
			out[r + 2] = parent[r + 2];
			out[r + 3] = t;
		}
	}

	/** m = m x [R(a, b, c) | offset], in place. */
	public static void transformMatrix(int[] m, int[] offset, int a, int b, int c) {
		composeMatrix(m, m, a, b, c, offset);
	}

	/** Right-multiplies the rotation of m by a turn that carries column i toward column j. */
	private static void rotate(int[] m, int i, int j, int angle) {
		int s = Trig.sin(angle);
		int c = Trig.cos(angle);
		for (int r = 0; r < 12; r += 4) {
			int mi = m[r + i];
			int mj = m[r + j];
			// mi and mj are both read before either is written, so the pair turns together.
			m[r + i] = (int) ((long) mi * c + (long) mj * s >> 16);
			m[r + j] = (int) ((long) mj * c - (long) mi * s >> 16);
		}
	}
}
