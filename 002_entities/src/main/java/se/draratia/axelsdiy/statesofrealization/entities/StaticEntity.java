/*
 * Extends the collidable entity with per-axis scale factors, starting at 1, and places it at the
 * world's ground height for its (x, z).
 */
package se.draratia.axelsdiy.statesofrealization.entities;

import se.draratia.axelsdiy.statesofrealization.Loader;
import se.draratia.axelsdiy.statesofrealization.math.Matrix4f;
import se.draratia.axelsdiy.statesofrealization.terrain.World;

/**
 * Abstract entity that don't move and is located on the world ground but can be
 * scaled and rotated.
 * 
 */
public abstract class StaticEntity extends CollidableEntity {

	protected float xScale = 1;
	protected float yScale = 1;
	protected float zScale = 1;

	public StaticEntity(final World world, final Loader loader,
			final float xPos, final float zPos) {
		super(xPos, zPos);
		this.yPos = world.getHeight(xPos, zPos);
		// While Entity's constructor ran this override, the scale fields were still 0; this call
		// rebuilds the matrix with scale 1 and the ground height.
		updateModelMatrix();
	}

	@Override
	protected void updateModelMatrix() {
		final Matrix4f xRotMatrix = new Matrix4f().rotationX(xRot);
		final Matrix4f zRotMatrix = new Matrix4f().rotationZ(zRot);
		final Matrix4f yRotMatrix = new Matrix4f().rotationY(yRot);
		final Matrix4f scaleMatrix = new Matrix4f().scale(xScale, yScale,
				zScale);
		final Matrix4f translationmatrix = new Matrix4f().translate(xPos, yPos,
				zPos);

		// Same chain as Entity's, with the scale matrix placed first.
		modelMatrix = scaleMatrix.multipy(yRotMatrix).multipy(xRotMatrix)
				.multipy(zRotMatrix).multipy(translationmatrix);
	}
}
