package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathTest {

	@Test
	public void sineAndCosineFollowTheTurnInEveryQuadrant() {
		// 65536 is a full turn (32768 is pi), and results are 16.16, checked within 40 from -1 to
		// 2 turns.
		for (int angle = -65536; angle <= 131072; angle += 1000) {
			double radians = angle * Math.PI / 32768;
			assertEquals(Math.sin(radians) * 65536, Trig.sin(angle), 40);
			assertEquals(Math.cos(radians) * 65536, Trig.cos(angle), 40);
		}
	}

	@Test
	public void squareRootGivesDistances() {
		// the distance idiom of Camera and ActorAnimator: sqrt((dx*dx + dz*dz) * 65536)
		assertEquals(5 * 65536, Trig.sqrt((int) ((3.0F * 3.0F + 4.0F * 4.0F) * 65536.0F)));
		// sqrt(2) times 65536 is 92681.9, so the result is cut down, not rounded.
		assertEquals(92681, Trig.sqrt(2 * 65536));
	}

	@Test
	public void arcTangentCoversBothSidesOfOne() {
		assertEquals(Math.PI / 4, Trig.atan(1.0F), 1e-6);
		assertEquals(Math.atan(0.2F), Trig.atan(0.2F), 1e-6);
		assertEquals(Math.atan(37.0F), Trig.atan(37.0F), 1e-6);
	}

	@Test
	public void jointsHangOffTheTurnedParent() {
		// a fighter turned a quarter turn at (1, 0, 2): its forward +Z points to -X
		int[] root = new int[12];
		MatrixMath.composeMatrix(MatrixMath.identity, root, 16384, 0, 0, new int[] { 65536, 0, 131072 });
		int[] point = new int[12];
		// 16384 is a quarter turn: (0, 0, 1) turns to (-1, 0, 0), then moves by (1, 0, 2) to (0,
		// 0, 2).
		Trig.transform(root, point, new int[] { 0, 0, 65536 });
		assertEquals(0, point[3], 2);
		assertEquals(0, point[7]);
		assertEquals(131072, point[11], 2);
		// a hinge turns only about the parent's Z: the point on its X axis stays at z = 2
		int[] knee = new int[12];
		MatrixMath.transformMatrix(root, knee, 16384, new int[] { 0, 0, 0 });
		// The knee sends (1, 0, 0) to (0, -1, 0), which the root's turn leaves alone, giving (1,
		// -1, 2).
		Trig.transform(knee, point, new int[] { 65536, 0, 0 });
		assertEquals(65536, point[3], 2);
		assertEquals(-65536, point[7], 2);
		assertEquals(131072, point[11], 2);
	}
}
