package underworld;

import static org.junit.Assert.*;

import javax.microedition.m3g.Transform;

import org.junit.Test;

/** Walking and turning move the player, a zone edge stops it, a new zone switches the camera. */
public class PlayTest {
    @Test
    public void walkTurnWallAndCamera() {
        Play.enterLevel1();
        final Monster player = Play.player();
        // Zone A, where the player starts, uses camera 1.
        assertEquals(1, GameLogic.instance.currentCamera);
        assertEquals(3f, player.position[0], 0f);
        assertEquals(16.5f, player.position[2], 0f);

        // LEFT raises the yaw.
        Phone.hold(Phone.LEFT, 200);
        assertTrue("left turns to +yaw", player.yaw > 20);
        float yaw = player.yaw;
        Phone.hold(Phone.RIGHT, 200);
        assertTrue("right turns back", player.yaw < yaw - 20);
        assertEquals("turning does not walk", 16.5f, player.position[2], 0f);

        // backwards (half speed) into zone A's back edge at z = 18
        Phone.hold(Phone.DOWN, 3000);
        // Three seconds back is more than enough to reach z = 18, so the player must be stopped at
        // the edge.
        assertTrue("walked back to the edge: " + player.position[2], player.position[2] > 17.9f);
        assertTrue("the edge holds: " + player.position[2], player.position[2] <= 18f);
        assertEquals(1, GameLogic.instance.currentCamera);

        // forwards across z = 12 into zone B, camera 2
        Phone.keyDown(Phone.UP);
        Phone.waitUntil("zone B", new Phone.Condition() {
            public boolean met() {
                return GameLogic.instance.currentCamera == 2;
            }
        });
        Phone.keyUp(Phone.UP);
        assertTrue(player.position[2] < 12f);
        float[] camera = new float[16], expected = new float[16];
        Transform transform = new Transform();
        // The scene's camera must carry camera 2's transform exactly.
        SceneRenderer.instance.camera.getTransform(transform);
        transform.get(camera);
        SceneRenderer.instance.cameras[2].transform.get(expected);
        assertArrayEquals(expected, camera, 0f);
    }
}
