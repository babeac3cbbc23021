/*
 * Measures and draws text in four styles numbered 0 to 3, configured by GameScreen.fontModes and
 * fontConfig. System-font styles draw through GameScreen.fonts with the per-font padding. With
 * customFontsEnabled and mode 0, text is instead built from per-style glyph images looked up in
 * glyphChars. The static block precomputes line height, baseline and space width for every style
 * in mode 1, and both drawing paths turn the alignment flags into a top-left position.
 */
package common;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {

	/**
	 * glyphs[i][n] is the image for character glyphChars[i][n]; the two arrays run in parallel.
	 */
	private static DeviceImage[][] glyphs = new DeviceImage[4][];
	private static char[][] glyphChars = new char[4][];
	/**
	 * Extra pixels added after each custom glyph.
	 */
	private static int[] spacing = new int[4];
	
	public static int[] spaceWidths = new int[4];
	public static int[] lineHeights = new int[4];
	private static int[] baselines = new int[4];
	
	static {
		for (int n = 0; n < 4; n++) {
			if (GameScreen.fontModes[n] == 1) {
				// Style 0 reads font 2 with paddings -1 and -2, so its line height is the font
				// height minus 3.
				int f = GameScreen.fontConfig[n << 1];
				int topPad = GameScreen.fontPadding[f << 1];
				int bottomPad = GameScreen.fontPadding[(f << 1) + 1];
				lineHeights[n] = GameScreen.fonts[f].getHeight() + bottomPad + topPad;
				baselines[n] = GameScreen.fonts[f].getBaselinePosition() + bottomPad;
				// The width of 'W' serves as the space width; spaces advance by half of it.
				spaceWidths[n] = GameScreen.fonts[f].charWidth('W');
			}
		}

		char[] diacritics = { 0x10D, 0x10C, 0x17E, 0x17D, 0x16F, 0x16E, 0x159, 0x158, 0xE9, 0xC9, 0xE0, 0xC0,
					0xF3, 0xD3, 0xE7, 0xC7, 0xE3, 0xC3, 0xE1, 0xC1, 0xFA, 0xDA, 0xED, 0xCD, 0xF1, 0xD1, 0xE2, 0xC2, 0xEA, 0xCA, 0xEE, 0xCD, 0xF4, 0xD4, 0xFB, 0xDB, 0xF6, 0xD6, 0xE8, 0xC8, 0xF2, 0xD2, 0xFC, 0xDC, 0xE4, 0xC4, 0xF5, 0xD5, 0xF9, 0xD9
		};
		

	}
	
	/**
	 * Linear search that returns -1 whenever custom fonts are disabled.
	 */
	private static int indexOf(int i, char c) {
		if (GameScreen.customFontsEnabled) {
			for (int n = 0; n < glyphChars[i].length; n++) {
				if (c == glyphChars[i][n]) {
					return n;
				}
			}
		}
		return -1;
	}
	
	public static int stringWidth(int i, String str) {
		if (GameScreen.fontModes[i] == -1) {
			return Font.getDefaultFont().stringWidth(str);
		}
		if (!GameScreen.customFontsEnabled || GameScreen.fontModes[i] != 0) {
			int f = GameScreen.fontConfig[i << 1];
			return GameScreen.fonts[f].stringWidth(str);
		}

		char[] chars = str.toCharArray();

		int w = 0;
		int pos;
		char chr;

		for (int c = 0; c < chars.length; c++) {
			chr = chars[c];
			// Unmatched glyphs retry in upper case; spaces and glyphs still missing add half a
			// space width, matching drawString's spacing.
			pos = chr != ' ' ? indexOf(i, chr) : -1;
			if (pos == -1 && chr != ' ') pos = indexOf(i, Character.toUpperCase(chr));
			if (pos != -1) {
				w += glyphs[i][pos].width + spacing[i];
			} else {
				w += spaceWidths[i] >> 1;
			}
		}

		// Drops the spacing after the last glyph: two 5-pixel glyphs with spacing 1 give 6 + 6 - 1
		// = 11.
		return w-spacing[i];
	}

	// width of the first charCount characters of str in font 1
	public static int truncatedWidth(int i, String str, int maxChars, int charCount) {
		// Throws if charCount exceeds the string length.
		return stringWidth(1, str.substring(0, charCount));
	}

	public static void drawString(int i, Graphics g, String str, int x, int y, int algn) {
		// Mode -1 styles are measured but never drawn.
		if (GameScreen.fontModes[i] == -1) {
			return;
		}
		if (str == null) {
			str = "null";
		}
		if (!GameScreen.customFontsEnabled || GameScreen.fontModes[i] != 0) {
			int f = GameScreen.fontConfig[i << 1];
			Font fnt = GameScreen.fonts[f];

			// Text is drawn with TOP|LEFT, so the anchor is converted by hand: HCENTER subtracts
			// half the width and RIGHT subtracts all of it.
			if ((algn & Graphics.HCENTER) > 0) {
				x -= fnt.stringWidth(str) >> 1;
			} else if ((algn & Graphics.RIGHT) > 0) {
				x -= fnt.stringWidth(str);
			}

			// BOTTOM raises the text by a full line height; BASELINE raises it by the precomputed
			// baseline.
			if ((algn & Graphics.BOTTOM) > 0) {
				y -= lineHeights[i];
			}

			if ((algn & Graphics.BASELINE) > 0) {
				y -= baselines[i];
			} else if ((algn & Graphics.VCENTER) > 0) {
				y -= lineHeights[i] >> 1;
			}

			int colour = GameScreen.fontConfig[(i << 1) + 1];
			
            if (colour != -1) {
                g.setColor(colour);
            }
            g.setFont(fnt);
			// The bottom padding is applied here, after the anchor adjustments.
			g.drawString(str, x, y+GameScreen.fontPadding[(f << 1)+1], Graphics.TOP|Graphics.LEFT);
			return;
		}

		// Custom glyphs were never loaded for this style, so a red marker string is drawn instead.
		if (glyphs[i] == null) {
			g.setColor(0xff0000);
			g.drawString("unrealised (" + str + ")", x, y, algn);
			return;
		}

		int len = str.length();

		char[] chars = str.toCharArray();
		
		int charIndex = 0;

		if ((algn & Graphics.HCENTER) > 0) {
			x -= stringWidth(i, str) >> 1;
		} else if ((algn & Graphics.RIGHT) > 0) {
			x -= stringWidth(i, str);
		}

		if ((algn & Graphics.BOTTOM) > 0) {
			y -= lineHeights[i];
		}

		if ((algn & Graphics.BASELINE) > 0) {
			y -= baselines[i];
		} else if ((algn & Graphics.VCENTER) > 0) {
			y -= lineHeights[i] >> 1;
		}

		char chr;

		for (int c = 0; c < len; c++) {
			chr = chars[c];
			if (chr == ' ') {
				x += spaceWidths[i] >> 1;
				continue;
			}

			charIndex = indexOf(i, chr);

			if (charIndex == -1) {

				char upper = Character.toUpperCase(chars[c]);
				// If upper-casing yields U+00BF, the original character is looked up again
				// instead.
				if (upper != '\u00BF') {
					chr = upper;
				}
		
				charIndex = indexOf(i, chr);
			}

			if (charIndex != -1) {
				DeviceImage img = glyphs[i][charIndex];
				img.drawRegion(g, x, y);
				x += img.width + spacing[i];
			} else {
				// A character with no glyph is drawn as a white box half a space wide, matching
				// the advance that stringWidth counts.
				g.setColor(0xffffff);
				g.fillRect(x+1, y+1, (spaceWidths[i]>>1)-1, lineHeights[i]-1);
				x += spaceWidths[i] >> 1;
			}
		}
	}

}
