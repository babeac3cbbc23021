package unnamed;

/**
 * The 13 contact points of each fighter (bones ActorAnimator.contactBones), world x, y, z in 16.16:
 * points0 / points1 this tick's points of fighter 0 / 1, previousPoints0 / previousPoints1 the
 * previous tick's.
 */
public final class TrackData {

	/**
	 * Indexed by contact point (0-12), then x, y, z.
	 */
	public static int[][] previousPoints0 = new int[13][3];

	public static int[][] previousPoints1 = new int[13][3];

	public static int[][] points0 = new int[13][3];

	public static int[][] points1 = new int[13][3];

	/** Per contact point, the height taken off its y before the floor tests. */
	public static int[] trackOffsets = new int[13];

	/**
	 * Makes a fighter's previous points its current ones, so the next tick sees no sweep from where
	 * it was before.
	 */
	public static void advanceTrack(int playerIndex) {
		int[][] previous;
		int[][] current;
		if (playerIndex == 0) {
			previous = previousPoints0;
			current = points0;
		} else {
			previous = previousPoints1;
			current = points1;
		}
		// Values are copied and the arrays never swapped, so previous and current stay separate
		// arrays.
		for (int part = 0; part < 13; part++) {
			previous[part][0] = current[part][0];
			previous[part][1] = current[part][1];
			previous[part][2] = current[part][2];
		}
	}
}
