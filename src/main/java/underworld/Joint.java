package underworld;

/** An action of a trigger: its kind and eight parameters. */
final class Joint
{
    int kind = 0;
    /**
     * Always eight entries, all zero until set.
     */
    float params[] = {
        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
    };

}
