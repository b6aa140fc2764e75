// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

public class Light extends Node {
	public void setMode(int mode) {
	}

	public void setColor(int rgb) {
	}

	public void setIntensity(float intensity) {
	}

	public void setAttenuation(float constant, float linear, float quadratic) {
	}
}
