package common;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in headless MicroEmulator, as from a JAD with the given extra properties, and
 * drives it with key presses. Each test class runs in a JVM of its own (see pom.xml).
 */
public abstract class GameHarness {
	/**
	 * MIDP Canvas codes of the number keys ('5' is 53); -6 and -7 are the soft keys as the
	 * emulator reports them.
	 */
	static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start(String... properties) throws Exception {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		// MIDlet-1 names common.Main as the class to start.
		out.write("MIDlet-1: Fighter 3D,,common.Main\nMIDlet-Name: Fighter 3D\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Unnamed\n");
		for (int i = 0; i < properties.length; i++) {
			out.write(properties[i] + "\n");
		}
		out.close();
		// The system class loader lets the tests read the MIDlet's own statics. The memory record
		// store starts empty in each JVM.
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--propertiesjad", jad.getAbsolutePath(), "common.Main" });
		waitFor("the language menu", new Condition() {
			public boolean holds() {
				return GameScreen2.gameState == 10 && GameScreen2.currentMenu != null;
			}
		});
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, Condition condition) throws InterruptedException {
		// Every wait gets 15 s before the test fails.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			// Fails with the named condition rather than hanging.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// presses and releases a key, then waits until the game has handled it
	static void press(int keyCode) throws InterruptedException {
		GameScreen2.instance.keyPressed(keyCode);
		GameScreen2.instance.keyReleased(keyCode);
		waitFor("the key to be handled", new Condition() {
			public boolean holds() {
				// The game clears pendingKeys once it has taken the key; the 150 ms after gives it
				// a few more ticks.
				return GameScreen2.pendingKeys == 0;
			}
		});
		Thread.sleep(150);
	}

	// moves to the item whose label starts with label and selects it
	static void choose(String label) throws InterruptedException {
		String[] items = GameScreen2.currentMenu.items;
		int index = -1;
		for (int i = 0; i < items.length && index == -1; i++) {
			// startsWith matches labels that carry a value after them, such as "label: 3".
			if (items[i].startsWith(label)) {
				index = i;
			}
		}
		assertTrue(label + " is not in the menu", index != -1);
		// Only DOWN is pressed, so reaching an item above the selection relies on DOWN wrapping
		// from the last item.
		while (GameScreen2.currentMenu.selected != index) {
			press(DOWN);
		}
		press(FIRE);
	}

	static String text(int index) {
		return GameScreen2.texts[index];
	}

	static String title() {
		return GameScreen2.currentMenu.lines[0];
	}

	// how long the logos stayed up before the title screen
	static long logoMillis;

	// language, sound question, logo and title screen, up to the main menu
	static void startToMainMenu() throws Exception {
		press(FIRE);
		waitFor("the sound question", new Condition() {
			public boolean holds() {
				// This is a reference check, since the title line is the texts entry itself.
				return GameScreen2.texts != null && GameScreen2.currentMenu.lines[0] == GameScreen2.texts[116];
			}
		});
		press(FIRE);
		// The time runs from the sound answer, so it covers every logo.
		long logoShown = System.currentTimeMillis();
		waitFor("the title screen", new Condition() {
			public boolean holds() {
				return GameScreen2.gameState == 2;
			}
		});
		logoMillis = System.currentTimeMillis() - logoShown;
		press(FIRE);
		waitForMainMenu();
	}

	// the rebuilt main menu (the menus are null while a fight is left)
	static void waitForMainMenu() throws InterruptedException {
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				// mainMenu is null while a fight is being left, so the null check comes first.
				return GameScreen2.gameState == 10 && GameScreen2.mainMenu != null && GameScreen2.currentMenu == GameScreen2.mainMenu;
			}
		});
	}
}
