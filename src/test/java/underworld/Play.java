package underworld;

/** Gets into level 1 as a player does, and moves about in it (shared by the play tests). */
final class Play {
    /** Sound on, "new game", the name as offered, "start level"; the opening story paged through: level 1 playing. */
    static void enterLevel1() {
        startLevel1();
        pageStory();
    }

    /** Pages through level 1's opening story scene (its two messages) with the right soft key, as a player does. */
    static void pageStory() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
    }

    /** Sound on, "new game", the name as offered, "start level": level 1 loaded, its story scene on. */
    static void startLevel1() {
        Phone.start();
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(1);
        Phone.press(Phone.SELECT); // "new game": Continue is skipped without saved progress
        Phone.waitForScreen(4);
        // The right soft key accepts the offered name.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(5);
        // SELECT on the status screen (5) starts the level.
        Phone.press(Phone.SELECT);
        waitPlaying();
    }

    /** Waits until a level is loaded, its player and monster spawned, and play runs. */
    static void waitPlaying() {
        Phone.waitUntil("level 1 playing", new Phone.Condition() {
            public boolean met() {
                // Play has music state 2, and entityCount 1 is level 1's one monster.
                return MusicManager.instance.state == 2 && MusicManager.instance.levelLoaded
                        && GameLogic.instance.player != null && GameLogic.instance.entityCount == 1;
            }
        });
        Phone.frames(3);
    }

    static Monster player() {
        return GameLogic.instance.player;
    }

    static Player2 monster() {
        // Level 1's one monster is entities[0].
        return GameLogic.instance.entities[0];
    }

    /**
     * Puts the player at (x, z) facing yaw (0 faces -z, 90 faces -x), where a job is not about
     * walking; a tap on UP lets the game take the new heading and zone.
     */
    static void place(float x, float z, float yaw) {
        do { // again if the loop's step, begun before the move, put the player back
            player().position = new float[] {x, 0, z};
            player().yaw = yaw;
            Phone.press(Phone.UP);
        } while (Math.abs(player().position[0] - x) + Math.abs(player().position[2] - z) > 0.5f);
    }

    /** Puts the player 'distance' in front of the monster (on its +z side), facing it. */
    static void faceMonster(float distance) {
        // Yaw 0 faces -z, so from the +z side the player faces the monster.
        place(monster().position[0], monster().position[2] + distance, 0);
    }

    static float distanceToMonster() {
        float[] p = player().position, m = monster().position;
        // The distance is in the ground plane; y is ignored.
        return (float) Math.sqrt((p[0] - m[0]) * (p[0] - m[0]) + (p[2] - m[2]) * (p[2] - m[2]));
    }
}
