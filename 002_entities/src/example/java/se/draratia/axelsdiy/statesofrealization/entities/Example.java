/*
 * Builds a 5 by 5 sloped World and places a crate, a box-shaped static entity scaled evenly, and a
 * grass decoration on it. It then prints their heights, matrices, the crate's collision box and a
 * few distances between them. Each entity takes its height from the terrain at its x and z
 * position.
 */
package se.draratia.axelsdiy.statesofrealization.entities;

import se.draratia.axelsdiy.statesofrealization.CollisionBox;
import se.draratia.axelsdiy.statesofrealization.Loader;
import se.draratia.axelsdiy.statesofrealization.math.Vector3f;
import se.draratia.axelsdiy.statesofrealization.terrain.World;

/**
 * Builds a small sloped World, places a scaled crate and a tuft of grass on it, and prints them.
 */
public class Example {

	static class Crate extends StaticEntity {
		Crate(final World world, final Loader loader, final float xPos,
				final float zPos, final float size) {
			super(world, loader, xPos, zPos);
			// The scales are set after the super constructor has built the model matrix, so
			// updateModelMatrix has to run again to include them.
			xScale = size;
			yScale = size;
			zScale = size;
			updateModelMatrix();
		}

		@Override
		CollisionBox getCollisionBox(final float xOffset, final float yOffset,
				final float zOffset) {
			// The box is centred on x and z and rises from the terrain height by yScale. For this
			// crate at (1.5, 2.5) with size 2 and ground height 1.375, that gives x 0.5 to 2.5, y
			// 1.375 to 3.375, and z 1.5 to 3.5.
			return new CollisionBox(
					new Vector3f(xPos - xScale / 2 + xOffset, yPos + yOffset, zPos - zScale / 2 + zOffset),
					new Vector3f(xPos + xScale / 2 + xOffset, yPos + yScale + yOffset, zPos + zScale / 2 + zOffset));
		}
	}

	static class Grass extends GroundDecorationEntity {
		Grass(final World world, final Loader loader, final float xPos,
				final float zPos) {
			super(world, loader, xPos, zPos);
		}
	}

	public static void main(final String[] args) {
		// 5 by 5 points, rising 0.5 a unit along x and 0.25 along z
		final float[][] heights = new float[5][5];
		for (int x = 0; x < 5; x++) {
			for (int z = 0; z < 5; z++) {
				heights[x][z] = 0.5f * x + 0.25f * z;
			}
		}
		final World world = new World(heights);
		final Loader loader = new Loader();

		final Crate crate = new Crate(world, loader, 1.5f, 2.5f, 2);
		// The no-argument form calls the three-offset form with all offsets zero.
		final CollisionBox box = crate.getCollisionBox();
		System.out.println(crate + " height " + crate.getyPos());
		System.out.println("collision box " + box.min + " to " + box.max);
		System.out.print(crate.getModelMatrix());

		// At (3.5, 0.5) the slope is 0.5 along x and 0.25 along z. The normal is therefore about
		// (-0.44, 0.87, -0.22).
		final Grass grass = new Grass(world, loader, 3.5f, 0.5f);
		System.out.println(grass + " height " + grass.getyPos() + ", terrain normal "
				+ world.getNormal(grass.getxPos(), grass.getzPos()));
		System.out.print(grass.getModelMatrix());

		// The sum includes y: 2 + 0.5 + 2 = 4.5 between the crate at height 1.375 and the grass at
		// height 1.875.
		System.out.println("manhattan distance " + crate.manhattanDistanceTo(grass));
		// Only x and z count here: 1.5² + 2.5² = 8.5.
		System.out.println("distance squared from crate to (3, 0) " + crate.distanceSquaredTo(3, 0));
		System.out.println("angle to the crate from the grass "
				+ crate.angleToThisFrom(grass.getxPos(), grass.getzPos()));
	}
}
