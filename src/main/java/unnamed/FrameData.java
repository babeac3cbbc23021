package unnamed;

/*
 * The move script of each animation id (1..874): a record of ints that
 * ActorAnimator.playScaled parses. Word 0 is the mask of optional blocks,
 * word 1 the last frame (windowEnd), word 2 the flags, word 3 the packed
 * blend bits; then the blocks of the set mask bits in bit order (sizes in
 * BLOCK_SIZES; bits 11..29 are chain slots of 3 words, bit 8 is never set),
 * then the frame events (frame, opcode[, args]) ending with a 0 word.
 * A handle is the animation id; reads past a record's end give 0.
 *
 * The moves all fighters share have the ids below; the moves of one
 * fighter's rule table (Difficulty) and the ids the code names get the
 * shapes of the lists further down. Flags: 1 move active, 0x10 crouched,
 * 0x20 root offset joins the position at the next clip,
 * 0x1000 standing free (a front throw can take the fighter), 0x2000 an attack,
 * 0x4000 guard, 0x8000 ends lying, 0x20000 a jump (air attacks may follow),
 * 0x1000000 half turn.
 */
public final class FrameData {
	/**
	 * Words per block for mask bits 0..10. Bit 8 has size 0; findIndex uses 3 for bits 11..29 and
	 * 1 above.
	 */
	private static final int[] BLOCK_SIZES = {3, 10, 6, 2, 6, 2, 5, 2, 0, 2, 1};
	/**
	 * There is one slot per id 0..874; null means the id has no move.
	 */
	private static final int[][] records = new int[875][];

	// the moves every fighter has
	public static final int STAND = 1, CROUCH = 2, CROUCH_DOWN = 3, RISE = 4, WALK = 5, WALK_BACK = 6,
			DASH = 7, JUMP = 8, JAB = 9, KICK = 10, LOW_PUNCH = 11, LOW_KICK = 12, THROW = 14,
			KNOCKDOWN = 15, THROWN = 17, LIE = 23, HIT = 18, DOWN = 19, GET_UP = 20, BLOW = 21, WIN = 22,
			AIR_PUNCH = 24, AIR_KICK = 25, POUNCE = 26, STRAIGHT = 27, HOOK = 28, FRONT_KICK = 29,
			SPIN_KICK = 31, UPPERCUT = 32, SWEEP = 33, BACK_STEP = 39, TURN = 40, CROUCH_TURN = 41,
			BACK_FIST = 42, BACK_KICK = 43, CRAWL = 44, CRAWL_BACK = 45, RUSH_PUNCH = 47, RUSH_KICK = 48;

	// Animation id of each move slot (Fighter.animIds) per character; 0 = no move.
	public static final int[][] moveTables = new int[8][160];

	// slot, last slot, id: the slots Difficulty and ActorAnimator play
	private static final int[] slots = {
		1, 1, STAND, 2, 2, CROUCH, 3, 3, CROUCH_DOWN, 77, 77, CROUCH_DOWN, 82, 82, CROUCH_DOWN,
		26, 26, RISE, 85, 86, RISE, 73, 73, WALK, 155, 156, WALK, 74, 74, WALK_BACK,
		79, 79, DASH, 152, 154, DASH, 113, 113, DASH, 112, 112, BACK_STEP, 114, 114, BACK_STEP,
		23, 23, TURN, 32, 32, CROUCH_TURN, 33, 33, JUMP, 80, 80, CRAWL, 81, 81, CRAWL_BACK,
		4, 5, JAB, 6, 7, STRAIGHT, 8, 9, HOOK, 12, 13, KICK, 14, 15, FRONT_KICK, 16, 17, SPIN_KICK,
		24, 24, BACK_FIST, 25, 25, BACK_KICK, 108, 109, JAB, 110, 111, KICK, 115, 116, JAB, 117, 118, KICK,
		87, 88, LOW_PUNCH, 99, 102, LOW_PUNCH, 151, 151, LOW_PUNCH, 27, 28, LOW_PUNCH,
		89, 90, UPPERCUT, 138, 139, UPPERCUT, 93, 94, LOW_KICK, 103, 106, LOW_KICK, 29, 30, LOW_KICK,
		95, 96, SWEEP, 140, 141, SWEEP,
		34, 38, AIR_PUNCH, 45, 48, AIR_PUNCH, 39, 43, AIR_KICK, 49, 53, AIR_KICK, 147, 148, AIR_KICK,
		44, 44, JUMP, 131, 131, POUNCE, 159, 159, POUNCE,
		127, 127, THROW, 54, 54, KNOCKDOWN, 55, 72, GET_UP, 133, 134, DOWN, 119, 119, WIN
	};

