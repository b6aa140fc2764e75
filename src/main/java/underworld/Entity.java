/*
 * Holds the state shared by moving scene objects: an M3G group, yaw, current and previous
 * position, speed, heading, and a scratch matrix and transform used to place the group each frame.
 */
package underworld;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public class Entity
{
    Group root = null;
    float yaw = 0f;
    float[] position = {0f, 0f, 0f};
    float[] lastPosition = {0f, 0f, 0f};
    float speed = 0f;
    float[] heading = {0f, 0f, 0f};
    float[] matrix;
    Transform transform = null;
    int slot = 0;
    int kind = 0;

    public Entity()
    {
        root = new Group();
        matrix = new float[16];
        transform = new Transform();
    }

    /**
     * Subclass dispose methods call this, and no update may run on the object afterwards.
     */
    final void release()
    {
        root = null;
        position = null;
        lastPosition = null;
        heading = null;
        matrix = null;
        transform = null;
    }
}
