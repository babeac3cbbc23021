/*
 * Plays whole fights in one emulated MIDlet that toMainMenu starts once for the class. The tests
 * run in name order and share that MIDlet, its saved run and its settings, so each must end on the
 * main menu, and b relies on a saving a run that it then replaces. The helpers start a fight from
 * the main menu, quit it, hold keys over several ticks and check that the round clock moves.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AiController;
import unnamed.Fighter;
import unnamed.GameEngine;

// The fight jobs: a ranked fight and its menu, Continue, a won run in the rankings, the attract game, the system pause,
// practice and move training.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends GameHarness {
	/**
	 * Runs once; every test after it reuses this MIDlet and its state.
	 */
	@BeforeClass
	public static void toMainMenu() throws Exception {
		start();
		startToMainMenu();
	}

	static void waitForFight() throws InterruptedException {
		waitFor("the fight", new Condition() {
			public boolean holds() {
				// Both must hold before keys are sent, so the fight screen alone is not enough.
				return GameScreen2.gameState == 100 && GameScreen3.isMatchRunning();
			}
		});
	}

	// Play > the mode (its menu text) > the first fighter, into the fight
	static void play(int mode) throws InterruptedException {
		choose(text(8));
		choose(text(mode));
		// FIRE takes the fighter under the cursor, which is the first.
		press(FIRE);
		waitForFight();
	}

	// Back, Quit, Yes: the main menu
	static void quitFight() throws InterruptedException {
		press(SOFT_RIGHT);
		choose(text(7));
		choose(text(117));
		waitForMainMenu();
	}

	// a key held over a few game ticks
	static void hold(int key) throws InterruptedException {
		// press releases at once and waits for pendingKeys; here the 150 ms between press and
		// release keeps the key down for about four ticks at 30 a second.
		GameScreen2.instance.keyPressed(key);
		Thread.sleep(150);
		GameScreen2.instance.keyReleased(key);
		Thread.sleep(150);
	}

	// the clock runs down while the fight runs
	static void assertTicking() throws InterruptedException {
		int time = GameEngine.roundTime;
		// 300 ms is about nine ticks, so a running clock must have dropped.
		Thread.sleep(300);
		assertTrue(GameEngine.roundTime < time);
	}

	@Test
	public void a_playFightsACpuAndTheMenuResumesAndQuits() throws Exception {
		choose(text(8));
		press(FIRE); // the first-play hint
		choose(text(20));
		press(FIRE);
		waitForFight();
		GameScreen3 game = GameScreen3.getInstance();
		// Mode 1 pairs a human player one with an AiController as player two.
		assertEquals(1, GameScreen3.mode);
		assertTrue(game.players[1] instanceof AiController);
		assertTrue(!(game.players[0] instanceof AiController));
		assertTicking();
		press(SOFT_RIGHT);
		assertEquals(text(19), GameScreen2.currentMenu.items[0]);
		// MIDP key codes for the digits 1, 9, 3 and 7, typed in the fight menu; getCheatTime must
		// then lie within the last second.
		int[] cheat = {49, 57, 51, 55};
		for (int i = 0; i < cheat.length; i++) {
			GameScreen2.instance.keyPressed(cheat[i]);
			GameScreen2.instance.keyReleased(cheat[i]);
		}
		assertTrue(System.currentTimeMillis() - GameScreen3.getCheatTime() < 1000L);
		// These keys went past press, so pendingKeys is cleared by hand; press and choose wait for
		// it to be 0.
		GameScreen2.pendingKeys = 0;
		choose(text(19));
		waitForFight();
		assertTicking();
		quitFight();
		// Quitting keeps a saved run, which the Play menu then offers at text(19); the resumed
		// fight is again mode 1.
		assertTrue(game.hasSavedRun());
		choose(text(8));
		choose(text(19));
		waitForFight();
		assertEquals(1, GameScreen3.mode);
		assertTicking();
		quitFight();
	}

	@Test
	public void b_aWonSurvivalRunEntersTheRankings() throws Exception {
		choose(text(8));
		choose(text(21));
		press(FIRE); // replaces the saved run
		press(FIRE);
		waitForFight();
		final GameScreen3 game = GameScreen3.getInstance();
		// Stage 8 together with the downed opponent below makes this win the end of the run.
		game.stage = 8;
		// the last opponent goes down
		waitFor("the name entry", new Condition() {
			public boolean holds() {
				// Zero health and the out flag 0x8000000 are set again on every poll, so they hold
				// whenever player two exists; polling stops at page mode 4, the name entry.
				if (game.players[1] != null)
					game.players[1].health = 0;
				if (game.players[1] != null)
					game.players[1].stateFlags |= 0x8000000;
				return game.getPageMode() == 4;
			}
		});
		Thread.sleep(8000); // the name is typed after the idle time
		// FIRE, UP, FIRE, FIRE, FIRE, sent without waits, give the name ABB that the rankings must
		// show first.
		for (int i = 0; i < 5; i++) {
			GameScreen2.instance.keyPressed(i == 1 ? UP : FIRE);
			GameScreen2.instance.keyReleased(i == 1 ? UP : FIRE);
		}
		waitForMainMenu();
		// the idle clock starts anew: no attract game yet
		Thread.sleep(1000);
		assertTrue(GameScreen2.gameState == 10 && GameScreen2.currentMenu == GameScreen2.mainMenu);
		// A won run leaves no saved run behind.
		assertTrue(!game.hasSavedRun());
		choose(text(9));
		choose(text(21));
		choose(text(35));
		assertEquals("1. ABB", GameScreen2.currentMenu.items[0]);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitForMainMenu();
	}

	@Test
	public void c_idleAttractGameIsCpuAgainstCpuAndAKeyEndsIt() throws Exception {
		// Seven idle seconds let the attract timer run out; waitFor allows up to 15 s more.
		Thread.sleep(7000);
		waitFor("the attract game", new Condition() {
			public boolean holds() {
				return GameScreen2.gameState == 100 && GameScreen3.mode == 0 && GameScreen3.isMatchRunning();
			}
		});
		GameScreen3 game = GameScreen3.getInstance();
		// In the attract game both players are AiController.
		assertTrue(game.players[0] instanceof AiController && game.players[1] instanceof AiController);
		assertTicking();
		// FIRE held 200 ms ends the attract game and returns to the main menu.
		GameScreen2.instance.keyPressed(FIRE);
		Thread.sleep(200);
		GameScreen2.instance.keyReleased(FIRE);
		waitForMainMenu();
	}

	@Test
	public void d_hidingTheGamePausesTheFightAndAKeyResumesIt() throws Exception {
		play(20);
		// Hide and show, as around a system interruption, must bring the game back in state 4, not
		// in the fight.
		GameScreen2.instance.hideNotify();
		GameScreen2.instance.showNotify();
		waitFor("the pause", new Condition() {
			public boolean holds() {
				return GameScreen2.gameState == 4;
			}
		});
		int time = GameEngine.roundTime;
		Thread.sleep(300);
		// An unchanged time over about nine ticks shows the clock stopped while paused.
		assertEquals(time, GameEngine.roundTime);
		assertTrue(GameScreen2.loopingTrack > 0); // the fight's track, replayed by the key
		press(FIRE);
		waitForFight();
		assertTicking();
		quitFight();
	}

	@Test
	public void e_practiceHoldsTheClockAndRefillsHealth() throws Exception {
		play(22);
		assertEquals(3, GameScreen3.mode);
		Fighter player = GameScreen3.getInstance().players[0];
		// Health drops to 20; within 300 ms practice must refill it to 200 while the clock stays
		// put.
		player.health = 20;
		int time = GameEngine.roundTime;
		Thread.sleep(300);
		assertEquals(time, GameEngine.roundTime);
		assertEquals(200, player.health);
		quitFight();
	}

	@Test
	public void f_trainingCountsOnlyTheShownCommand() throws Exception {
		play(23);
		assertEquals(4, GameScreen3.mode);
		// the first move is punch ('0'), the second forward + punch
		hold(35);
		assertEquals(0, GameEngine.currentMove);
		// Punch on its own matches the first move and advances to 1; the same punch again does not
		// match forward + punch, so it stays 1.
		hold(48);
		assertEquals(1, GameEngine.currentMove);
		hold(48);
		assertEquals(1, GameEngine.currentMove);
		// Forward depends on facing: with stateFlags 0x40000 set, LEFT is forward.
		int forward = (GameScreen3.getInstance().players[0].stateFlags & 0x40000) != 0 ? LEFT : RIGHT;
		// Forward stays held across the punch so that both are read as one command.
		GameScreen2.instance.keyPressed(forward);
		Thread.sleep(150);
		hold(48);
		GameScreen2.instance.keyReleased(forward);
		assertEquals(2, GameEngine.currentMove);
		quitFight();
	}
}
