package underworld;

/** A trigger of the level's script: its conditions, and the actions it runs when they are met or not. */
final class LevelData {
    int id = 0;
    int state = 0;
    int message = 0;
    /**
     * Arrays start null and their counts zero, so check the count before indexing.
     */
    Region[] conditions = null;
    int conditionCount = 0;
    Joint[] actions = null;
    int actionCount = 0;
    int onceActionTotal = 0;
    Joint[] elseActions = null;
    int elseActionCount = 0;
    Joint[] onceActions = null;
    int onceActionCount = 0;
}
