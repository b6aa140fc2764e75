/*
 * Runs three tests on one game that is booted once. Each test starts on the main menu (screen 1)
 * and goes back to it before ending, so the next test finds it there. Only the continue test
 * writes to the record store.
 */
package underworld;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu; settings; help, about and options: on one running game. */
public class MenusTest {
    /**
     * Booted once for the class, so state such as the saved progress and the volume carries from
     * one test to the next.
     */
    @BeforeClass
    public static void boot() {
        Phone.toMainMenu();
    }

    @Test
    public void continueIsSkippedUntilProgressIsSaved() {
        ScreenController game = ScreenController.instance;
        MenuPanel menu = game.mainMenu;
        // With no saved progress, continue (item 0) is not ready, so the selection starts at 1.
        // Wrapping skips item 0 both ways: up from 1 lands on 7, the last item.
        assertFalse(menu.items[0].ready);
        assertEquals("new game comes first", 1, menu.selected);
        Phone.press(Phone.UP);
        assertEquals("up wraps past continue", 7, menu.selected);
        Phone.press(Phone.DOWN);
        assertEquals("down wraps past continue", 1, menu.selected);

        // Progress 3 is saved and then cleared in memory, so the continue item and the level shown
        // later can only get it from the saved record.
        GameLogic.instance.progress = 3;
        assertTrue(GameLogic.instance.saveLevel());
        GameLogic.instance.progress = 0; // only the saved record holds it now
        // A round trip through help makes the main menu again, and only then is continue seen as
        // ready and selected first.
        Phone.choose(menu, 4);
        Phone.waitForScreen(103);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(1);
        assertTrue(menu.items[0].ready);
        assertEquals("continue comes first", 0, menu.selected);
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(5);
        assertEquals(3, GameLogic.instance.progress);
        Phone.assertShows(Phone.screen(), FontRenderer.instance.texts[35] + " 3", 2, 90);
        // Item 1 of the status menu returns to the main menu.
        Phone.choose(game.statusMenu, 1);
        Phone.waitForScreen(1);
    }

    @Test
    public void settingsStepTheVolumeAndSwitchVibration() {
        ScreenController game = ScreenController.instance;
        Phone.choose(game.mainMenu, 3);
        Phone.waitForScreen(102);
        assertEquals(33, game.volume);
        // key, volume after it: right steps up to 99, select steps and wraps 99 to 0, left steps down to 0
        int[] steps = {Phone.RIGHT, 66, Phone.RIGHT, 99, Phone.RIGHT, 99, Phone.SELECT, 0, Phone.LEFT, 0,
                Phone.SELECT, 33, Phone.LEFT, 0, Phone.SELECT, 33};
        // Each pair is a key and the volume it must leave. At 0 the music player is gone; at any
        // other volume a new player must start, different from the one before the key.
        for (int i = 0; i < steps.length; i += 2) {
            final Player before = MusicManager.instance.player;
            Phone.press(steps[i]);
            assertEquals("volume after step " + i / 2, steps[i + 1], game.volume);
            if (game.volume == 0) {
                assertNull("music off", MusicManager.instance.player);
            } else {
                Phone.waitUntil("the menu music restarted at " + game.volume, new Phone.Condition() {
                    public boolean met() {
                        Player player = MusicManager.instance.player;
                        return player != null && player != before && player.getState() == Player.STARTED;
                    }
                });
            }
        }
        assertEquals(102, game.screen);

        Phone.press(Phone.DOWN); // vibration: select, right and left each switch it
        // Each key flips vibration from its current value, so the value is read again before each
        // press.
        for (int key : new int[] {Phone.SELECT, Phone.RIGHT, Phone.LEFT}) {
            boolean on = GameMIDlet.instance.vibrationEnabled;
            Phone.press(key);
            assertEquals("vibration after key " + key, !on, GameMIDlet.instance.vibrationEnabled);
        }
        // Item 2 of the settings menu goes back.
        Phone.choose(game.settingsMenu, 2);
        Phone.waitForScreen(1);
    }

    @Test
    public void helpAboutAndOptionsShowTheirTextsAndGoBack() {
        ScreenController game = ScreenController.instance;
        String[] texts = FontRenderer.instance.texts;
        Phone.choose(game.mainMenu, 4);
        Phone.waitForScreen(103);
        int[] frame = Phone.screen();
        // The help screen shows texts 45 to 51, one line per 15 rows from row 75.
        for (int row = 0; row < 7; row++) {
            Phone.assertShows(frame, texts[45 + row], 1, 75 + 15 * row);
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(1);

        Phone.choose(game.mainMenu, 5);
        Phone.waitForScreen(105);
        frame = Phone.screen();
        Phone.assertShows(frame, texts[43], 1, 80);
        Phone.assertShows(frame, texts[44], 1, 95);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(1);

        Phone.choose(game.mainMenu, 2);
        Phone.waitForScreen(6);
        // The options screen opens with back selected and shows the player's name in the medium
        // font.
        assertEquals("back is offered", 1, game.optionsMenu.selected);
        Phone.assertShows(Phone.screen(), game.playerName, 2, 100);
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(1);
    }
}
