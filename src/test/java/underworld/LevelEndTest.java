package underworld;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The exit ends the level: results with bonuses and score, progress saved, the next level's status; a new game's level 1 plays on. */
public class LevelEndTest {
    @Test
    public void resultsSavedProgressNextLevel() throws Exception {
        Play.enterLevel1();
        Play.monster().kind = 1; // dead, as the duel leaves it
        Play.place(3f, 1.5f, 0); // the exit
        Phone.waitForScreen(106);
        assertEquals(3, MusicManager.instance.state);
        assertEquals(2, GameLogic.instance.progress);
        ScreenController results = ScreenController.instance;
        assertEquals(100 * (900 - GameLoop.instance.gameTime / 1000), results.timeBonus);
        assertEquals(200 * 200, results.distanceBonus);
        assertEquals(results.timeBonus + results.distanceBonus, results.bonusScore);
        int score = GameLogic.instance.savedScore;
        assertEquals(results.bonusScore, score);
        Phone.assertShows(Phone.screen(), FontRenderer.instance.texts[58] + "  " + score, 1, 145);

        Phone.press(Phone.SELECT); // next
        Phone.waitForScreen(5);
        RecordStore store = RecordStore.openRecordStore("level", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("progress saved", 2, saved.readInt());
        saved.readInt();
        saved.readFloat();
        assertEquals("score saved", score, saved.readInt());
        assertEquals("ranked first", score, results.highScores[0]);
        assertEquals(results.playerName, results.highScoreNames[0]);
        assertEquals("the old first moved down", 30, results.highScores[1]);
        Phone.assertShows(Phone.screen(), FontRenderer.instance.texts[35] + " 2", 2, 90); // "level 2"

        Phone.press(Phone.SELECT); // start level 2, whose files don't exist: back to the main menu
        Phone.waitForScreen(1);
        Phone.frames(3);

        Phone.choose(results.mainMenu, 1); // new game: level 1 again, on its own grid
        Phone.waitForScreen(4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(5);
        Phone.press(Phone.SELECT);
        Play.waitPlaying();
        Play.pageStory();
        final float away = Play.distanceToMonster();
        Phone.waitUntil("the monster coming", new Phone.Condition() {
            public boolean met() {
                return Play.distanceToMonster() < away - 1;
            }
        });
    }
}
