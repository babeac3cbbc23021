/*
 * Stand-in for MascotCapsule Micro3D v3's Texture (the phone renderer, which can't be had): it
 * keeps the bitmap it is given. Like the renderer, it refuses null data.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
	private byte[] data;
	private boolean forModel;

	public Texture(byte[] b, boolean isForModel) {
		if (b == null)
			throw new NullPointerException();
		data = b;
		forModel = isForModel;
	}
}
