package se.draratia.axelsdiy.statesofrealization;

import se.draratia.axelsdiy.statesofrealization.math.Vector3f;

/**
 * Axis-aligned box given by two opposite corners.
 */
public class CollisionBox {
	public final Vector3f min;
	public final Vector3f max;

	public CollisionBox(final Vector3f min, final Vector3f max) {
		this.min = min;
		this.max = max;
	}
}
