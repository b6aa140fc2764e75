/*
 * Before the sound question is answered the volume is 0 and there is no music player; SELECT
 * answers it, screen 1 shows with volume 33, and the test waits until the menu music has started.
 */
package underworld;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenSoundQuestionThenMenuMusic() {
        Phone.start();
        assertEquals(0, ScreenController.instance.volume);
        assertNull(MusicManager.instance.player);
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(1);
        assertEquals(33, ScreenController.instance.volume);
        Phone.waitUntil("the menu music", new Phone.Condition() {
            public boolean met() {
                return MusicManager.instance.player != null
                        && MusicManager.instance.player.getState() == Player.STARTED;
            }
        });
    }
}
