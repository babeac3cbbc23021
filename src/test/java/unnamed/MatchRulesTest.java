/*
 * Checks GameEngine's fight rules on two new Fighters, which the setup places at the first frame
 * of one strike. Each test changes one input (fist position, guard, health or clock), then reads
 * back checkStrike's result (1 hit, 2 blocked, 0 nothing) with the defender's health and queued
 * action, or roundResult's verdict.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

// The match rules: a strike in reach lands, a guard blocks it, 0 health is a KO, the clock decides.
public class MatchRulesTest {
	private Fighter attacker;
	private Fighter defender;

	@Before
	public void facingFighters() {
		attacker = new Fighter();
		defender = new Fighter();
		defender.playerIndex = 1;
		defender.partX[0] = 196608;
		// a hook on the first frame of its strike window: right fist 1.2 from the defender, reach 1.5, 10 damage
		attacker.stateFlags = 0x80;
		attacker.frameFlags = 3;
		attacker.frame = attacker.strikeStart = 6;
		attacker.actionTimer2 = 98304;
		attacker.damage = 10;
		attacker.hitStun = 7;
		attacker.hitLevel = 1;
		attacker.hitPush = 65536;
		attacker.distance = 98304;
		attacker.animHandle = FrameData.HOOK;
		// TrackData and GameEngine fields are static and shared by the tests, so each setup resets
		// them. The fist at 117965 (about 1.8) against the defender at 196608 (3.0) gives a 1.2
		// gap inside reach 98304 (1.5).
		TrackData.points0[4][0] = 117965;
		GameEngine.roundTime = 900;
	}

	@Test
	public void aStrikeInReachLandsOnce() {
		assertEquals(1, GameEngine.checkStrike(attacker, defender));
		// 200 starting health minus 10 damage.
		assertEquals(190, defender.health);
		assertEquals(0xc0000 | FrameData.HIT, defender.queuedAction);
		assertEquals(7, defender.holdTimer);
		attacker.frame++;
		// One frame past strikeStart, the same strike does not land again.
		assertEquals(0, GameEngine.checkStrike(attacker, defender));
		assertEquals(190, defender.health);
	}

	@Test
	public void aStrikeOutOfReachMisses() {
		// A fist at 0 is 3.0 away, beyond reach 1.5.
		TrackData.points0[4][0] = 0;
		assertEquals(0, GameEngine.checkStrike(attacker, defender));
		assertEquals(200, defender.health);
	}

	@Test
	public void aGuardAtTheStrikesHeightBlocksIt() {
		defender.inputState = 0x400;
		assertEquals(2, GameEngine.checkStrike(attacker, defender));
		assertEquals(200, defender.health);
		assertEquals(0x140000, defender.queuedAction);
		// a low strike gets under a standing guard
		attacker.hitLevel = 2;
		assertEquals(1, GameEngine.checkStrike(attacker, defender));
		assertEquals(190, defender.health);
	}

	@Test
	public void zeroHealthIsAKnockOut() {
		// 10 health minus 10 damage leaves 0.
		defender.health = 10;
		defender.animIds[54] = 9;
		assertEquals(1, GameEngine.checkStrike(attacker, defender));
		assertEquals(0x8000000, defender.stateFlags & 0x8000000);
		assertEquals(0xd0009, defender.queuedAction);
		assertEquals(1, GameEngine.roundResult(attacker, defender));
	}

	@Test
	public void theTimeOutGoesToTheHealthierFighter() {
		GameEngine.clockRunning = true;
		GameEngine.roundTime = 1;
		defender.health = 150;
		// While the clock still runs, the round has no result.
		assertEquals(0, GameEngine.roundResult(attacker, defender));
		GameEngine.tickClock();
		assertEquals(1, GameEngine.roundResult(attacker, defender));
		attacker.health = 150;
		// Equal health at time-out gives 3.
		assertEquals(3, GameEngine.roundResult(attacker, defender));
	}
}
