package unnamed;

/*
 * The statics of the running match, read and written by the fight classes
 * (ActorAnimator, Difficulty, AiController, HudPanel). Times are in ticks
 * (30 a second); physics factors are 16.16.
 */
public final class GameEngine {
	// set to -1 when an unknown animation was asked for
	public static int status;
	// game mode and mode bits (0x20000000: the win pose also sets stateFlags 0x200)
	public static int gameMode;
	public static int gameFlags;
	// arcade stage number from 1, and the ticks left in the round
	public static int roundCount = 1;
	public static int roundTime;
	public static int player1Health;
	public static int player2Health;
	public static int player1MaxHealth;
	public static int player2MaxHealth;
	public static int player1Wins;
	public static int player2Wins;
	// index of the move shown in move training
	public static int currentMove;
	// set by Difficulty.initialize: gravity per tick, ground friction and recoil friction
	// factors, and the scales and spin of the knock-back (group 12) and blow-back (group 14)
	public static int gravity;
	public static int frictionScale;
	public static int recoilFriction;
	public static int knockScale;
	public static int knockRecoilScale;
	public static int knockSpin;
	public static int blowScale;
	public static int blowRecoilScale;
	public static int blowSpin;

	// the round clock runs only with a time limit (GameScreen3.getRoundTime() != -1)
	public static boolean clockRunning;

	/*
	 * The strike test, run once per tick for each fighter as attacker after both
	 * updateMotion passes. On the first frame of a strike's window (stateFlags
	 * 0x80, a move with the strike block 0x02), a limb point (elbows, fists, knees,
	 * feet of TrackData) within the move's reach (actionTimer2) of the defender's
	 * root lands. hitLevel 0 is high (it passes over a crouching defender), 1 mid,
	 * 2 low, 3 on the ground; (hitType, 1 arm or 2 leg, is for the counters of
	 * ActorAnimator). A guarding defender (G held or in a guard group 10/11/20)
	 * blocks high and mid standing, low crouching, and goes into the guard reaction
	 * (group 20). A landed strike takes the move's damage and queues the reaction
	 * in word 7 of the strike block (group and animation: 12 knock-back, 13 launch,
	 * 14 blow-back), pushed by hitPush away from the attacker, lifted by word 8
	 * and held hitStun ticks (the two words playScaled skips); at 0 health or less
	 * the defender is knocked out (stateFlags 0x8000000) and knocked down.
	 * Returns 0 no contact, 1 landed, 2 guarded.
	 */
	public static int checkStrike(Fighter attacker, Fighter defender) {
		// The test acts only on the first frame of the window (frame == strikeStart), so one
		// strike lands at most once however many ticks 0x80 stays set. A fighter already out
		// neither strikes nor is struck.
		if ((attacker.stateFlags & 0x80) == 0 || (attacker.frameFlags & 2) == 0 || attacker.frame != attacker.strikeStart
				|| (attacker.stateFlags & 0x8000000) != 0 || (defender.stateFlags & 0x8000000) != 0)
			return 0;
		int[][] points = attacker.playerIndex == 0 ? TrackData.points0 : TrackData.points1;
		// Squared lengths in long avoid a square root; a reach of 1.0 (65536) already squares to
		// 2^32, past int.
		long reach = (long) attacker.actionTimer2 * attacker.actionTimer2;
		boolean inReach = false;
		for (int i = 0; i < LIMBS.length && !inReach; i++) {
			// Only x and z count, so height plays no part in reach.
			long dx = points[LIMBS[i]][0] - defender.partX[0];
			long dz = points[LIMBS[i]][2] - defender.partZ[0];
			inReach = dx * dx + dz * dz <= reach;
		}
		boolean crouched = (defender.flags & 0x10) != 0;
		// A high strike (level 0) passes over a crouching defender even inside reach.
		if (!inReach || attacker.hitLevel == 0 && crouched)
			return 0;
		int group = defender.actionState & 0xff0000;
		// A crouching guard stops only low strikes, and a standing guard every level but low. The
		// guard wins before any damage or push is applied.
		if (((defender.inputState & 0x400) != 0 || group == 0xa0000 || group == 0xb0000 || group == 0x140000) && (attacker.hitLevel == 2) == crouched) {
			defender.queuedAction = 0x140000;
			return 2;
		}
		defender.health -= attacker.damage;
		int dx = defender.partX[0] - attacker.partX[0];
		int dz = defender.partZ[0] - attacker.partZ[0];
		// A distance of 0 would divide by zero. Example: dx 65536, distance 131072 and hitPush
		// 32768 give pivotX 16384.
		int length = attacker.distance > 0 ? attacker.distance : 65536;
		defender.pivotX = (int) ((long) dx * attacker.hitPush / length);
		defender.pivotZ = (int) ((long) dz * attacker.hitPush / length);
		int block = FrameData.findIndex(attacker.animHandle, 1);
		// Words 7 and 8 of the strike block are read from the attacker's animation, not the
		// defender's.
		defender.pivotY = FrameData.read(attacker.animHandle, block + 8);
		defender.holdTimer = attacker.hitStun;
		defender.stateFlags |= 0x4000000;
		// The defender's track restarts here, so the push it gets is not taken for a sweep on the
		// next tick.
		TrackData.advanceTrack(defender.playerIndex);
		if (defender.health <= 0) {
			defender.stateFlags |= 0x8000000;
			// A knocked-out defender always takes animIds[54] in group 13, whatever word 7 holds.
			defender.queuedAction = defender.animIds[54] + 0xd0000;
			return 1;
		}
		defender.queuedAction = FrameData.read(attacker.animHandle, block + 7);
		return 1;
	}

