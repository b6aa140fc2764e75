package underworld;

import javax.microedition.m3g.Transform;

/** A camera of the level: where it stands, its field of view, and the scene nodes and lights (500 and up) it shows. */
final class TileData {
    float[] position = { 0f, 0f, 0f };
    Transform transform = new Transform();
    float fov = 0f;
    int count = 0;
    /**
     * Fixed room for 300 indices; the array is not grown here.
     */
    int[] indices = new int[300];
}
