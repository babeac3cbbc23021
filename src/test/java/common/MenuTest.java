/*
 * Walks each branch of the main menu in one MIDlet started once: rankings, game rules, options,
 * help and about. The @After hook presses Back until the main menu shows, so the tests do not
 * depend on their order. Two tests change values through GameScreen3 after leaving the menus and
 * then call reset, so the asserts read back what the menus saved rather than what is in memory.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ControlType;

// The menu jobs, each from the main menu and back to it.
public class MenuTest extends GameHarness {
	@BeforeClass
	public static void toMainMenu() throws Exception {
		start();
		startToMainMenu();
	}

	@After
	public void backToMainMenu() throws Exception {
		// Capped at eight Backs so a menu that never returns fails the assert instead of looping.
		for (int i = 0; i < 8 && GameScreen2.currentMenu != GameScreen2.mainMenu; i++) {
			press(SOFT_RIGHT);
		}
		assertTrue(GameScreen2.currentMenu == GameScreen2.mainMenu);
	}

	@Test
	public void rankingsShowTheTableOfAModeAndDifficulty() throws Exception {
		choose(text(9));
		choose(text(21));
		choose(text(36));
		String[] rows = GameScreen2.currentMenu.items;
		assertEquals(30, rows.length);
		// An empty table: row 0 is rank 1 with a placeholder name, row 1 its time shown as 99:59.
		assertEquals("1. ---", rows[0]);
		assertEquals("99:59 ", rows[1]);
		// The second title line joins the mode and difficulty labels with a space.
		assertEquals(text(21) + " " + text(36), GameScreen2.currentMenu.lines[1]);
	}

	@Test
	public void gameRulesCycleAndAreSaved() throws Exception {
		choose(text(10));
		choose(text(27));
		// Each choose moves that rule one step; the new value is shown after the label in the same
		// item.
		choose(text(29));
		assertEquals(text(29) + ": 3", GameScreen2.currentMenu.items[0]);
		choose(text(30));
		assertEquals(text(30) + ": 99 " + text(32), GameScreen2.currentMenu.items[1]);
		// A second step on round time gives text(31), which is read back below as a round time of
		// -1.
		choose(text(30));
		assertEquals(text(30) + ": " + text(31), GameScreen2.currentMenu.items[1]);
		choose(text(33));
		assertEquals(text(33) + ": " + text(36), GameScreen2.currentMenu.items[2]);
		choose(text(37));
		assertEquals(text(37) + ": 5", GameScreen2.currentMenu.items[3]);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT); // Back from Settings saves
		GameScreen3 game = GameScreen3.getInstance();
		// These calls change the values again after Back saved them; reset reloads the saved ones,
		// so the asserts see 3 rounds, time -1, difficulty 2 and 5 continues as the menu showed.
		GameScreen3.cycleRoundsToWin();
		GameScreen3.cycleRoundTime();
		game.cycleContinues();
		game.reset(); // as at the next start
		assertEquals(3, GameScreen3.getRoundsToWin());
		assertEquals(-1, GameScreen3.getRoundTime());
		assertEquals(2, game.getCpuDifficulty());
		assertEquals(5, game.getContinues());
	}

	@Test
	public void optionsToggleCycleAndSetTheControlType() throws Exception {
		choose(text(10));
		choose(text(28));
		boolean music = GameScreen2.musicEnabled;
		// The music item shows text 39 or 40 by state, so the test chooses whichever is shown and
		// expects the other afterwards.
		choose(text(music ? 39 : 40));
		assertEquals(!music, GameScreen2.musicEnabled);
		assertEquals(text(music ? 40 : 39), GameScreen2.currentMenu.items[0]);
		choose(text(43));
		assertFalse(GameScreen2.soundEnabled);
		assertEquals(text(44), GameScreen2.currentMenu.items[1]);
		choose(text(45));
		assertEquals(text(45) + ": " + text(46), GameScreen2.currentMenu.items[2]);
		choose(text(61));
		// RIGHT moves the control-type picker to MENU_HARD, labelled text(50); FIRE then applies
		// it as control type 2.
		press(RIGHT);
		assertEquals(ControlType.MENU_HARD, ((FixedMath) GameScreen2.currentMenu).getValue());
		assertEquals(text(50), GameScreen2.currentMenu.items[0]);
		press(FIRE);
		assertEquals(2, GameScreen3.getInstance().getControlType());
		assertEquals(text(61), title());
		press(FIRE); // the confirm page leads back to the options
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		// Sound and control type are changed after leaving the menus; reset must bring back the
		// saved values: sound off, hold mode 1 and control type 2.
		GameScreen2.soundEnabled = true;
		GameScreen3.getInstance().setControlType(0);
		GameScreen3.getInstance().reset();
		assertFalse(GameScreen2.soundEnabled);
		assertEquals(1, GameScreen3.getInstance().getHoldMode());
		assertEquals(2, GameScreen3.getInstance().getControlType());
	}

	@Test
	public void helpShowsHowToPlayControlsAndProfiles() throws Exception {
		choose(text(11));
		choose(text(59));
		assertTrue(GameScreen2.currentMenu.items[0].startsWith(text(1)));
		press(SOFT_RIGHT);
		choose(text(61));
		// The controls page is a FixedMath menu, the same kind as the picker in options.
		assertTrue(GameScreen2.currentMenu instanceof FixedMath);
		press(SOFT_RIGHT);
		choose(text(63));
		// Profiles leave the menus for screen state 101, a grid of fighters; RIGHT moves to slot 1
		// before FIRE opens it.
		assertEquals(101, GameScreen2.gameState);
		press(RIGHT);
		press(FIRE);
		// slot 1 of the grid is fighter 2
		assertEquals(text(121), title());
		assertEquals(text(64) + ": " + text(71), GameScreen2.currentMenu.items[0]);
		// Back leaves the profile, LEFT returns the grid to slot 0 and the next Back leaves the
		// grid.
		press(SOFT_RIGHT);
		press(LEFT);
		press(SOFT_RIGHT);
		choose(text(62));
		press(FIRE);
		choose(text(145));
		// one throw a page, with its name and command icons
		assertEquals(text(145), GameScreen2.currentMenu.lines[1]);
		// The page lists one item per entry of fighterMoves[0][3], starting with its first move's
		// text; more than one entry in rowsA[3][0] means a command of several icons.
		assertEquals(GameScreen3.fighterMoves[0][3].length, GameScreen2.currentMenu.items.length);
		assertEquals(text(GameScreen3.fighterMoves[0][3][0]), GameScreen2.currentMenu.items[0]);
		assertTrue(GameScreen3.rowsA[3][0].length > 1);
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		choose(text(12));
		assertEquals(text(109), title());
		assertEquals(text(1), GameScreen2.currentMenu.items[0]);
		assertEquals("Version 1.0.0", GameScreen2.currentMenu.items[1]);
		press(DOWN); // a page shorter than its window does not scroll
		// DOWN leaves the selection at 0.
		assertEquals(0, GameScreen2.currentMenu.selected);
	}
}
