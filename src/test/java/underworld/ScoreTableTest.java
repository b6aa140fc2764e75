package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/** The results screen (106) puts a score into the high-score table: at the top, in the middle, last, or not at all. */
public class ScoreTableTest {
    static ScreenController menus() {
        return ScreenController.instance;
    }

    /**
     * Shows the results after the last level (retryFlag: the total time, no player needed) for a score made at
     * level 2 (level 1's score is reset there), and takes them with "next".
     */
    static void results(String name, int score) {
        menus().playerName = name;
        // retryFlag shows the results for the total time, so no player is needed.
        menus().retryFlag = true;
        GameLogic.instance.progress = 2;
        menus().setScreen(106);
        Phone.waitForScreen(106);
        // Set after the screen is up, because the screen adds its own bonuses on entry; this value
        // is what goes into the table.
        GameLogic.instance.savedScore = score; // after the screen's own bonuses
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(5);
    }

    @Test
    public void insertTopMiddleLastAndPastTheEnd() {
        Phone.toMainMenu();
        // Five places, highest first.
        menus().highScores = new int[] {30, 25, 20, 15, 10};
        menus().highScoreNames = new String[] {"v", "w", "x", "y", "z"};
        results("top", 100);
        assertArrayEquals(new int[] {100, 30, 25, 20, 15}, menus().highScores);
        assertArrayEquals(new String[] {"top", "v", "w", "x", "y"}, menus().highScoreNames);
        results("mid", 22);
        assertArrayEquals(new int[] {100, 30, 25, 22, 20}, menus().highScores);
        assertArrayEquals(new String[] {"top", "v", "w", "mid", "x"}, menus().highScoreNames);
        results("last", 21);
        assertArrayEquals(new int[] {100, 30, 25, 22, 21}, menus().highScores);
        assertArrayEquals(new String[] {"top", "v", "w", "mid", "last"}, menus().highScoreNames);
        // A score equal to the lowest is not enough to enter the table.
        results("tie", 21);
        assertArrayEquals("a tie stays out", new int[] {100, 30, 25, 22, 21}, menus().highScores);
        assertArrayEquals(new String[] {"top", "v", "w", "mid", "last"}, menus().highScoreNames);
    }
}
