package se.draratia.axelsdiy.statesofrealization.terrain;

import se.draratia.axelsdiy.statesofrealization.math.Vector3f;

/**
 * Terrain from a grid of heights one unit apart, heights[x][z] standing at (x, z). Between grid
 * points the height is interpolated; positions outside the grid take its nearest edge.
 */
public class World {
	private final float[][] heights;

	/**
	 * @param heights
	 *            at least 2 by 2
	 */
	public World(final float[][] heights) {
		this.heights = heights;
	}

	public float getHeight(final float x, final float z) {
		final int ix = cell(x, heights.length);
		final int iz = cell(z, heights[0].length);
		final float fx = clamp(x, heights.length) - ix;
		final float fz = clamp(z, heights[0].length) - iz;
		final float near = heights[ix][iz] + (heights[ix + 1][iz] - heights[ix][iz]) * fx;
		final float far = heights[ix][iz + 1] + (heights[ix + 1][iz + 1] - heights[ix][iz + 1]) * fx;
		return near + (far - near) * fz;
	}

	/**
	 * Unit normal of the interpolated surface, x2 up.
	 */
	public Vector3f getNormal(final float x, final float z) {
		final int ix = cell(x, heights.length);
		final int iz = cell(z, heights[0].length);
		final float fx = clamp(x, heights.length) - ix;
		final float fz = clamp(z, heights[0].length) - iz;
		final float slopeX = (heights[ix + 1][iz] - heights[ix][iz]) * (1 - fz)
				+ (heights[ix + 1][iz + 1] - heights[ix][iz + 1]) * fz;
		final float slopeZ = (heights[ix][iz + 1] - heights[ix][iz]) * (1 - fx)
				+ (heights[ix + 1][iz + 1] - heights[ix + 1][iz]) * fx;
		final float length = (float) Math.sqrt(slopeX * slopeX + 1 + slopeZ * slopeZ);
		return new Vector3f(-slopeX / length, 1 / length, -slopeZ / length);
	}

	private static float clamp(final float position, final int count) {
		return Math.max(0, Math.min(count - 1, position));
	}

	// Index of the grid cell holding the position; the last point belongs to the cell before it.
	private static int cell(final float position, final int count) {
		return Math.min((int) Math.floor(clamp(position, count)), count - 2);
	}
}
