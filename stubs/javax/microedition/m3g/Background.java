// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public class Background extends Object3D {
	/** ARGB; Graphics3D fills with it. */
	int color;

	public void setColor(int ARGB) {
		color = ARGB;
	}

	public void setImageMode(int modeX, int modeY) {
	}

	public void setImage(Image2D image) {
	}
}
