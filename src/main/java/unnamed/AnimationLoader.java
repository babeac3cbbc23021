package unnamed;

/*
 * The key-frame tracks of each animation id, in the layout
 * AnimationPlayer.advanceFrame decodes. A record starts at its offset in the
 * data of its group: 37 bytes of key counts, one per track (tracks 16..18
 * and 23..25 have none; 0 = a key every frame, 1 = constant), then a
 * key-frame bit mask for each track with 2 or more keys ((windowEnd-1)/8+1
 * bytes), then the keys of each track in turn (two bytes, signed, for the
 * root tracks 0..2, one byte, the high byte of the angle, for the others).
 *
 * Each group here is one pose held for the whole clip: root height and
 * joint angles, built from (track, degrees) pairs over the standing pose.
 * Root track 2 of a stepping clip runs from 0 to its step (in 1/4096 units)
 * over windowEnd frames; the move script's flag 0x20 joins it to the position.
 * Tracks: 0..2 root offset, 3..5 root turn, 13/20 right/left shoulder,
 * 15/22 elbows, 30/37 hips forward, 32/39 knees.
 */
public final class AnimationLoader {
	/**
	 * Created on first call. All tables are static and are built once in the static block, so
	 * every instance reads the same data.
	 */
	private static AnimationLoader instance;

	// root height 1.02 (feet on the floor), torso up, arms and legs down
	private static final int[] STANDING = {1, 4178, 4, -90, 5, 90, 27, 180, 13, 170, 20, 190, 15, 30, 22, 30};
	/**
	 * These are (track, value) pairs laid over STANDING; an empty pose is the standing pose
	 * itself. Track 1 is root height in 1/4096 units, so 2540 is about 0.62. Other tracks are in
	 * degrees.
	 */
	private static final int[][] poses = {
		{},
		{13, 90, 15, 0},
		{30, -90},
		{1, 2540, 30, -75, 32, 120, 37, -75, 39, 120},
		{1, 2540, 30, -75, 32, 120, 37, -75, 39, 120, 13, 110, 15, 0},
		{1, 2540, 30, -90, 32, 0, 37, -75, 39, 120},
		{30, -60, 32, 100, 37, -60, 39, 100},
		{1, 490, 3, -90, 4, 0, 5, 0},
		{13, 110, 15, 100, 20, 250, 22, 100},
		{13, 0, 15, 0},
		{6, 20}
	};
	/**
	 * Each constant is a row number in poses, so the two lists must keep the same order.
	 */
	private static final int POSE_STAND = 0, POSE_PUNCH = 1, POSE_KICK = 2, POSE_CROUCH = 3, POSE_LOW_PUNCH = 4,
			POSE_LOW_KICK = 5, POSE_AIR = 6, POSE_LYING = 7, POSE_GUARD = 8, POSE_WIN = 9, POSE_HIT = 10;
	// animation id, pose, step of root track 2 (0 = none)
	private static final int[] index = {
		FrameData.STAND, POSE_STAND, 0, FrameData.RISE, POSE_STAND, 0, FrameData.TURN, POSE_STAND, 0,
		161, POSE_STAND, 0, 78, POSE_STAND, 0,
		FrameData.WALK, POSE_STAND, 1200, FrameData.WALK_BACK, POSE_STAND, -1000,
		FrameData.DASH, POSE_STAND, 3600, FrameData.BACK_STEP, POSE_STAND, -2800,
		159, POSE_GUARD, 0, 166, POSE_GUARD, 0, 55, POSE_GUARD, 0,
		FrameData.CROUCH, POSE_CROUCH, 0, FrameData.CROUCH_DOWN, POSE_CROUCH, 0, 164, POSE_CROUCH, 0,
		FrameData.CROUCH_TURN, POSE_CROUCH, 0, 162, POSE_CROUCH, 0, 165, POSE_CROUCH, 0,
		FrameData.GET_UP, POSE_CROUCH, 0, FrameData.CRAWL, POSE_CROUCH, 800, FrameData.CRAWL_BACK, POSE_CROUCH, -800,
		FrameData.JAB, POSE_PUNCH, 0, FrameData.RUSH_PUNCH, POSE_PUNCH, 0, FrameData.STRAIGHT, POSE_PUNCH, 0,
		FrameData.HOOK, POSE_PUNCH, 0, FrameData.BACK_FIST, POSE_PUNCH, 0, FrameData.UPPERCUT, POSE_PUNCH, 0,
		FrameData.THROW, POSE_PUNCH, -4900,
		FrameData.KICK, POSE_KICK, 0, FrameData.FRONT_KICK, POSE_KICK, 0, FrameData.SPIN_KICK, POSE_KICK, 0,
		FrameData.BACK_KICK, POSE_KICK, 0, FrameData.RUSH_KICK, POSE_KICK, 0,
		FrameData.LOW_PUNCH, POSE_LOW_PUNCH, 0, FrameData.LOW_KICK, POSE_LOW_KICK, 0, FrameData.SWEEP, POSE_LOW_KICK, 0,
		FrameData.JUMP, POSE_AIR, 0, FrameData.AIR_PUNCH, POSE_AIR, 0, FrameData.AIR_KICK, POSE_AIR, 0,
		FrameData.POUNCE, POSE_AIR, 0,
		FrameData.DOWN, POSE_LYING, 0, FrameData.LIE, POSE_LYING, 0, FrameData.THROWN, POSE_LYING, 0, FrameData.KNOCKDOWN, POSE_LYING, 0,
		FrameData.HIT, POSE_HIT, 0, FrameData.BLOW, POSE_HIT, 0, FrameData.WIN, POSE_WIN, 0
	};
	private static byte[][] groups = new byte[0][];
	/**
	 * There is one slot per animation id 0..874. A slot of -1 means the id has no group.
	 */
	private static final int[] animGroup = new int[875];
	private static final int[] animOffset = new int[875];