	// ids played by number in the code and rule tables, by shape
	private static final int[] throwIds = {34, 92, 806, 477, 412, 420, 326, 312, 37, 302, 728, 280, 745, 259,
		760, 113, 769, 282, 245, 801, 379, 471, 284, 441, 417, 767, 247, 267, 255, 230, 76, 800, 253, 328,
		481, 730, 240, 276, 804, 802, 860};
	private static final int[] strikeIds = {233, 236, 737, 238, 688, 504, 814, 627, 649, 510, 740, 762, 667,
		775, 783, 265, 680, 411, 506, 862, 304, 697, 763, 859, 816, 757, 829, 761, 770, 35, 551, 271, 101};
	private static final int[] lowIds = {414, 758, 646, 865};
	private static final int[] pounceIds = {431, 742, 850};
	private static final int[] fallIds = {73, 74, 75, 84, 85};
	private static final int[] plainIds = {13, 16, 38, 57, 66, 69, 70, 72, 78, 87, 93, 112, 115, 116, 120, 131,
		136, 235, 310, 311, 314, 315, 332, 335, 365, 394, 461, 463, 566, 570, 577, 600, 605, 610, 615,
		620, 637, 645, 652, 755, 759, 855};

	public static int getHandle(int animId) {
		// Only the low 14 bits are kept, so flag bits above them never reach the record table.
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
		// Blocks start after the 4 header words.
		int index = 4;
		for (int b = 0; b < bit; b++) {
			if ((record[0] & 1 << b) != 0)
				index += b < BLOCK_SIZES.length ? BLOCK_SIZES[b] : b < 30 ? 3 : 1;
		}
		return index;
	}

	// a clip of end frames that goes on with next (itself to loop, 0 to end)
	private static int[] clip(int end, int flags, int next) {
		// Bit 0x400 is block 10, one word holding the follow-up id. 63 is the packed blend word
		// that every record uses.
		return next == 0 ? new int[] {0, end, flags, 63} : new int[] {0x400, end, flags, 63, next};
	}

	/*
	 * A strike: start-up to frame hold, active from strike to strike + 2; damage,
	 * reach (16.16), hitStun, hitType (1 arm, 2 leg, 0 other), hitLevel (0 high,
	 * 1 mid, 2 low, 3 on the ground), the defender's reaction (low kicks knock
	 * down, strikes of 20 damage or more blow back, others knock back), its lift
	 * and push. chain > 0 adds chain slot chainSlot: at frame chain the move goes
	 * on with chainTo once armed.
	 */
	private static int[] strike(int end, int flags, int hold, int damage, int reach, int type, int level, int next,
			int chainSlot, int chain, int chainTo) {
		// Layout: [4..6] block 0, [7..16] block 1, [17] next, [18..19] chain, then a 0. hitStun is
		// 12 + damage / 2, e.g. damage 22 → 23. Reach 117965 is 1.8 and 9830 is 0.15 in 16.16.
		int[] record = {3, end, flags, 63, hold, hold + 1, hold + 3, 5, 0, damage, reach, 12 + damage / 2, type, level,
			type == 2 && level == 2 ? 0xd0000 | KNOCKDOWN : damage >= 20 ? 0xe0000 | BLOW : 0xc0000 | HIT,
			type == 2 && level == 2 ? 9830 : 0, 655, next, chain, chainTo, 0};
		if (next != 0)
			record[0] |= 0x400;
		else
			System.arraycopy(record, 18, record, 17, 3);
		if (chain != 0)
			record[0] |= 0x800 << chainSlot;
		return record;
	}

