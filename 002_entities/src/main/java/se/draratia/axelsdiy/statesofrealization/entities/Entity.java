/*
 * Holds an entity's position, rotation angles and optional textured model, and builds its model
 * matrix from them. Every constructor ends in updateModelMatrix, which subclasses may override.
 * Setters change fields only, so the matrix keeps the old placement until updateModelMatrix runs
 * again.
 */
package se.draratia.axelsdiy.statesofrealization.entities;

import se.draratia.axelsdiy.statesofrealization.math.Matrix4f;
import se.draratia.axelsdiy.statesofrealization.math.Vector3f;
import se.draratia.axelsdiy.statesofrealization.models.TexturedModel;
import se.draratia.axelsdiy.statesofrealization.terrain.World;

/**
 * Entity that have a position and ModelMatrix.
 * 
 */
public class Entity {
	protected float xPos = 0;
	protected float yPos = 0;
	protected float zPos = 0;
	protected float xRot = 0;
	protected float yRot = 0;
	protected float zRot = 0;
	protected TexturedModel model;
	protected Matrix4f modelMatrix;

	/**
	 * Basic entity only using position
	 * 
	 * @param xPos
	 * @param zPos
	 */
	public Entity(final float xPos, final float zPos) {
		this.xPos = xPos;
		this.yPos = 0;
		this.zPos = zPos;
		updateModelMatrix();
	}

	/**
	 * Creates an entity without y position
	 * 
	 * @param model
	 * @param xPos
	 * @param zPos
	 */
	public Entity(final TexturedModel model, final float xPos,
			final float zPos) {
		this(xPos, zPos);
		this.model = model;
		updateModelMatrix();
	}

	/**
	 * Creates an entity with all options defined
	 * 
	 * @param model
	 * @param xPos
	 * @param yPos
	 * @param zPos
	 */
	public Entity(final TexturedModel model, final float xPos,
			final float yPos, final float zPos) {
		this(model, xPos, zPos);
		this.yPos = yPos;
		updateModelMatrix();
	}

	/**
	 * Fresh Y, X and Z rotation matrices and a translation are multiplied in that chain order,
	 * replacing modelMatrix.
	 */
	protected void updateModelMatrix() {
		final Matrix4f xRotMatrix = new Matrix4f().rotationX(xRot);
		final Matrix4f zRotMatrix = new Matrix4f().rotationZ(zRot);
		final Matrix4f yRotMatrix = new Matrix4f().rotationY(yRot);

		final Matrix4f translationmatrix = new Matrix4f().translate(xPos, yPos,
				zPos);

		modelMatrix = yRotMatrix.multipy(xRotMatrix).multipy(zRotMatrix)
				.multipy(translationmatrix);
	}

	/**
	 * Rotate entity on ground
	 * 
	 * @param world
	 *            to match with
	 */
	protected void matchTerrainRotation(final World world) {
		final Vector3f terrainNormal = world.getNormal(xPos, zPos);
		// A normal of (0, 1, 0) gives atan2(1, 0) - π/2 = 0 for both angles, so flat ground leaves
		// the entity upright.
		xRot = (float) (Math.atan2(terrainNormal.x2, terrainNormal.x3) - Math.PI / 2);
		zRot = (float) (Math.atan2(terrainNormal.x2, -terrainNormal.x1) - Math.PI / 2);
		// Each tilt is damped by the component its atan2 did not use: for normal (0, 0.8, 0.6),
		// xRot = atan2(0.8, 0.6) - π/2 ≈ -0.644 times 1 stays -0.644, and zRot = 0 times 0.4 stays
		// 0.
		xRot *= 1 - terrainNormal.x1;
		zRot *= 1 - terrainNormal.x3;
		updateModelMatrix();
	}

	public float manhattanDistanceTo(final Entity entity) {
		return Math.abs(entity.getxPos() - xPos)
				+ Math.abs(entity.getyPos() - yPos)
				+ Math.abs(entity.getzPos() - zPos);
	}

	/**
	 * Horizontal distance only, with y ignored; the int arguments are widened to float.
	 */
	public float distanceSquaredTo(final int x, final int z) {
		return (x - xPos) * (x - xPos) + (z - zPos) * (z - zPos);
	}

	@Override
	public String toString() {
		String classname = "";
		// Nested or anonymous subclasses report their enclosing class, and the package prefix is
		// stripped, giving e.g. "Entity (1.5  0.0  -2.0)"; String.format uses the default locale,
		// so the decimal mark may be a comma.
		final Class<?> enclosingClass = getClass().getEnclosingClass();
		if (enclosingClass != null) {
			classname = enclosingClass.getName();
		} else {
			classname = getClass().getName();
		}

		return classname.substring(classname.lastIndexOf(".") + 1) + " ("
				+ String.format("%.1f", xPos) + "  "
				+ String.format("%.1f", yPos) + "  "
				+ String.format("%.1f", zPos) + ")";
	}

	public float angleToThisFrom(final float xPos, final float zPos) {
		// atan2 lies in [-π, π], so the result lies near [0, 2π]; with this entity at (0, 1) seen
		// from (0, 0), atan2(0, 1) = 0 gives 6.2831 - 3.1415 = 3.1416.
		return 6.2831f - ((float) Math.atan2(this.xPos - xPos, this.zPos - zPos) + 3.1415f);
	}

	public float getxPos() {
		return xPos;
	}

	public void setxPos(final float xPos) {
		this.xPos = xPos;
	}

	public float getyPos() {
		return yPos;
	}

	public void setyPos(final float yPos) {
		this.yPos = yPos;
	}

	public float getzPos() {
		return zPos;
	}

	public void setzPos(final float zPos) {
		this.zPos = zPos;
	}

	public TexturedModel getModel() {
		return model;
	}

	public void setModel(final TexturedModel model) {
		this.model = model;
	}

	public Matrix4f getModelMatrix() {
		return modelMatrix;
	}

	public void setModelMatrix(final Matrix4f modelMatrix) {
		this.modelMatrix = modelMatrix;
	}

}
