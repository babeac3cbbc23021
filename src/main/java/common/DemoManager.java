/*
 * Runs the demo-version flow. setMode reads the demo settings from application properties and
 * loads a splash image from the JAR. If no image can be shown, it opens a dialog; otherwise it
 * enters game state 30 at phase 0. In that state, update and paint switch between the splash
 * (phase 0) and a two-option choice menu (phase 1), and handleCommand acts on the option chosen.
 * All state is static and shared, and reset clears the image, URL and menu so that a later setMode
 * loads them again.
 */
package common;

import javax.microedition.lcdui.Graphics;

public final class DemoManager {

	/**
	 * Last value passed to setMode; only 1, 3 and 4 trigger any work there.
	 */
	private static int mode;
	/**
	 * 0 while the splash image is shown, 1 once the choice menu has been handed to GameScreen2.
	 */
	private static int phase;

	private static String demoUrl;
	private static DeviceImage demoImage;
	private static ChoiceMenu demoMenu;

	/**
	 * Parsed from the ms-demoMode property in mode 1; isDemoMode treats any non-zero value as
	 * demo, and 2 enables the URL choice menu.
	 */
	private static int demoMode;

	public static void setMode(int mode) {
		DemoManager.mode = mode;
		if (mode == 1) {
			String s = GameScreen2.getAppProperty("ms-demoMode");
			if (s != null) {
				// Integer.valueOf throws NumberFormatException if the property is not numeric.
				demoMode = Integer.valueOf(s).intValue();
			}
		} else if (DemoManager.mode == 3 || DemoManager.mode == 4) {
			// set up demo info
			if (demoUrl == null) {
				demoUrl = GameScreen2.getAppProperty("ms-demoURL");
			}
			// The menu is built only when demoMode is 2 and a URL is known; without it, the splash
			// key in update goes straight back to the main menu.
			if (demoMode == 2 && demoUrl != null) {
				String[] options = { GameScreen2.texts[117], GameScreen2.texts[118] };
				demoMenu = new ChoiceMenu(GameScreen2.texts[137], options, 0);
			}
			if (demoImage == null) {
				byte[] imageData = PakLoader.loadJarResource("demo.png");
				demoImage = imageData != null ? new DeviceImage(imageData) : null;
			}
			// Covers both a missing demo.png and bytes that failed to decode, since DeviceImage
			// leaves its image null on failure; text 135 is formatted with the URL, otherwise text
			// 136 is used.
			if (demoImage == null || demoImage.getImage() == null) {
				String dialogMsg = null;
				if (demoUrl != null) {
					dialogMsg = GameScreen2.getFormattedText(135, new String[] { demoUrl });
				} else {
					dialogMsg = GameScreen2.texts[136];
				}
				GameScreen2.currentMenu = null;
				GameScreen2.setMenu2(GameScreen2.createDialog(GameScreen2.texts[17], dialogMsg, null, null));
			} else {
				phase = 0;
				GameScreen2.gameState = 30;
			}
		}
	}

	private static void reset(boolean cleanAll) {
		demoImage = null;
		demoUrl = null;
		demoMenu = null;
	}

	public static boolean isDemoMode() {
		return demoMode != 0;
	}


	public static Object getMenu(int listenerID) {
		switch (listenerID) {
		case 1: // demo url menu (choice menu)
			if (demoUrl == null) {
				demoUrl = GameScreen2.getAppProperty("ms-demoURL");
			}
			// The length checks keep a short text table from throwing when options 117 and 118 are
			// read.
			if (demoMenu == null && (117 < GameScreen2.texts.length) && (118 < GameScreen2.texts.length)) {
				String[] options = { GameScreen2.texts[117], GameScreen2.texts[118] };
				demoMenu = new ChoiceMenu(GameScreen2.texts[137], options, 0);
			}
			return demoMenu;
		}
		return null;
	}

	public static void handleCommand(int listenerID, String commandString) {
		switch (listenerID) {
		case 1: // demo url
			// Accepts either the localised first option or the literal "GET IT". Any failure to
			// open the URL is ignored, and the app stops either way.
			if (commandString.equals(GameScreen2.texts[117]) || commandString.equals("GET IT")) {
				try { GameScreen.openUrl(0, demoUrl); } catch (Exception e) {}
				GameScreen2.stopRunning();
			} else if (commandString.equals(GameScreen2.texts[118])) {
				reset(true);
				GameScreen2.setMenu2(GameScreen2.mainMenu);
			}
			break;
		}
	}

	public static void update() {
		if (phase == 0) { // showing splash image
			if (GameScreen2.consumeKey(64)) {
				if (demoMode == 2 && demoMenu != null) {
					phase = 1;
					GameScreen2.setMenu2(DemoManager.demoMenu);
					GameScreen2.gameState = 30;
				} else {
					reset(true);
					GameScreen2.setMenu2(GameScreen2.mainMenu);
				}
			}
		} else {
			// Key bit 0x80 in pendingKeys returns to the splash phase.
			if ((GameScreen2.pendingKeys & 0x80) != 0) {
				phase = 0;
			} else {
				GameScreen2.instance.handleInput();
			}
		}
	}

	public static void paint(Graphics g) {
		if (phase == 0) {
			GameScreen2.fillScreen(g, 0);
			if (demoImage != null) {
				// Centres the image on a 176x220 screen: a 120x100 image is drawn at (28, 60).
				demoImage.drawRegion(g, (176-demoImage.width)>>1, (220-demoImage.height)>>1);
			}
			GameScreen2.drawSoftKeys(g, 2);
		} else {
			GameScreen2.drawMenu(g);
		}
	}

}
