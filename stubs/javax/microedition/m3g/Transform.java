// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

/** A 4x4 float matrix, row-major in get/set; post* multiply on the right (M = M * T). */
public class Transform {
	final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		}
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void postTranslate(float tx, float ty, float tz) {
		for (int r = 0; r < 16; r += 4) {
			m[r + 3] += m[r] * tx + m[r + 1] * ty + m[r + 2] * tz;
		}
	}

	/** Counter-clockwise (right-handed) rotation of angle degrees about the axis, as glRotate. */
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0.0f) {
			return;
		}
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		float x = ax / len, y = ay / len, z = az / len;
		double rad = Math.toRadians(angle);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1.0f - c;
		postRotate3(x * x * t + c,     x * y * t - z * s, x * z * t + y * s,
		            y * x * t + z * s, y * y * t + c,     y * z * t - x * s,
		            z * x * t - y * s, z * y * t + x * s, z * z * t + c);
	}

	/** Rotation by the quaternion (qx, qy, qz, qw), normalized first. */
	public void postRotateQuat(float qx, float qy, float qz, float qw) {
		float len = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
		float x = qx / len, y = qy / len, z = qz / len, w = qw / len;
		postRotate3(1 - 2 * (y * y + z * z), 2 * (x * y - z * w),     2 * (x * z + y * w),
		            2 * (x * y + z * w),     1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
		            2 * (x * z - y * w),     2 * (y * z + x * w),     1 - 2 * (x * x + y * y));
	}

	/** M = M * R, R the 3x3 rotation (row-major) in the upper-left corner. */
	private void postRotate3(float r00, float r01, float r02,
	                         float r10, float r11, float r12,
	                         float r20, float r21, float r22) {
		for (int r = 0; r < 16; r += 4) {
			float a = m[r], b = m[r + 1], c = m[r + 2];
			m[r]     = a * r00 + b * r10 + c * r20;
			m[r + 1] = a * r01 + b * r11 + c * r21;
			m[r + 2] = a * r02 + b * r12 + c * r22;
		}
	}
}
