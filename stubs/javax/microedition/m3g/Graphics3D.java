// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Draws no 3D: clear and render(World) fill the bound Graphics's clip with the background colour. */
public class Graphics3D {
	public static final int DITHER = 4;
	public static final int TRUE_COLOR = 8;

	private static Graphics3D instance;
	private Object target;
	private int lightCount;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void setViewport(int x, int y, int width, int height) {
	}

	public void bindTarget(Object target) {
		this.target = target;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void clear(Background background) {
		fill(background == null ? 0 : background.color);
	}

	public void render(World world) {
		fill(world.background == null ? 0 : world.background.color);
	}

	public void render(Node node, Transform transform) {
	}

	public void setCamera(Camera camera, Transform transform) {
	}

	public int addLight(Light light, Transform transform) {
		return lightCount++;
	}

	public void resetLights() {
		lightCount = 0;
	}

	/** An Image2D target has no pixels here: only a Graphics target is filled. */
	private void fill(int argb) {
		if (target instanceof Graphics) {
			Graphics g = (Graphics) target;
			int old = g.getColor();
			g.setColor(argb & 0xFFFFFF);
			g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			g.setColor(old);
		}
	}
}
