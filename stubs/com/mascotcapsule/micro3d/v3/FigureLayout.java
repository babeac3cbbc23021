/*
 * Stand-in for MascotCapsule Micro3D v3's FigureLayout (the phone renderer, which can't be had): it
 * keeps the transform, centre and perspective it is given.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
	private AffineTrans affine;
	private int centerX, centerY;
	private int near, far, angle;

	public FigureLayout() {
	}

	public void setAffineTrans(AffineTrans trans) {
		affine = trans;
	}

	public void setCenter(int cx, int cy) {
		centerX = cx;
		centerY = cy;
	}

	public void setPerspective(int zNear, int zFar, int angle) {
		near = zNear;
		far = zFar;
		this.angle = angle;
	}
}
