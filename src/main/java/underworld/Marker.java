package underworld;

final class Marker
{
    int tileX = 0;
    int tileY = 0;
    int kind = 0;
    int owner = 0;
    boolean dirty = false;
    float corners[][] = new float[4][2];

}
