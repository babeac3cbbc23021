/*
 * Takes the exit entry of the main menu, answers Yes and checks that the MIDlet has left the
 * emulator, the game loop flag is down and record 1 of the settings store holds data.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {
	@Test
	public void exitWithYesSavesAndEndsTheMidlet() throws Exception {
		start();
		startToMainMenu();
		choose(text(13));
		assertEquals(text(114), title());
		// Confirming takes an explicit move up to Yes, since choose presses DOWN until the wanted
		// index is selected.
		assertEquals(1, GameScreen2.currentMenu.selected); // No is preselected
		choose(text(117));
		// The MIDlet ends on its own thread, so the test polls until the emulator's current MIDlet
		// is no longer Main.instance.
		waitFor("the MIDlet to end", new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Main.instance;
			}
		});
		assertFalse(GameScreen2.running);
		// With false the store is not created, so this open succeeds only if the exit wrote it.
		RecordStore store = RecordStore.openRecordStore("settings", false);
		assertTrue(store.getRecord(1).length > 0);
	}
}
