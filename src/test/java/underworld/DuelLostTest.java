/*
 * Plays level 1 into a duel that the player loses. Health is set low so that one late round takes
 * it to zero, and the remaining rounds are then won. The test checks that the duel ends with the
 * player dead and the monster alive, that the blood drops run down during the dying screen, and
 * that the results screen reports a failed level without advancing progress.
 */
package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/** A duel that leaves the player no health kills the player; the results say the level failed. */
public class DuelLostTest {
    @Test
    public void noHealthThePlayerDiesAndTheLevelFails() {
        Play.enterLevel1();
        // Ten is what one late round costs (DuelTest sees 100 fall to 90), so the first late round
        // leaves exactly 0.
        Play.player().health = 10; // hurt, as a fight would
        DuelTest.startDuel();
        DuelTest.waitRound(1); // late
        assertEquals(0, Play.player().health);
        // The duel still plays out all three rounds, but with health at 0 its end leaves the
        // monster's kind untouched.
        DuelTest.winRound();
        DuelTest.winRound();
        Phone.waitUntil("the duel's end", new Phone.Condition() {
            public boolean met() {
                return !GameLogic.instance.inDuel;
            }
        });
        assertEquals("the player dead", 1, Play.player().kind);
        assertEquals("the monster alive", 0, Play.monster().kind);
        Phone.waitUntil("the dying screen", new Phone.Condition() {
            public boolean met() {
                return GameLogic.instance.dying;
            }
        });
        // The y of all ten drops is summed at the start of the dying screen and again after it, so
        // the difference measures how far they fell.
        int top = 0;
        for (int i = 0; i < 10; i++) {
            top += SceneRenderer.instance.bloodDrops[i][1];
        }
        Phone.waitForScreen(106); // after the dying screen (5 s)
        int bottom = 0;
        for (int i = 0; i < 10; i++) {
            bottom += SceneRenderer.instance.bloodDrops[i][1];
        }
        // More than 500 in total means the drops fell more than 50 rows each on average.
        assertTrue("the blood ran down: " + top + " to " + bottom, bottom - top > 10 * 50);
        assertEquals(3, MusicManager.instance.state);
        assertEquals("not advanced", 1, GameLogic.instance.progress);
        Phone.assertShows(Phone.screen(), FontRenderer.instance.texts[59], 1, 70); // "level failed"
    }
}
