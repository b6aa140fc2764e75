package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/** Level 1 opens on a story scene over camera 3; the right soft key pages its messages, then play goes on. */
public class StoryTest {
    @Test
    public void messagesPagedThenPlay() {
        Play.startLevel1();
        String[] messages = SceneRenderer.instance.messages;
        assertTrue("the scene on", GameLogic.instance.animating);
        assertEquals("its camera", 3, GameLogic.instance.currentCamera);
        // Each message is one page; a right soft key press shows the next or ends the scene.
        Phone.assertShows(Phone.screen(), messages[8], 1, 262);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertShows(Phone.screen(), messages[9], 1, 262);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse("the scene over", GameLogic.instance.animating);
        assertEquals("the zone's camera", 1, GameLogic.instance.currentCamera);
        assertEquals(messages[1], SceneRenderer.instance.defaultMessage);
        Phone.hold(Phone.UP, 300);
        // Up moves toward smaller z, so any position below 16.5 counts as a step.
        assertTrue("walking moves the player", Play.player().position[2] < 16.5f);
    }
}
