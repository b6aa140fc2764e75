package underworld;

final class Joint
{
    int kind = 0;
    float coordinates[] = {
        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
    };

}
