package unnamed;

/**
 * Fixed-point trigonometry. Angles are 16-bit (65536 is a full turn; any int is taken modulo a
 * turn, so negative angles work); results are 16.16 (65536 is 1.0).
 */
public final class Trig {

	/** sin of a quarter turn in 4096 steps, 16.16; entry 4096 is sin(90 degrees). */
	private static final int[] quarterSine = new int[4097];

	static {
		for (int i = 0; i <= 4096; i++) {
			// i * pi / 8192 spreads the 4096 steps over pi/2. The +0.5 rounds, so entry 4096 is
			// exactly 65536.
			quarterSine[i] = (int) (Math.sin(i * Math.PI / 8192.0) * 65536.0 + 0.5);
		}
	}

	public static int sin(int angle) {
		angle &= 0xffff;
		// Each table step covers 4 angle units, and the low two bits are dropped. Example: 16384
		// is quadrant 1, i 0, giving quarterSine[4096] = 65536.
		int i = (angle & 0x3fff) >> 2;
		switch (angle >> 14) {
			case 0:
				return quarterSine[i];
			case 1:
				return quarterSine[4096 - i];
			case 2:
				return -quarterSine[i];
			default:
				return -quarterSine[4096 - i];
		}
	}

	public static int cos(int angle) {
		// Overflow of angle + 16384 still gives the right result, since the mask keeps only the
		// low 16 bits.
		return sin(angle + 16384);
	}

	/** Square root of a 16.16 value, as 16.16; values below zero give 0. */
	public static int sqrt(int value) {
		if (value <= 0)
			return 0;
		// Shifting by 16 makes the integer root come out in 16.16. Example: 4.0 (262144) gives 2.0
		// (131072).
		long v = (long) value << 16;
		long root = 0;
		// value is below 2^31, so v is below 2^47, and 2^46 is the largest power of four it can
		// reach.
		long bit = 1L << 46;
		while (bit > v)
			bit >>= 2;
		while (bit != 0) {
			if (v >= root + bit) {
				v -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return (int) root;
	}

	/** Arc tangent in radians (CLDC has no Math.atan). */
	public static float atan(float x) {
		boolean negative = x < 0.0F;
		double t = negative ? -x : x;
		boolean inverted = t > 1.0;
		if (inverted)
			t = 1.0 / t;
		// atan(t) = pi/6 + atan((t*sqrt3 - 1) / (t + sqrt3)) brings t below tan(pi/12).
		double offset = 0.0;
		// 0.2679... is tan(pi/12).
		if (t > 0.2679491924311227) {
			t = (t * 1.7320508075688772 - 1.0) / (t + 1.7320508075688772);
			offset = Math.PI / 6.0;
		}
		double t2 = t * t;
		// With t below tan(pi/12), the series up to t^9 is used as the result.
		double result = offset + t * (1.0 - t2 * (1.0 / 3.0 - t2 * (1.0 / 5.0 - t2 * (1.0 / 7.0 - t2 / 9.0))));
		if (inverted)
			result = Math.PI / 2.0 - result;
		return (float) (negative ? -result : result);
	}

	/**
	 * out = m moved by the offset v in m's own frame: the world position of the point v of a bone
	 * ends up in out[3], out[7] and out[11].
	 */
	public static void transform(int[] m, int[] out, int[] v) {
		MatrixMath.transformMatrix(m, out, v);
	}
}
