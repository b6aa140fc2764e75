package underworld;

import javax.microedition.m3g.Transform;

final class TileData {
    float[] position = { 0f, 0f, 0f };
    Transform transform = new Transform();
    float radius = 0f;
    int count = 0;
    int[] indices = new int[300];
}
