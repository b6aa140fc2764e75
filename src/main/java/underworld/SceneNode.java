package underworld;

import javax.microedition.m3g.Group;

final class SceneNode {
    Group group = new Group();
    int posX = 0;
    int posY = 0;
}
