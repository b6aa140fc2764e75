// Stand-in for the JSR-184 (M3G) renderer: no 3D drawing, only what the game calls.
package javax.microedition.m3g;

import java.io.IOException;
import java.util.Hashtable;

public class Loader {
	/**
	 * No .m3g file is read: every name loads as a blank World holding one
	 * blank Group. Both answer find(id), for an id not in the graph, with a
	 * blank node kept per id (see Group.find). find() returns one object and
	 * the caller casts it, so the class is picked from the game's call sites:
	 * find(153) on /block.m3g (SceneRenderer.loadObjects) and find(9) on
	 * /ml.m3g (TriggerActions.spawnObject) are cast to Appearance; every other
	 * find is cast to Group.
	 */
	public static Object3D[] load(String name) throws IOException {
		World world = new World();
		Group group = new Group();
		world.addChild(group);
		world.blanks = group.blanks = new Hashtable();
		if (name.equals("/block.m3g")) {
			world.appearanceID = group.appearanceID = 153;
		} else if (name.equals("/ml.m3g")) {
			world.appearanceID = group.appearanceID = 9;
		}
		return new Object3D[] { world };
	}
}
