// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	/**
	 * Only the general matrix is kept; M3G's separate translation, orientation and scale are
	 * absent.
	 */
	private final Transform transform = new Transform();

	public void setTransform(Transform transform) {
		if (transform == null) {
			this.transform.setIdentity();
		} else {
			System.arraycopy(transform.m, 0, this.transform.m, 0, 16);
		}
	}

	public void getTransform(Transform transform) {
		System.arraycopy(this.transform.m, 0, transform.m, 0, 16);
	}
}
