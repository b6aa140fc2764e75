// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	Group parent;
	boolean renderingEnabled = true;

	/**
	 * Only stores the flag; since nothing is drawn here, it has no visible effect.
	 */
	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}
}
