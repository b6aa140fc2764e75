package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The high-score table is saved in rank order, and the high-score screen loads it and shows it. (A level's score going into the table is
 * LevelEndTest's path; the ranks are ScoreTableTest's.)
 */
public class HighScoresTest {
    @Test
    public void savedTableIsLoadedAndShown() {
        Phone.toMainMenu();
        ScreenController game = ScreenController.instance;
        game.highScores = new int[] {12, 90, 50, 70, 40};
        game.highScoreNames = new String[] {"ed", "ann", "cy", "bo", "di"};
        assertTrue(GameLogic.instance.saveScores()); // sorted on saving
        int[] scores = {90, 70, 50, 40, 12};
        String[] names = {"ann", "bo", "cy", "di", "ed"};

        game.highScores = new int[5]; // forgotten, as by a restart: the screen must load the saved table
        game.highScoreNames = new String[5];
        Phone.choose(game.mainMenu, 6);
        Phone.waitForScreen(107);
        assertArrayEquals(scores, game.highScores);
        assertArrayEquals(names, game.highScoreNames);
        int[] frame = Phone.screen();
        for (int row = 0; row < 5; row++) {
            Phone.assertShows(frame, row + 1 + " " + names[row], 1, 100, 180, 80 + 12 * row);
            Phone.assertShows(frame, Integer.toString(scores[row]), 1, 180, 240, 80 + 12 * row);
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(1);
    }
}
