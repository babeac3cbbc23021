/*
 * Starts the MIDlet without extra properties and follows the first-run path: a six-entry language
 * list, the sound question, the logo in state 5, the title in state 2, and the main menu with
 * text(8) first.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {
	@Test
	public void startsThroughLanguageSoundLogoAndTitleToTheMainMenu() throws Exception {
		start();
		assertEquals("English", GameScreen2.currentMenu.items[0]);
		assertEquals(6, GameScreen2.currentMenu.items.length);
		press(FIRE);
		// Compared with ==, so the title must be the very String held in texts.
		assertTrue(title() == text(116));
		press(FIRE);
		waitFor("the logo", new Condition() {
			public boolean holds() {
				return GameScreen2.gameState == 5;
			}
		});
		// the logo stays up before the title screen
		Thread.sleep(1000);
		// One second later the logo is still up, so it stays at least that long before the title.
		assertEquals(5, GameScreen2.gameState);
		waitFor("the title screen", new Condition() {
			public boolean holds() {
				return GameScreen2.gameState == 2;
			}
		});
		press(FIRE);
		assertTrue(GameScreen2.currentMenu == GameScreen2.mainMenu);
		assertEquals(text(8), GameScreen2.currentMenu.items[0]);
	}
}
