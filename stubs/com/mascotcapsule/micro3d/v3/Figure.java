/*
 * Stand-in for MascotCapsule Micro3D v3's Figure (the phone renderer, which can't be had): it keeps
 * the model data and texture it is given. Like the renderer, it refuses null data.
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
	private byte[] data;
	private Texture texture;

	public Figure(byte[] b) {
		if (b == null)
			throw new NullPointerException();
		data = b;
	}

	public void setTexture(Texture t) {
		texture = t;
	}
}
