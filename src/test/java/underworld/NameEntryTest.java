package underworld;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** "New game" saves progress 1 and asks for the name, which is typed on the keypad; the left soft key goes back. */
public class NameEntryTest {
    /**
     * Digits are pressed by their char codes, as are '*' and '#' (STAR = 42, HASH = 35).
     */
    static void type(String keys) {
        for (char key : keys.toCharArray()) {
            Phone.press(key);
        }
    }

    @Test
    public void newGameSavesProgressThenTheNameIsTyped() throws Exception {
        Phone.toMainMenu();
        ScreenController game = ScreenController.instance;
        String offered = FontRenderer.instance.texts[18];
        Phone.choose(game.mainMenu, 1);
        Phone.waitForScreen(4);
        // Record 1 of the "level" store begins with the progress as an int.
        RecordStore level = RecordStore.openRecordStore("level", false);
        assertEquals("progress saved", 1, new DataInputStream(new ByteArrayInputStream(level.getRecord(1))).readInt());
        level.closeRecordStore();

        assertEquals(offered, game.displayName);
        // CLEAR removes only the last letter.
        Phone.press(Phone.CLEAR);
        assertEquals(offered.substring(0, offered.length() - 1), game.displayName);
        for (int i = 1; i < offered.length(); i++) {
            Phone.press(Phone.CLEAR);
        }
        assertEquals("", game.displayName);
        type("#44#444"); // capitals on: G, H; off: g, h, i
        assertEquals("Hi", game.displayName);
        Phone.sleep(800); // the same key after 700 ms starts a new letter
        // Key 4 after the pause starts a new g rather than stepping on from i. The 8 key would add
        // a ninth letter, so it is dropped.
        type("4235678");
        assertEquals("8 letters at most", "Higadjmp", game.displayName);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(5);
        assertEquals("Higadjmp", game.playerName);

        // back to it through options: an emptied name becomes the offered one
        Phone.choose(game.statusMenu, 1);
        Phone.waitForScreen(1);
        Phone.choose(game.mainMenu, 2);
        Phone.waitForScreen(6);
        Phone.choose(game.optionsMenu, 0);
        Phone.waitForScreen(4);
        // The left half of the bottom line, columns 0 to 119, holds the left soft key's label.
        Phone.assertShows(Phone.screen(), FontRenderer.instance.texts[41], 2, 0, 120, 296); // the left soft key: back
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(6);
        Phone.choose(game.optionsMenu, 0);
        Phone.waitForScreen(4);
        assertEquals("Higadjmp", game.displayName);
        // Eight CLEARs empty the eight-letter name.
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.CLEAR);
        }
        assertEquals("", game.displayName);
        // An empty name, once accepted, is replaced by the offered one.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(5);
        assertEquals(offered, game.playerName);
    }
}
