/*
 * Checks World's bilinear height between grid points and its surface normal on a plane rising
 * along x.
 */
package se.draratia.axelsdiy.statesofrealization.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import se.draratia.axelsdiy.statesofrealization.math.Vector3f;

class WorldTest {

	@Test
	void heightIsInterpolatedBetweenGridPoints() {
		final World world = new World(new float[][] { { 0, 2 }, { 4, 10 } });
		assertEquals(0, world.getHeight(0, 0), 1e-6f);
		assertEquals(2, world.getHeight(0.5f, 0), 1e-6f);
		// Along z = 0 the height runs 0 to 4, and along z = 1 it runs 2 to 10. At the middle of
		// each edge that is 2 and 6, and halfway between them it is 4.
		assertEquals(4, world.getHeight(0.5f, 0.5f), 1e-6f);
		assertEquals(10, world.getHeight(1, 1), 1e-6f);
	}

	@Test
	void normalLeansAgainstTheSlope() {
		final World world = new World(new float[][] { { 0, 0, 0 }, { 1, 1, 1 }, { 2, 2, 2 } });
		// heights[x][z] = x gives slope 1 along x and 0 along z. The normal is (-1, 1, 0) / √2.
		final Vector3f normal = world.getNormal(1.5f, 0.5f);
		final float half = (float) Math.sqrt(0.5);
		assertEquals(-half, normal.x1, 1e-6f);
		assertEquals(half, normal.x2, 1e-6f);
		assertEquals(0, normal.x3, 1e-6f);
	}
}
