// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public class World extends Group {
	Camera activeCamera;
	Background background;

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	Object3D search(int id) {
		Object3D found = super.search(id);
		if (found == null && activeCamera != null) {
			found = activeCamera.search(id);
		}
		if (found == null && background != null) {
			found = background.search(id);
		}
		return found;
	}
}
