/*
 * Starts the game with the demo JAD properties and follows the demo's menus: the main menu's title
 * and first three items come from the demo texts, the rules page ignores FIRE, the demo entry
 * opens DemoManager's menu, and after a game the demo screen leads to a menu whose Yes ends the
 * game loop.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest extends GameHarness {
	@Test
	public void theDemoBuildRelabelsAndLocksTheMenus() throws Exception {
		// The property lines are written into a temporary JAD, which start passes to the emulator
		// before it waits for the language menu.
		start("ms-demoMode: 2", "ms-demoURL: http://localhost/buy");
		startToMainMenu();
		assertEquals(text(16), title());
		String[] items = GameScreen2.mainMenu.items;
		assertEquals(text(138), items[0]);
		assertEquals(text(16), items[1]);
		assertEquals(text(18), items[2]);
		choose(text(10));
		choose(text(27));
		String before = GameScreen2.currentMenu.items[0];
		press(FIRE); // the game rules are locked
		assertEquals(before, GameScreen2.currentMenu.items[0]);
		// Two Backs leave the rules page and then the settings menu, which returns to the main
		// menu and its demo item.
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		choose(text(138));
		assertEquals(text(137), title());
		// An identity test: the shown menu must be the very object DemoManager returns for index
		// 1.
		assertTrue(GameScreen2.currentMenu == DemoManager.getMenu(1));
		choose(text(118));
		// after a game: the demo splash, then its buy menu, whose Yes opens the URL and ends
		DemoManager.setMode(3);
		// No wait comes before this check, so setMode(3) must switch the screen to state 30 at
		// once.
		assertEquals(30, GameScreen2.gameState);
		press(SOFT_LEFT);
		assertEquals(text(137), title());
		choose(text(117));
		assertFalse(GameScreen2.running);
	}
}
