// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public abstract class Object3D {
	int userID;

	/** This object if it has the ID, else the first match among its descendants, else null. */
	public Object3D find(int userID) {
		return search(userID);
	}

	/** No animation data: nothing changes. */
	public int animate(int time) {
		return 0;
	}

	/**
	 * Checks only this object, so unless a subclass overrides this, find sees no descendants,
	 * unlike M3G.
	 */
	Object3D search(int id) {
		return userID == id ? this : null;
	}
}
