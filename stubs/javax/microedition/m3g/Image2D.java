// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGB = 99;

	public Image2D(int format, int width, int height) {
	}

	public Image2D(int format, Object image) {
	}
}
