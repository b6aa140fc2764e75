package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/** The duel's rounds: the digit shown, pressed in its window, wins; a late round costs health; the last move kills. */
public class DuelTest {
    /** Walks into the monster until its duel starts. */
    static void startDuel() {
        Play.faceMonster(3f);
        Phone.keyDown(Phone.UP);
        Phone.waitUntil("the duel", new Phone.Condition() {
            public boolean met() {
                return GameLogic.instance.inDuel;
            }
        });
        Phone.keyUp(Phone.UP);
        assertEquals(3, GameLogic.instance.maxRounds);
        assertEquals("the monster's AI off", 0, Play.monster().mode);
    }

    /** Waits until the round's window (a quarter to three quarters of its time) has opened. */
    static void waitWindow() {
        Phone.waitUntil("the window", new Phone.Condition() {
            public boolean met() {
                return SceneRenderer.instance.digitTime > GameLogic.instance.roundTime / 4 + 50;
            }
        });
    }

    /** Asserts that the digit's dark outline, above the duel's message, stands in the middle of the screen. */
    static void assertDigitInMiddle() {
        int[] frame = Phone.screen();
        int first = 240, last = -1;
        for (int row = 30; row < 39; row++) {
            for (int col = 0; col < 240; col++) {
                int rgb = frame[row * 240 + col];
                if ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff) < 150) {
                    first = Math.min(first, col);
                    last = Math.max(last, col);
                }
            }
        }
        assertTrue("the digit in the middle: columns " + first + " to " + last, 100 < first && first <= last && last < 140);
    }

    /** Presses the digit shown, in the round's window, where the player sees it. */
    static void winRound() {
        waitWindow();
        assertDigitInMiddle();
        Phone.press('0' + GameLogic.instance.randomRoll);
    }

    static void waitRound(final int round) {
        Phone.waitUntil("round " + round, new Phone.Condition() {
            public boolean met() {
                return GameLogic.instance.roundCount == round;
            }
        });
        Phone.frames(1); // the round's frame done: its cost taken
    }

    @Test
    public void roundsWonLostAndTheMonsterDead() {
        Play.enterLevel1();
        startDuel();
        assertEquals(0, GameLogic.instance.roundCount);
        winRound();
        assertEquals("round won", 1, GameLogic.instance.roundCount);
        assertEquals(100, Play.player().health);

        int roll = GameLogic.instance.randomRoll;
        Phone.press('0' + roll); // too early: before the window
        waitWindow();
        Phone.press('0' + roll % 8 + 1); // in the window, a wrong digit
        assertEquals(1, GameLogic.instance.roundCount);
        waitRound(2); // late
        assertEquals("a late round costs health", 90, Play.player().health);
        assertEquals(3000 - 200, GameLogic.instance.roundTime);

        winRound();
        assertEquals("the last move", 8, Play.monster().animator.state);
        Phone.waitUntil("the duel's end", new Phone.Condition() {
            public boolean met() {
                return !GameLogic.instance.inDuel;
            }
        });
        assertEquals("the monster dead", 1, Play.monster().kind);
        assertEquals(0, Play.player().kind);
        assertEquals(90, Play.player().health);
    }
}
