/*
 * Wraps an LCDUI image as a drawable rectangle. split makes sub-images that share the parent's
 * Image and differ only in region offset and size, so tiles cost no extra pixel memory.
 */
package common;

import javax.microedition.lcdui.Image;

public final class DeviceImage {

	private javax.microedition.lcdui.Image image;

	private int regionX, regionY;

	public short width, height;

	private int flags = 0;


	/**
	 * If decoding throws, image stays null and width and height stay 0; getImage lets callers
	 * detect this.
	 */
	public DeviceImage(byte[] data) {
		try {
			image = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
			width = (short)image.getWidth();
			height = (short)image.getHeight();

		} catch (Exception e) {
			System.out.println("DeviceImage :: Error loading " + data);
			System.out.println(e);
		}
	}
	
	private DeviceImage(DeviceImage parent, int x, int y, int w, int h) {
		width = (short)w;
		height = (short)h;
		image = parent.image;
		regionX = x;
		regionY = y;
	}
	
	public final DeviceImage[] split(int w, int h) {

		// Integer division drops partial tiles: a 100x40 image split into 32x16 tiles gives 3
		// columns and 2 rows, so 6 tiles in row-major order.
		int columns = width / w;
		int rows = height / h;

		DeviceImage[] images = new DeviceImage[columns * rows];

		int n = 0;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				images[n++] = new DeviceImage(this, x*w, y*h, w, h);
			}
		}

		return images;
	}

	public final void drawRegion(javax.microedition.lcdui.Graphics g, int x, int y) {
		g.drawRegion(image, regionX, regionY, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
	}

	public final void drawMirrored(javax.microedition.lcdui.Graphics g, int s, int x, int y) {
		g.drawRegion(image, regionX, regionY, width, height, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
	}

	public final void drawImage(javax.microedition.lcdui.Graphics g, int x, int y) {
		// Draws the whole backing image, shifted so that this region's top-left corner lands at
		// (x, y).
		g.drawImage(image, x-regionX, y-regionY, javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
	}

	public final Image getImage() {
		return image;
	}

}
