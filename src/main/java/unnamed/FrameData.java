package unnamed;

/*
 * The move script of each animation id (1..874): a record of ints that
 * ActorAnimator.playScaled parses. Word 0 is the mask of optional blocks,
 * word 1 the last frame (windowEnd), word 2 the flags, word 3 the packed
 * blend bits; then the blocks of the set mask bits in bit order (sizes in
 * BLOCK_SIZES; bits 11..29 are chain slots of 3 words, bit 8 is never set),
 * then the frame events (frame, opcode[, args]) ending with a 0 word.
 * A handle is the animation id; reads past a record's end give 0.
 */
public final class FrameData {
	private static final int[] BLOCK_SIZES = {3, 10, 6, 2, 6, 2, 5, 2, 0, 2, 1};
	private static final int[][] records = new int[875][];

	// Animation id of each move slot (Fighter.animIds) per character: slot 1
	// idle, 4 the punch (P), 33 the jump.
	public static final int[][] moveTables = new int[8][160];

	// The records, each preceded by its animation id.
	private static final int[][] table = {
		// 1: stand, loops (next animation = itself)
		{1, 0x400, 30, 0, 63, 1},
		// 2: punch: hold to frame 4, strike frames 5..7; damage 10, reach 1.5
		{2, 0x3, 18, 1, 63, 4, 5, 7, 0, 0, 10, 98304, 10, 1, 0, 0, 0, 0},
		// 3: jump: takeoff at frame 3, landing frame 36
		{3, 0x4, 40, 1, 63, 3, 30, 36, 0, 0, 0},
	};

	public static int getHandle(int animId) {
		return animId & 0x3fff;
	}

	public static boolean exists(int animId) {
		return records[animId & 0x3fff] != null;
	}

	public static int read(int handle, int index) {
		int[] record = records[handle];
		if (record == null || index < 0 || index >= record.length)
			return 0;
		return record[index];
	}

	/*
	 * Offset of the block of mask bit `bit`; for an absent block an offset
	 * past the record's end, where every word reads 0.
	 */
	public static int findIndex(int handle, int bit) {
		int[] record = records[handle];
		if (record == null || (record[0] & 1 << bit) == 0)
			return 1 << 16;
		int index = 4;
		for (int b = 0; b < bit; b++) {
			if ((record[0] & 1 << b) != 0)
				index += b < BLOCK_SIZES.length ? BLOCK_SIZES[b] : b < 30 ? 3 : 1;
		}
		return index;
	}

	static {
		for (int i = 0; i < table.length; i++) {
			records[table[i][0]] = new int[table[i].length - 1];
			System.arraycopy(table[i], 1, records[table[i][0]], 0, table[i].length - 1);
		}
		moveTables[0][1] = 1;
		moveTables[0][4] = 2;
		moveTables[0][33] = 3;
	}
}
