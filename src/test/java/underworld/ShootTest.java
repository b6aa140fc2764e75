package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/** A shot spends ammo and hits the aimed monster, pushing it back; no ammo, no shot. */
public class ShootTest {
    @Test
    public void shotSpendsAmmoAndHits() {
        Play.enterLevel1();
        final Monster player = Play.player();
        final Player2 monster = Play.monster();
        // The slot starts full at 100, so each shot below is counted down from there.
        InventorySlot gunAmmo = player.items.items[10];
        assertEquals(100, gunAmmo.amount);
        Play.faceMonster(3.5f);
        assertEquals("aimed at the monster", 1, player.nearestIndex);

        Phone.press(Phone.SELECT);
        assertEquals("the shot plays", 3, player.animator.state);
        float before = 0;
        // The loop keeps the distance from the last frame of the shot, so the push-back is
        // measured from where the monster stood when hit.
        while (GameLoop.instance.now > 0) { // (a volatile read) the monster closes in until the shot lands
            float distance = Play.distanceToMonster();
            if (player.animator.state != 3) {
                break;
            }
            before = distance;
        }
        Phone.waitUntil("the monster hit", new Phone.Condition() {
            public boolean met() {
                return monster.animator.state == 9;
            }
        });
        Phone.frames(3);
        assertEquals(99, gunAmmo.amount);
        // The hit pushes back 0.3 units, within 0.05: from 2.0 the distance should read about 2.3.
        assertEquals("pushed back", before + 0.3f, Play.distanceToMonster(), 0.05f);
        assertFalse("the duel did not start", GameLogic.instance.inDuel);

        Phone.press('5'); // fires as select does, and lets go of it when released
        assertEquals(3, player.animator.state);
        // Waiting for the shot to end matters: otherwise the next check of state 3 would pass on
        // the old shot.
        shotDone(player);
        assertEquals(98, gunAmmo.amount);
        Phone.press(Phone.SELECT);
        assertEquals("select fires again after '5'", 3, player.animator.state);
        shotDone(player);

        gunAmmo.amount = 0;
        Phone.press(Phone.SELECT);
        assertNotEquals("no ammo, no shot", 3, player.animator.state);
        // With no ammo the count stays at 0 and never goes below it.
        assertEquals(0, gunAmmo.amount);
    }

    static void shotDone(final Monster player) {
        Phone.waitUntil("the shot done", new Phone.Condition() {
            public boolean met() {
                return player.animator.state != 3;
            }
        });
        Phone.frames(1); // the frame that ended the shot has spent its ammo
    }
}
