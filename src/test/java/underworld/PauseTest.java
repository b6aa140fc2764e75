/*
 * Calls pauseApp and startApp through MicroEmulator's MIDletAccess, as the phone would. Pausing
 * must close the menu music and leave the game loop thread waiting on its own monitor. Resuming
 * must start a new music player and return to the main menu.
 */
package underworld;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The phone pauses the game (pauseApp) and resumes it (startApp): music stopped and started again. */
public class PauseTest {
    /**
     * Waits for a player that differs from the old one and is started. Passing null accepts the
     * first one.
     */
    static void waitForMusic(final Player old) {
        Phone.waitUntil("the menu music playing", new Phone.Condition() {
            public boolean met() {
                Player player = MusicManager.instance.player;
                return player != null && player != old && player.getState() == Player.STARTED;
            }
        });
    }

    @Test
    public void pauseStopsTheGameAndItsMusicResumeStartsThem() throws Exception {
        Phone.toMainMenu();
        waitForMusic(null);
        Player music = MusicManager.instance.player;
        MIDletAccess phone = MIDletBridge.getMIDletAccess();
        phone.pauseApp();
        assertTrue(GameMIDlet.paused);
        assertNull(MusicManager.instance.player);
        assertEquals(Player.CLOSED, music.getState());
        // The thread's state comes from the JVM's thread bean. Its lock name starts with
        // GameLoop's class name and "@" only when the loop waits on a GameLoop object, so a wait
        // on any other lock does not count.
        Phone.waitUntil("the game loop waiting to be resumed", new Phone.Condition() {
            public boolean met() {
                ThreadInfo loop = ManagementFactory.getThreadMXBean().getThreadInfo(GameLoop.instance.getId());
                return loop.getThreadState() == Thread.State.WAITING
                        && loop.getLockName().startsWith(GameLoop.class.getName() + "@");
            }
        });
        phone.startApp();
        waitForMusic(music);
        Phone.frames(3);
        assertEquals(1, ScreenController.instance.screen);
    }
}
