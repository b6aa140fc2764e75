package underworld;

final class Region
{
    int regionId = 0;
    float bounds[] = {
        0.0F, 0.0F, 0.0F, 0.0F
    };

}
