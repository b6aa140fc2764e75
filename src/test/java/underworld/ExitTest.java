package underworld;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit question; "no" returns to the main menu, "yes" ends the MIDlet. */
public class ExitTest {
    @Test
    public void noReturnsYesEndsTheGame() {
        Phone.toMainMenu();
        ScreenController game = ScreenController.instance;
        Phone.choose(game.mainMenu, 7);
        Phone.waitForScreen(109);
        Phone.choose(game.exitMenu, 1);
        Phone.waitForScreen(1);
        assertTrue(GameMIDlet.running);

        Phone.choose(game.mainMenu, 7);
        Phone.waitForScreen(109);
        Phone.press(Phone.UP); // from "no", offered on a return
        assertEquals(0, game.exitMenu.selected);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.SELECT); // the loop ends in the press
        Phone.waitUntil("the MIDlet destroyed", new Phone.Condition() {
            public boolean met() {
                return !GameMIDlet.running && MusicManager.instance.player == null && MusicManager.instance.menu == null;
            }
        });
    }
}
