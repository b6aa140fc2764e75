package underworld;

/** A condition of a trigger: its type and four parameters. */
final class Region
{
    int type = 0;
    /**
     * Meaning of the four values depends on type; TriggerSystem.checkTriggers reads them.
     */
    float params[] = {
        0.0F, 0.0F, 0.0F, 0.0F
    };

}
