/*
 * Holds an M3G Group with its own Transform, a visibility flag and an index.
 */
package underworld;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

final class Layer
{
	Group	group;
	Transform transform = new Transform();
	boolean visible;
	int index = 0;
	
}
