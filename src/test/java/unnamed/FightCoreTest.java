package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import common.GameScreen3;

/*
 * Two fighters driven tick by tick as the match drives them: keypad bits
 * through Difficulty, then ActorAnimator.processActions and updateMotion for
 * both, with the move data of FrameData and AnimationLoader.
 */
public class FightCoreTest {
	private static final int KEY_UP = 0x1;
	private static final int KEY_PUNCH = 0x100; // '1' is P in control type 0

	private Fighter one;
	private Fighter two;
	private Difficulty inputOne;
	private Difficulty inputTwo;
	private ActorAnimator animator;
	private int keysTwo;

	@Before
	public void startRound() {
		GameScreen3 game = GameScreen3.create(null);
		one = new Fighter();
		two = new Fighter();
		two.playerIndex = 1;
		one.setCharacter(0);
		two.setCharacter(0);
		two.worldZ = 131072;
		two.heading = two.facing = 32768;
		game.players[0] = one;
		game.players[1] = two;
		ActorAnimator.loadPlayers();
		animator = new ActorAnimator();
		inputOne = new Difficulty();
		inputTwo = new Difficulty();
		inputOne.initialize();
		// updateMotion reads the opponent's bones, which its own first tick places
		tick(0);
		tick(0);
	}

	private void tick(int keysOne) {
		inputOne.applyInput(one, keysOne, 0);
		inputOne.assignSides(0);
		inputTwo.applyInput(two, keysTwo, 0);
		inputTwo.assignSides(1);
		animator.processActions(0);
		animator.processActions(1);
		animator.updateMotion(0);
		animator.updateMotion(1);
	}

	@Test
	public void punchKeyStartsThePunchAndItsStrikeWindow() {
		assertEquals(one.animIds[1], one.moveId);
		assertEquals(131072, one.distance);
		tick(KEY_PUNCH);
		assertEquals(one.animIds[4], one.moveId);
		int strikeTicks = 0;
		while (one.moveId == one.animIds[4]) {
			if ((one.stateFlags & 0x80) != 0)
				strikeTicks++;
			tick(0);
		}
		assertEquals(2, strikeTicks);
		tick(0);
		assertEquals(one.animIds[1], one.moveId);
		assertEquals(two.animIds[1], two.moveId);
	}

	@Test
	public void upKeyJumpsAndGravityBringsTheFighterDown() {
		tick(KEY_UP);
		assertEquals(one.animIds[33], one.moveId);
		int airTicks = 0;
		int top = 0;
		for (int t = 0; t < 60; t++) {
			tick(0);
			if ((one.stateFlags & 0x20000000) != 0)
				airTicks++;
			if (one.groundY > top)
				top = one.groundY;
		}
		assertTrue(airTicks >= 34 && airTicks <= 38);
		assertTrue(top > 98304 && top < 163840);
		assertEquals(0, one.groundY);
		assertEquals(one.animIds[1], one.moveId);
	}

	// a punch from player one, with the match's strike test after each tick
	private int punch() {
		int result = 0;
		for (int t = 0; t < 20; t++) {
			tick(t == 0 ? KEY_PUNCH : 0);
			result |= GameEngine.checkStrike(one, two);
		}
		return result;
	}

	@Test
	public void aGuardedPunchTakesNoHealthAndALandedOneDoes() {
		keysTwo = 0x10; // '5' holds the guard
		tick(0);
		assertEquals(2, punch());
		assertEquals(200, two.health);
		keysTwo = 0;
		assertEquals(1, punch());
		assertTrue(two.health < 200);
	}

	@Test
	public void aPounceLandsWithinItsFlightTimeAndGroundSpeedDiesOut() {
		// the aimed jump (group 19, 0x4000000) Difficulty.queueCounter issues on a lying opponent
		one.queuedAction = one.animIds[131] + 0x4130000;
		int top = 0;
		for (int t = 0; t < 40; t++) {
			tick(0);
			if (one.groundY > top)
				top = one.groundY;
		}
		assertTrue(top > 0 && top < 163840);
		assertEquals(0, one.groundY);
		assertEquals(0, one.stateFlags & 0x20000000);
		// speed a flight leaves when another move cuts it short
		one.velocityZ = 6554;
		for (int t = 0; t < 20; t++)
			tick(0);
		assertEquals(0, one.velocityZ);
	}
}
