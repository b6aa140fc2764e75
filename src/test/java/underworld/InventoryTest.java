package underworld;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Pickups land in the inventory (*), the medkit heals up to 100, equipping a weapon changes the ammo shown;
 * with nothing held, Left and Right leave the game running.
 */
public class InventoryTest {
    static void pickUp(float x, float z, final int slot, final int amount) {
        Play.place(x, z, 0);
        Phone.waitUntil("item " + slot, new Phone.Condition() {
            public boolean met() {
                return Play.player().items.items[slot].amount == amount;
            }
        });
    }

    static void inventory(final int state) {
        Phone.press(Phone.STAR);
        Phone.waitUntil("music state " + state, new Phone.Condition() {
            public boolean met() {
                return MusicManager.instance.state == state;
            }
        });
    }

    /**
     * Asserts that the HUD's ammo slot (top right, large digits on the white 3D view) shows the number: as wide as
     * the font measures it, less the spacing after the last digit.
     */
    static void assertAmmoShown(int amount) {
        int[] frame = Phone.screen();
        int first = 240, last = -1;
        for (int row = 7; row < 21; row++) {
            for (int col = 200; col < 240; col++) {
                int rgb = frame[row * 240 + col];
                if ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff) < 150) {
                    first = Math.min(first, col);
                    last = Math.max(last, col);
                }
            }
        }
        assertEquals("ammo shown: " + amount, FontRenderer.instance.measureText("" + amount, 3) - 2, last - first + 1, 1);
    }

    @Test
    public void pickupsMedkitAndWeapon() {
        Play.enterLevel1();
        InventorySlot[] items = Play.player().items.items;
        assertEquals(0, items[0].amount);
        pickUp(1.5f, 13.5f, 0, 1); // medkit
        pickUp(4.5f, 10.5f, 3, 1); // shotgun
        pickUp(1.5f, 9f, 12, 10); // shells

        assertAmmoShown(100); // the pistol's gun ammo
        Play.player().health = 40; // hurt, as a fight would
        inventory(4);
        assertEquals(1, SceneRenderer.instance.selectedItem); // the pistol
        Phone.press(Phone.LEFT);
        assertEquals(0, SceneRenderer.instance.selectedItem);
        Phone.press(Phone.SELECT);
        Phone.frames(2);
        assertEquals("healed up to 100", 100, Play.player().health);
        assertEquals("the medkit is used up", 0, items[0].amount);
        assertEquals("the cursor leaves the empty slot", 1, SceneRenderer.instance.selectedItem);

        assertEquals(0, Play.player().animator.weapon);
        Phone.press(Phone.RIGHT);
        assertEquals("empty slot 2 skipped", 3, SceneRenderer.instance.selectedItem);
        Phone.press(Phone.SELECT);
        Phone.frames(2);
        assertEquals("the shotgun equipped", 2, Play.player().animator.weapon);
        inventory(2);
        assertAmmoShown(10); // the shells

        for (int i = 0; i < Play.player().items.count; i++) { // nothing held at all
            items[i].amount = 0;
        }
        Play.player().items.heldCount = 0;
        inventory(4);
        Phone.press(Phone.LEFT); // Left and Right find no item to stop on, and the game goes on
        Phone.press(Phone.RIGHT);
        inventory(2);
    }
}
