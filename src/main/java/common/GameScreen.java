/*
 * Full-screen canvas base that also holds static helpers. These include a numeric sound-command
 * dispatcher onto DeviceSound, URL, vibration and backlight calls through the MIDlet and Display,
 * and the mapping from key codes to bit flags. It also holds the system font tables that
 * TextRenderer reads. hideNotify and showNotify set GameScreen2's pause flags.
 */
package common;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {

    public GameScreen() {
        super(false);
		setFullScreenMode(true);
    }

    public static int soundCommand(int command) {
		return dispatchSound(command, 0);
	}

	/**
	 * Command 0 loads the players, 1 stops, 2 returns 1 if music is or becomes playing, and 3
	 * plays track arg; any other command does nothing. Every command but 2 returns 0.
	 */
	public static int dispatchSound(int command, int arg) {
		switch (command) {
		case 0:
			DeviceSound.loadPlayers();
			break;
		case 1:
			DeviceSound.stop();
			break;
		case 2:
			return DeviceSound.ensurePlaying() ? 1 : 0;
		case 3:
			DeviceSound.play(arg);
			break;
		}

		return 0;
	}

	public static int openUrl(int flags, String url) throws ConnectionNotFoundException {
		// platformRequest can throw ConnectionNotFoundException, which is passed on to the caller.
		GameScreen2.midlet.platformRequest(url);
		return 0;
	}

	public static void vibrate(int duration) {
		if (GameScreen2.soundEnabled) {
			javax.microedition.lcdui.Display lcduiDisplay = javax.microedition.lcdui.Display.getDisplay(Main.instance);
			lcduiDisplay.vibrate(duration);
		}
	}

	public static void flashBacklight(boolean enable) {
		javax.microedition.lcdui.Display lcduiDisplay = javax.microedition.lcdui.Display.getDisplay(Main.instance);
		lcduiDisplay.flashBacklight(100);
	}

	public void paint(Graphics g) {
	}

	public void hideNotify() {
		GameScreen2.stateChangePending = true;
		GameScreen2.paused = true;
	}

	public void showNotify() {
		GameScreen2.paused = false;
	}

	// maps a device key code to the game's key bit flags
	public final int mapKeyCode(int keyCode) {
		if (keyCode == KEY_NUM5) {
			return 16;
		} else if (keyCode == -6) {
			// mirrorLayout swaps which of the two soft-key codes yields 64 and which yields 128.
			return GameScreen2.mirrorLayout ? 128 : 64;
		} else if (keyCode == -7) {
			return GameScreen2.mirrorLayout ? 64 : 128;
		} else if (keyCode == KEY_NUM2) {
			return 1;
		} else if (keyCode == KEY_NUM8) {
			return 2;
		} else if (keyCode == KEY_NUM4) {
			return 4;
		} else if (keyCode == KEY_NUM6) {
			return 8;
		} else if (keyCode == KEY_NUM1) {
			return 256;
		} else if (keyCode == KEY_NUM3) {
			return 512;
		} else if (keyCode == KEY_NUM7) {
			return 1024;
		} else if (keyCode == KEY_NUM9) {
			return 2048;
		} else if (keyCode == KEY_STAR) {
			return 4096;
		} else if (keyCode == KEY_POUND) {
			return 16384;
		} else {
			// Keys not matched above fall back to game actions; a key with no mapped action yields
			// 8192.
			return getGameAction(keyCode) == UP ? 1 : (getGameAction(keyCode) == DOWN ? 2 : (getGameAction(keyCode) == LEFT ? 4 : (getGameAction(keyCode) == RIGHT ? 8 : (getGameAction(keyCode) == FIRE ? 16 : 8192))));
		}
	}

	public static final Font[] fonts = {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE)
	};

	/**
	 * Top and bottom padding pairs per system font: font f uses entries 2f and 2f+1, so font 2
	 * gets -1 and -2.
	 */
	public static final int[] fontPadding = {
		-1, 0, -1, -1, -1, -2
	};

	/**
	 * Mode per text style: 1 draws with a system font, 0 draws custom glyphs when enabled, and -1
	 * measures with the default font and draws nothing.
	 */
	public static int[] fontModes = { 1, 1, 1, 0 };

	public static boolean customFontsEnabled;
	/**
	 * Pairs of font index and colour per style; colour -1 keeps the current colour. Style 0 uses
	 * font 2 in 0xFFFFFF.
	 */
	public static final int[] fontConfig =
        { 2, 16777215, 1, 16777215, 0, -1, 0, -1};
}
