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
}
