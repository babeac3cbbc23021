/*
 * Starts once with the soft-key swap, upsell and developer credit options and checks their
 * effects: the logo time before the title, which soft key selects, and the extra main-menu entry
 * with its dialog.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// ms-skPos=1 swaps the soft keys; ms-upSell=1 adds the blinking entry with its dialog; DevCredit=1 adds two logos.
public class JadOptionsTest extends GameHarness {
	@BeforeClass
	public static void toMainMenu() throws Exception {
		start("ms-skPos: 1", "ms-upSell: 1", "DevCredit: 1");
		startToMainMenu();
	}

	@Test
	public void threeLogosOfThreeSecondsComeBeforeTheTitle() {
		// startToMainMenu times from the sound answer to the title; three logos of three seconds
		// make about 9 s, and 7.5 s leaves slack for timing.
		assertTrue(logoMillis > 7500);
	}

	@Test
	public void theRightSoftKeySelectsAndTheLeftOneGoesBack() throws Exception {
		// Two DOWNs select item 2; with the keys swapped, the right soft key opens it, whose title
		// is text(10), and the left one comes back.
		press(DOWN);
		press(DOWN);
		press(SOFT_RIGHT);
		assertEquals(text(10), title());
		press(SOFT_LEFT);
		assertTrue(GameScreen2.currentMenu == GameScreen2.mainMenu);
	}

	@Test
	public void theUpsellEntryOpensItsDialog() throws Exception {
		// The upsell entry is the fourth item of the main menu.
		assertEquals(text(139), GameScreen2.mainMenu.items[3]);
		choose(text(139));
		assertEquals(text(139), title());
		// The dialog's first item is only the start of text(141); FIRE closes it back to the main
		// menu.
		assertTrue(text(141).startsWith(GameScreen2.currentMenu.items[0]));
		press(FIRE);
		assertTrue(GameScreen2.currentMenu == GameScreen2.mainMenu);
	}
}
