/*
 * Tests entity placement and measurement. The model matrix is rebuilt only on request, in the
 * order rotate then translate for a plain entity. A static entity stands on the terrain and
 * applies its scale first. A ground decoration tilts its up axis onto the terrain normal. A
 * subclass's collision box is used at zero offset. The helpers build planar terrain and push a row
 * vector through a matrix, and the tests compare the results against World's own height and
 * normal.
 */
package se.draratia.axelsdiy.statesofrealization.entities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import se.draratia.axelsdiy.statesofrealization.CollisionBox;
import se.draratia.axelsdiy.statesofrealization.Loader;
import se.draratia.axelsdiy.statesofrealization.math.Matrix4f;
import se.draratia.axelsdiy.statesofrealization.math.Vector3f;
import se.draratia.axelsdiy.statesofrealization.terrain.World;

class EntityTest {

	/**
	 * Returns one fixed box and records the offsets it was asked for, so tests can check how the
	 * base class calls it.
	 */
	static class Rock extends StaticEntity {
		final CollisionBox box = new CollisionBox(new Vector3f(0, 0, 0), new Vector3f(1, 1, 1));
		float[] offsets;

		Rock(final World world, final float xPos, final float zPos) {
			super(world, new Loader(), xPos, zPos);
		}

		@Override
		CollisionBox getCollisionBox(final float xOffset, final float yOffset, final float zOffset) {
			offsets = new float[] { xOffset, yOffset, zOffset };
			return box;
		}
	}

	static class Grass extends GroundDecorationEntity {
		Grass(final World world, final float xPos, final float zPos) {
			super(world, new Loader(), xPos, zPos);
		}
	}

	// heights[x][z] = a * x + b * z on a 6 by 6 grid
	static World slope(final float a, final float b) {
		final float[][] heights = new float[6][6];
		for (int x = 0; x < 6; x++) {
			for (int z = 0; z < 6; z++) {
				heights[x][z] = a * x + b * z;
			}
		}
		return new World(heights);
	}

	// The row vector (x, y, z, w) times the matrix
	static float[] apply(final Matrix4f matrix, final float... point) {
		// With w = 1 the point picks up the translation in row 3; with w = 0 it is a direction and
		// the translation drops out.
		final float[] result = new float[3];
		for (int col = 0; col < 3; col++) {
			for (int row = 0; row < 4; row++) {
				result[col] += point[row] * matrix.m[row][col];
			}
		}
		return result;
	}

	@Test
	void modelMatrixRotatesThenTranslates() {
		final Entity entity = new Entity(null, 10, 2, 5);
		assertArrayEquals(new float[] { 11, 2, 5 }, apply(entity.getModelMatrix(), 1, 0, 0, 1), 1e-5f);

		entity.yRot = 1.2f;
		entity.setxPos(20);
		// yRot and setxPos do not change the matrix by themselves, so (1, 0, 0) still lands at
		// (11, 2, 5).
		assertArrayEquals(new float[] { 11, 2, 5 }, apply(entity.getModelMatrix(), 1, 0, 0, 1), 1e-5f,
				"setters wait for updateModelMatrix");
		entity.updateModelMatrix();
		final float[] turned = apply(entity.getModelMatrix(), 1, 0, 0, 1);
		assertEquals(2, turned[1], 1e-5f);
		assertEquals(1, Math.hypot(turned[0] - 20, turned[2] - 5), 1e-5f);
		// A turn about the vertical axis keeps y at 2 and the point one unit from (20, 5). It
		// moves z by sin(1.2) in size, about 0.93.
		assertEquals(Math.abs(Math.sin(1.2f)), Math.abs(turned[2] - 5), 1e-5f);
	}

	@Test
	void staticEntityStandsOnTheTerrainAndScalesFirst() {
		final World world = slope(0.5f, 0.25f);
		final Rock rock = new Rock(world, 2.5f, 1.5f);
		// On this slope, 0.5 * 2.5 + 0.25 * 1.5 = 1.625.
		assertEquals(world.getHeight(2.5f, 1.5f), rock.getyPos(), 1e-6f);

		rock.xScale = 2;
		rock.updateModelMatrix();
		// The scale acts before the translation: (1, 0, 0) becomes (2, 0, 0), then x is moved by
		// 2.5 to 4.5.
		assertArrayEquals(new float[] { 4.5f, rock.getyPos(), 1.5f },
				apply(rock.getModelMatrix(), 1, 0, 0, 1), 1e-5f);
	}

	@Test
	void groundDecorationTiltsItsUpAxisOntoTheTerrainNormal() {
		// The three cases are a slope along x only, a slope along z only, and flat ground where
		// the normal is straight up.
		for (final World world : new World[] { slope(0.7f, 0), slope(0, 0.7f), slope(0, 0) }) {
			final Grass grass = new Grass(world, 2.5f, 3.5f);
			assertEquals(world.getHeight(2.5f, 3.5f), grass.getyPos(), 1e-6f);
			final Vector3f normal = world.getNormal(2.5f, 3.5f);
			// The up direction (0, 1, 0) with w = 0 must come out as the terrain normal at that
			// spot.
			assertArrayEquals(new float[] { normal.x1, normal.x2, normal.x3 },
					apply(grass.getModelMatrix(), 0, 1, 0, 0), 1e-3f);
		}
	}

	@Test
	void collisionBoxIsTheSubclassBoxAtZeroOffset() {
		final Rock rock = new Rock(slope(0, 0), 1, 1);
		assertSame(rock.box, rock.getCollisionBox());
		assertArrayEquals(new float[] { 0, 0, 0 }, rock.offsets);
	}

	@Test
	void measuresBetweenEntities() {
		final Entity origin = new Entity(null, 0, 0, 0);
		final Entity other = new Entity(null, 3, -1, 4);
		assertEquals(8, origin.manhattanDistanceTo(other), 1e-6f);
		assertEquals(25, origin.distanceSquaredTo(3, 4), 1e-6f);
		// Measured from (3, 3), the entity at (3, 4) is one unit along z and gives π. Measured
		// from (2, 4), it is one unit along x and gives π / 2.
		assertEquals(Math.PI, other.angleToThisFrom(3, 3), 1e-3);
		assertEquals(Math.PI / 2, other.angleToThisFrom(2, 4), 1e-3);

		// Sets the default locale to US so the formatted numbers use a point as the decimal mark.
		Locale.setDefault(Locale.US);
		assertEquals("Entity (3.0  -1.0  4.0)", other.toString());
		assertEquals("EntityTest (2.5  0.0  1.5)", new Rock(slope(0, 0), 2.5f, 1.5f).toString());
	}
}
