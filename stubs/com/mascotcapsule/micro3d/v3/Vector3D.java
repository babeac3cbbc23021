/*
 * Stand-in for MascotCapsule Micro3D v3's Vector3D (the phone renderer, which can't be had).
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
	public int x, y, z;

	public Vector3D() {
	}

	public void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