	// an air strike: issued with modifier 1 in flight, it starts when the landing is land ticks away
	private static int[] airStrike(int[] strike, int land) {
		// The 6 words of block 2 are inserted at 17, after block 1, because bit 2 comes before bit
		// 10 in block order.
		int[] record = new int[strike.length + 6];
		System.arraycopy(strike, 0, record, 0, 17);
		System.arraycopy(strike, 17, record, 23, strike.length - 17);
		record[0] |= 4;
		// Words 18 and 19 are the two landing frames of block 2. 66848 is a hip height of 1.02 in
		// 16.16.
		record[18] = record[19] = land;
		record[21] = 66848;
		return record;
	}

	// a pounce, the aimed jump onto a lying opponent: block 0x40 (kick offset, flight ticks
	// less 2, lift, gate) times the flight to the strike's end
	private static int[] pounce(int[] strike) {
		// The 5 words of block 6 (0x40) go after block 1 at 17. Word 19 is end − 2, e.g. 24 → 22.
		int[] record = new int[strike.length + 5];
		System.arraycopy(strike, 0, record, 0, 17);
		System.arraycopy(strike, 17, record, 22, strike.length - 17);
		record[0] |= 0x40;
		record[19] = strike[1] - 2;
		return record;
	}

	// a throw: hold frame 2, the victim plays THROWN and takes damage; the thrower, placed on
	// the victim, steps back from it
	private static int[] grab(int damage) {
		// Mask 0x11 covers block 0 (2, 3, 4) and block 4 (THROWN, damage, 98304 = 1.5 back step,
		// 0, 0, 0), for 13 words in all. Flags 0x21 join the root offset to the position.
		return new int[] {0x11, 36, 0x21, 63, 2, 3, 4, THROWN, damage, 98304, 0, 0, 0};
	}

	// airborne from frame takeoff, landing from frame land with the hips at height hips (the
	// jump, group 13's flights, the thrown victim)
	private static int[] flight(int end, int flags, int takeoff, int land, int hips, int next) {
		// Block 2 holds takeoff, land − 6, land, 0, hips and 0. Mask 0x404 adds the follow-up id
		// at word 10.
		return new int[] {next != 0 ? 0x404 : 4, end, flags, 63, takeoff, land - 6, land, 0, hips, 0, next};
	}

	private static void put(int id, int[] record) {
		// A later put for the same id replaces the earlier record.
		records[id] = record;
	}

	/**
	 * Every id in the list shares one array, so changing it changes them all.
	 */
	private static void putAll(int[] ids, int[] record) {
		for (int i = 0; i < ids.length; i++)
			records[ids[i]] = record;
	}

