package underworld;

import javax.microedition.m3g.Group;

/** An object slot of the level: its model, the type it was spawned as, and 1 in dynamic while the model is in the world. */
final class SceneNode {
    Group group = new Group();
    int type = 0;
    int dynamic = 0;
}
