package common;

import javax.microedition.lcdui.Graphics;

// Draws the game's name as a text logo, left-aligned at x, y.
final class LogoRenderer
{
    public static void draw(Graphics g, int x, int y)
    {
        TextRenderer.drawString(1, g, GameScreen2.texts[1], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
