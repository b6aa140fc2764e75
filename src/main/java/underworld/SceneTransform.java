/*
 * Holds an M3G Transform, created with each instance, and an integer index.
 */
package underworld;

import javax.microedition.m3g.Transform;

final class SceneTransform {
    Transform transform = new Transform();
    int index;
}
