package se.draratia.axelsdiy.statesofrealization.math;

/**
 * Three floats: x1 is x, x2 is up and x3 is z.
 */
public class Vector3f {
	public float x1;
	public float x2;
	public float x3;

	public Vector3f(final float x1, final float x2, final float x3) {
		this.x1 = x1;
		this.x2 = x2;
		this.x3 = x3;
	}

	@Override
	public String toString() {
		return String.format("(%.2f  %.2f  %.2f)", x1, x2, x3);
	}
}
