package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Values set by one fight class reaching the class that reads them.
public class FightCoreTest extends TwoFighters {
	private static final int KEY_UP = 0x1;
	private static final int KEY_PUNCH = 0x100; // '1' is P in control type 0

	@Before
	public void startRound() {
		// Character 0 for both, 2.0 apart.
		startRound(0, 131072);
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
		// The window lasts two ticks, while checkStrike acts only on its first.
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
		// 34 to 38 of 60 ticks in the air is about 1.1 to 1.3 s. The top lies between 1.5 and 2.5.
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
			// The strike test runs after each tick, as the match runs it.
			result |= GameEngine.checkStrike(one, two);
		}
		return result;
	}

	@Test
	public void aGuardedPunchTakesNoHealthAndALandedOneDoes() {
		keysTwo = 0x10; // '5' holds the guard
		// One tick lets the guard take hold before the punch starts.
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
