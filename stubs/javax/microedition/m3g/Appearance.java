// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	public void setTexture(int index, Texture2D texture) {
	}
}
