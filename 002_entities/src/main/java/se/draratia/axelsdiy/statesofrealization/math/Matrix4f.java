package se.draratia.axelsdiy.statesofrealization.math;

/**
 * 4x4 matrix for row vectors: a point (x, y, z, 1) maps to the row vector times m, so
 * a.multipy(b) applies a first, then b. Every operation returns a new matrix.
 */
public class Matrix4f {
	/** m[row][column]; row 3 holds the translation. */
	public final float[][] m = new float[4][4];

	/**
	 * The identity
	 */
	public Matrix4f() {
		for (int i = 0; i < 4; i++) {
			m[i][i] = 1;
		}
	}

	public Matrix4f multipy(final Matrix4f other) {
		final Matrix4f result = new Matrix4f();
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0;
				for (int i = 0; i < 4; i++) {
					sum += m[row][i] * other.m[i][col];
				}
				result.m[row][col] = sum;
			}
		}
		return result;
	}

	public Matrix4f rotationX(final float radians) {
		return rotation(1, 2, radians);
	}

	public Matrix4f rotationY(final float radians) {
		return rotation(2, 0, radians);
	}

	public Matrix4f rotationZ(final float radians) {
		return rotation(0, 1, radians);
	}

	// Rotation in the plane of axes a and b, applied after this one
	private Matrix4f rotation(final int a, final int b, final float radians) {
		final Matrix4f rotation = new Matrix4f();
		final float cos = (float) Math.cos(radians);
		final float sin = (float) Math.sin(radians);
		rotation.m[a][a] = cos;
		rotation.m[a][b] = -sin;
		rotation.m[b][a] = sin;
		rotation.m[b][b] = cos;
		return multipy(rotation);
	}

	public Matrix4f translate(final float x, final float y, final float z) {
		final Matrix4f translation = new Matrix4f();
		translation.m[3][0] = x;
		translation.m[3][1] = y;
		translation.m[3][2] = z;
		return multipy(translation);
	}

	public Matrix4f scale(final float x, final float y, final float z) {
		final Matrix4f scaling = new Matrix4f();
		scaling.m[0][0] = x;
		scaling.m[1][1] = y;
		scaling.m[2][2] = z;
		return multipy(scaling);
	}

	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder();
		for (final float[] row : m) {
			text.append(String.format("[%7.3f %7.3f %7.3f %7.3f]%n", row[0], row[1], row[2], row[3]));
		}
		return text.toString();
	}
}