	static {
		// These groups go first so that the named puts below can override them. For example, 78 is
		// in plainIds and is replaced with flags 0.
		putAll(plainIds, clip(20, 1, 0));
		putAll(strikeIds, strike(26, 0x2001, 8, 22, 117965, 2, 1, 0, 0, 0, 0));
		putAll(lowIds, strike(24, 0x2001, 7, 16, 111411, 2, 2, 0, 0, 0, 0));
		putAll(throwIds, grab(40));
		putAll(pounceIds, pounce(strike(24, 0x2001, 8, 18, 98304, 1, 3, 0, 0, 0, 0)));
		putAll(fallIds, flight(30, 0x10001, 2, 24, 7840, 0));
		put(78, clip(20, 0, 0));
		// STAND loops into itself; 0x1000 leaves it open to a front throw.
		put(STAND, clip(30, 0x1000, STAND));
		put(CROUCH, clip(30, 0x10, CROUCH));
		put(CROUCH_DOWN, clip(4, 0x10, CROUCH));
		put(RISE, clip(4, 0, STAND));
		put(WALK, clip(10, 0x1020, 0));
		put(WALK_BACK, clip(10, 0x1420, WALK_BACK));
		put(DASH, clip(12, 0x21, 0));
		put(BACK_STEP, clip(12, 0x21, 0));
		put(CRAWL, clip(12, 0x30, CRAWL));
		put(CRAWL_BACK, clip(12, 0x30, CRAWL_BACK));
		put(TURN, clip(6, 0x1000001, 0));
		put(CROUCH_TURN, clip(6, 0x1000011, CROUCH));
		// The jump takes off at frame 3, lands at 36 and starts landing at 30. 0x20000 lets air
		// attacks follow.
		put(JUMP, flight(40, 0x20020000, 3, 36, 66848, 0));
		put(JAB, strike(14, 0x2001, 3, 8, 104858, 1, 0, 0, 2, 6, RUSH_PUNCH));
		put(RUSH_PUNCH, strike(16, 0x2001, 3, 10, 104858, 1, 0, 0, 11, 6, RUSH_KICK));
		put(RUSH_KICK, strike(22, 0x2001, 6, 18, 117965, 2, 1, 0, 0, 0, 0));
		put(STRAIGHT, strike(18, 0x2001, 5, 14, 117965, 1, 0, 0, 0, 0, 0));
		put(HOOK, strike(18, 0x2001, 5, 12, 98304, 1, 1, 0, 0, 0, 0));
		put(KICK, strike(20, 0x2001, 6, 15, 124518, 2, 1, 0, 0, 0, 0));
		put(FRONT_KICK, strike(22, 0x2001, 7, 18, 131072, 2, 1, 0, 0, 0, 0));
		put(SPIN_KICK, strike(26, 0x2001, 9, 22, 131072, 2, 0, 0, 0, 0, 0));
		put(BACK_FIST, strike(18, 0x1002001, 5, 12, 104858, 1, 0, 0, 0, 0, 0));
		put(BACK_KICK, strike(22, 0x1002001, 7, 18, 124518, 2, 1, 0, 0, 0, 0));
		put(LOW_PUNCH, strike(12, 0x2011, 3, 6, 98304, 1, 2, CROUCH, 0, 0, 0));
		put(LOW_KICK, strike(16, 0x2011, 5, 10, 117965, 2, 2, CROUCH, 0, 0, 0));
		put(UPPERCUT, strike(20, 0x2001, 5, 16, 98304, 1, 1, 0, 0, 0, 0));
		put(SWEEP, strike(22, 0x2011, 6, 14, 124518, 2, 2, CROUCH, 0, 0, 0));
		put(AIR_PUNCH, airStrike(strike(20, 0x2001, 4, 12, 98304, 1, 0, 0, 0, 0, 0), 12));
		put(AIR_KICK, airStrike(strike(20, 0x2001, 5, 16, 117965, 2, 0, 0, 0, 0, 0), 12));
		put(POUNCE, pounce(strike(24, 0x2001, 8, 15, 98304, 1, 3, 0, 0, 0, 0)));
		put(THROW, grab(35));
		// the thrown and the knocked down are free once they land (group 16 at health >= 0,
		// group 13 with flags 0x10000) and lie (0x8000) until they get up
		put(THROWN, flight(30, 1, 0, 20, 7840, LIE));
		put(KNOCKDOWN, flight(30, 0x10001, 2, 24, 7840, LIE));
		put(LIE, clip(20, 0x8001, GET_UP));
		// the knock-back and blow-back reactions hold frame strikeStart - 1
		put(HIT, new int[] {1, 14, 0, 63, 0, 4, 12});
		put(BLOW, new int[] {1, 20, 0, 63, 0, 6, 18});
		put(DOWN, clip(20, 0x8000, DOWN));
		// get-up: the fighter is back in play once flags 4 (strike reached) is set
		put(GET_UP, new int[] {1, 20, 1, 63, 14, 15, 16});
		put(WIN, clip(45, 0, 0));
		// guard (groups 10, 11, 20) and its transitions
		put(159, clip(10, 0x4000, 159));
		put(162, clip(10, 0x4010, 162));
		put(165, clip(4, 0x10, 162));
		put(166, clip(4, 0, 159));
		put(161, clip(4, 0, STAND));
		put(164, clip(4, 0x10, CROUCH));
		put(55, clip(12, 0x4000, 159));
		// Each triple fills every slot from first to last, e.g. 34, 38, AIR_PUNCH fills slots
		// 34..38. Slots must stay below 160.
		for (int i = 0; i < slots.length; i += 3) {
			for (int s = slots[i]; s <= slots[i + 1]; s++)
				moveTables[0][s] = slots[i + 2];
		}
		// All 8 characters start with character 0's table, and each row is a separate copy.
		for (int f = 1; f < 8; f++)
			System.arraycopy(moveTables[0], 0, moveTables[f], 0, 160);
	}
}
