/*
 * Stand-in for MascotCapsule Micro3D v3's Graphics3D (the phone renderer, which can't be had): it
 * draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

	public Graphics3D() {
	}

	public void bind(Graphics g) {
	}

	public void release(Graphics g) {
	}

	public void flush() {
	}

	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
	}

	public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
			int command, int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords,
			int[] colors) {
	}
}