	public static AnimationLoader getInstance() {
		if (instance == null)
			instance = new AnimationLoader();
		return instance;
	}

	public int getTableGroup(int animId) {
		return animGroup[animId];
	}

	public byte[] getTableData(int group) {
		// A slot of -1 yields null rather than an array index error.
		return group < 0 ? null : groups[group];
	}

	public int getTableOffset(int animId) {
		return animOffset[animId];
	}

	/*
	 * The record of a held pose: every track constant, except root track 2
	 * with keys 0 and step at the first and last frame when step != 0.
	 */
	private static byte[] buildPose(int[] pose, int step, int frames) {
		// There is one value per track 0..42. Tracks missing from both lists stay 0.
		int[] values = new int[43];
		for (int i = 0; i < STANDING.length; i += 2)
			values[STANDING[i]] = STANDING[i + 1];
		for (int i = 0; i < pose.length; i += 2)
			values[pose[i]] = pose[i + 1];
		// This gives one mask bit per frame, e.g. 12 frames → (11 >> 3) + 1 = 2 bytes.
		int maskBytes = step != 0 ? (frames - 1 >> 3) + 1 : 0;
		// The size is 37 count bytes, the mask, 3 root tracks of 2 bytes, 34 angle bytes (43 − 3 −
		// 6 skipped), and 2 more for track 2's second key.
		byte[] data = new byte[37 + maskBytes + 6 + 34 + (step != 0 ? 2 : 0)];
		int pos = 37;
		// A count of 1 marks the track as constant. Only track 2 gets 2 keys.
		for (int i = 0; i < 37; i++)
			data[i] = 1;
		if (step != 0) {
			data[2] = 2;
			// Key frames sit at frame 0 (bit 0 of the first byte) and frame frames − 1. For
			// example, 10 frames sets bit 1 of the second mask byte.
			data[pos] = 1;
			data[pos + (frames - 1 >> 3)] |= (byte) (1 << (frames - 1 & 7));
			pos += maskBytes;
		}
		for (int t = 0; t < 43; t++) {
			if (t >= 16 && t <= 18 || t >= 23 && t <= 25)
				continue;
			if (t < 3) {
				// The value is stored big-endian with the high byte first. Values must fit in 16
				// signed bits, as −4900 does.
				data[pos++] = (byte) (values[t] >> 8);
				data[pos++] = (byte) values[t];
				if (t == 2 && step != 0) {
					data[pos++] = (byte) (step >> 8);
					data[pos++] = (byte) step;
				}
			} else {
				// Degrees are mapped onto 0..255. For example, −90 → 270 → 192 and 190 → 135. The
				// + 360 only keeps values down to −360 from going negative.
				data[pos++] = (byte) ((values[t] + 360) % 360 * 256 / 360);
			}
		}
		return data;
	}

	static {
		for (int i = 0; i < 875; i++)
			animGroup[i] = -1;
		// There is one group for each (id, pose, step) triple of index.
		groups = new byte[index.length / 3][];
		for (int i = 0; i < index.length; i += 3) {
			// Word 1 of the move script is its last frame, so the root step spans the whole clip.
			groups[i / 3] = buildPose(poses[index[i + 1]], index[i + 2], FrameData.read(index[i], 1));
			animGroup[index[i]] = i / 3;
		}
		// the other moves: a throw or an arm strike shows the punch, a leg strike the kick
		// (low: the low kick), a flight the airborne pose, the rest the standing pose
		for (int id = 1; id < 875; id++) {
			// Id 0 is skipped, as are ids that already have a group and ids with no move script.
			if (animGroup[id] != -1 || !FrameData.exists(id))
				continue;
			int mask = FrameData.read(id, 0);
			// Mask bit 0x10 is the throw block and bit 4 the flight block. A strike block (bit 2)
			// takes precedence over both.
			int pose = (mask & 0x10) != 0 ? FrameData.THROW : (mask & 4) != 0 ? FrameData.JUMP : FrameData.STAND;
			if ((mask & 2) != 0)
				pose = FrameData.read(id, 13) == 2 ? FrameData.LOW_KICK : FrameData.read(id, 12) == 2 ? FrameData.KICK : FrameData.JAB;
			// This shares the named move's byte array instead of copying it. The named id must be
			// listed in index, or the id gets -1.
			animGroup[id] = animGroup[pose];
		}
	}
}
