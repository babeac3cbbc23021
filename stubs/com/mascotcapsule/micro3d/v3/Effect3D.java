/*
 * Stand-in for MascotCapsule Micro3D v3's Effect3D (the phone renderer, which can't be had): it
 * keeps the light, shading type and transparency it is given.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
	private Light light;
	private int shading;
	private boolean transparency;

	public Effect3D() {
	}

	public void setLight(Light light) {
		this.light = light;
	}

	public void setShadingType(int shading) {
		this.shading = shading;
	}

	public void setTransparency(boolean isEnable) {
		transparency = isEnable;
	}
}
