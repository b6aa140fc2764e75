package underworld;

/** A zone of the level's floor: the camera that shows it, its priority, kind 1 while it is open, and its corners. */
final class Marker
{
    int camera = 0;
    int priority = 0;
    int kind = 0;
    int cornerCount = 0;
    boolean mapped = false;
    /**
     * Four corner points of two coordinates each; cornerCount says how many are in use.
     */
    float corners[][] = new float[4][2];

}
