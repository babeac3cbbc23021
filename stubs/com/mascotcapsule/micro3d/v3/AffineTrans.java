/*
 * Stand-in for MascotCapsule Micro3D v3's AffineTrans (the phone renderer, which can't be had):
 * a 3x4 matrix in 12-bit fixed point (4096 is 1.0), doing the matrix math the game reads back.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	public AffineTrans() {
	}

	/** The first 12 entries, row by row. */
	public void set(int[] a) {
		set(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11]);
	}

	public void set(int m00, int m01, int m02, int m03, int m10, int m11, int m12, int m13,
			int m20, int m21, int m22, int m23) {
		this.m00 = m00; this.m01 = m01; this.m02 = m02; this.m03 = m03;
		this.m10 = m10; this.m11 = m11; this.m12 = m12; this.m13 = m13;
		this.m20 = m20; this.m21 = m21; this.m22 = m22; this.m23 = m23;
	}

	public void set(AffineTrans a) {
		set(a.m00, a.m01, a.m02, a.m03, a.m10, a.m11, a.m12, a.m13, a.m20, a.m21, a.m22, a.m23);
	}

	public void setIdentity() {
		set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0);
	}

	/** this = a x b; either may be this. */
	public void mul(AffineTrans a, AffineTrans b) {
		set(row(a.m00, a.m01, a.m02, b.m00, b.m10, b.m20), row(a.m00, a.m01, a.m02, b.m01, b.m11, b.m21),
				row(a.m00, a.m01, a.m02, b.m02, b.m12, b.m22), row(a.m00, a.m01, a.m02, b.m03, b.m13, b.m23) + a.m03,
				row(a.m10, a.m11, a.m12, b.m00, b.m10, b.m20), row(a.m10, a.m11, a.m12, b.m01, b.m11, b.m21),
				row(a.m10, a.m11, a.m12, b.m02, b.m12, b.m22), row(a.m10, a.m11, a.m12, b.m03, b.m13, b.m23) + a.m13,
				row(a.m20, a.m21, a.m22, b.m00, b.m10, b.m20), row(a.m20, a.m21, a.m22, b.m01, b.m11, b.m21),
				row(a.m20, a.m21, a.m22, b.m02, b.m12, b.m22), row(a.m20, a.m21, a.m22, b.m03, b.m13, b.m23) + a.m23);
	}

	/** The point v moved by this matrix, as a new vector. */
	public Vector3D transPoint(Vector3D v) {
		Vector3D result = new Vector3D();
		result.set(row(m00, m01, m02, v.x, v.y, v.z) + m03, row(m10, m11, m12, v.x, v.y, v.z) + m13,
				row(m20, m21, m22, v.x, v.y, v.z) + m23);
		return result;
	}

	private static int row(int a0, int a1, int a2, int b0, int b1, int b2) {
		return (int) ((long) a0 * b0 + (long) a1 * b1 + (long) a2 * b2 + 2048 >> 12);
	}
}