	/*
	 * The bodies keep apart: two fighters on the ground whose roots are closer
	 * than 0.7 are pushed apart, half the overlap each (not while one is held by
	 * a hit or a throw, stateFlags 0x10000000).
	 */
	public static void separate(Fighter one, Fighter two) {
		int gap = one.distance;
		// 45875 is 0.7 in 16.16. The mask also takes 0x20000000, the bit set while a fighter is in
		// the air.
		if (gap >= 45875 || ((one.stateFlags | two.stateFlags) & 0x30000000) != 0)
			return;
		int dx = two.partX[0] - one.partX[0];
		int dz = two.partZ[0] - one.partZ[0];
		// For coincident roots there is no direction between them. The push then follows one's
		// heading, and 65536 is that unit vector's length.
		if (gap == 0) {
			dx = -Trig.sin(one.heading);
			dz = Trig.cos(one.heading);
			gap = 65536;
		}
		// The push uses distance, not gap, so coincident roots are pushed 22937 each. Example:
		// distance 32768 gives 6553 each, and the pair ends about 0.7 apart.
		int push = (45875 - one.distance) / 2;
		dx = (int) ((long) dx * push / gap);
		dz = (int) ((long) dz * push / gap);
		one.worldX -= dx;
		one.worldZ -= dz;
		two.worldX += dx;
		two.worldZ += dz;
	}

	// contact points that strike: elbows, fists, knees, feet
	private static final int[] LIMBS = {3, 4, 6, 7, 9, 10, 11, 12};

	/*
	 * Ends the round: 0 running, 1 player one won, 2 player two won, 3 draw. A fighter
	 * out (stateFlags 0x8000000: KO or ring-out) loses; at the time-out the higher
	 * health wins.
	 */
	public static int roundResult(Fighter one, Fighter two) {
		boolean outOne = (one.stateFlags & 0x8000000) != 0;
		boolean outTwo = (two.stateFlags & 0x8000000) != 0;
		if (outOne || outTwo)
			return outOne && outTwo ? 3 : outOne ? 2 : 1;
		if (roundTime <= 0)
			return one.health > two.health ? 1 : two.health > one.health ? 2 : 3;
		return 0;
	}

	// one tick of the round clock
	public static void tickClock() {
		// The clock stops at 0 and never goes below it; roundResult treats 0 as the time-out.
		if (clockRunning && roundTime > 0)
			roundTime--;
	}
}
