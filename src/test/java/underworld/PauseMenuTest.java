/*
 * Plays level 1, walks a little, then opens and closes the map with #. It then uses the pause menu
 * three times. Resume must keep the same player object where it stood, restart must build a new
 * player back at its start, and quit goes through the exit question to the main menu with the
 * level unloaded.
 */
package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/** The map on #, and the pause menu in play (left soft key): resume, restart, quit to the main menu. */
public class PauseMenuTest {
    /**
     * The left soft key opens the pause screen, 101. Music state 3 is the one the menus use; play
     * uses 2.
     */
    static void pauseMenu() {
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(101);
        assertEquals(3, MusicManager.instance.state);
    }

    @Test
    public void mapResumeRestartQuit() {
        Play.enterLevel1();
        // Walking forward for 300 ms takes the player below its start z of 16.5, so resume and
        // restart can be told apart by position.
        Phone.hold(Phone.UP, 300);
        Monster player = Play.player();
        float z = player.position[2];
        assertTrue(z < 16.5f);

        Phone.press(Phone.HASH);
        assertTrue("the map", SceneRenderer.instance.mapShown);
        Phone.assertShows(Phone.screen(), "level 1 map", 1, 25);
        // Only the zone the player has walked in is marked on the map.
        assertTrue("zone A visited", SceneRenderer.instance.squares[0].mapped);
        assertFalse("zone C not", SceneRenderer.instance.squares[2].mapped);
        Phone.press(Phone.HASH);
        assertFalse(SceneRenderer.instance.mapShown);

        pauseMenu();
        Phone.press(Phone.SELECT); // resume
        Phone.waitUntil("play", new Phone.Condition() {
            public boolean met() {
                return MusicManager.instance.state == 2;
            }
        });
        assertSame(player, Play.player());
        assertEquals(z, player.position[2], 0f);

        pauseMenu();
        Phone.choose(ScreenController.instance.confirmMenu, 1); // restart
        Play.waitPlaying();
        Play.pageStory();
        assertNotSame(player, Play.player());
        assertEquals("back at the start", 16.5f, Play.player().position[2], 0f);

        pauseMenu();
        Phone.choose(ScreenController.instance.confirmMenu, 3); // quit
        Phone.waitForScreen(109);
        Phone.choose(ScreenController.instance.exitMenu, 0); // yes
        Phone.waitForScreen(1);
        assertEquals(3, MusicManager.instance.state);
        assertNull("the level unloaded", GameLogic.instance.player);
    }
}
