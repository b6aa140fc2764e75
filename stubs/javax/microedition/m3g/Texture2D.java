// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	public Texture2D(Image2D image) {
	}

	public void setBlending(int func) {
	}
}
