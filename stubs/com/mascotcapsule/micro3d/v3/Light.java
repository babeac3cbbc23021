/*
 * Stand-in for MascotCapsule Micro3D v3's Light (the phone renderer, which can't be had): it keeps
 * the direction and intensities it is given.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
	private Vector3D direction;
	private int dirIntensity;
	private int ambIntensity;

	public Light() {
	}

	public void setDirection(Vector3D dir) {
		direction = dir;
	}

	public void setDirIntensity(int p) {
		dirIntensity = p;
	}

	public void setAmbIntensity(int p) {
		ambIntensity = p;
	}
}
