/*
 * Sets the height from the world at (x, z), picks a random yaw in [0, 2π) and tilts to the terrain
 * normal; no model is set.
 */
package se.draratia.axelsdiy.statesofrealization.entities;

import se.draratia.axelsdiy.statesofrealization.Loader;
import se.draratia.axelsdiy.statesofrealization.terrain.World;

public abstract class GroundDecorationEntity extends Entity {

	public GroundDecorationEntity(final World world, final Loader loader,
			final float xPos, final float zPos) {
		super(xPos, zPos);
		this.yPos = world.getHeight(xPos, zPos);
		this.yRot = (float) (Math.random() * 2 * Math.PI);
		matchTerrainRotation(world);
	}
}
