/*
 * Runs the game's rule code on level 1 as loaded: zone polygons and line of sight over the grid,
 * the yaw sign of MathUtil.angleBetween, time formatting, each trigger condition type, script
 * actions, once-only action counts and a save and load round trip. The level is entered once for
 * the class, and every test shares that one game, so a test that changes the player, the monster,
 * triggers, timers or render state puts it back in a finally block.
 */
package underworld;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the play rests on, run on the real objects of level 1 while the inventory is open (the game logic,
 * and so the triggers, stand still there).
 */
public class RulesTest {
    static GameLogic game;

    @BeforeClass
    public static void level1InventoryOpen() {
        Play.enterLevel1();
        // Placing comes before the inventory opens because place presses UP and waits for the game
        // to move the player, which needs play running.
        Play.place(3f, 9f, 0); // zone B, away from the pickups and the zone message
        game = GameLogic.instance;
        // The star key opens the inventory; the wait keeps every test back until the game reports
        // state 4.
        Phone.press(Phone.STAR);
        Phone.waitUntil("the inventory", new Phone.Condition() {
            public boolean met() {
                return MusicManager.instance.state == 4;
            }
        });
    }

    static float[] at(float x, float z) {
        return new float[] {x, 0, z};
    }

    @Test
    public void insidePolygon() {
        float[] out = at(-200, -200);
        float[][] zoneC = SceneRenderer.instance.squares[2].corners; // (0,0) (6,0) (6,6) (0,6)
        assertTrue(game.isInsidePolygon(at(3, 3), out, zoneC, 4));
        assertFalse(game.isInsidePolygon(at(7, 3), out, zoneC, 4));
        assertFalse(game.isInsidePolygon(at(3, -1), out, zoneC, 4));
        assertTrue("on a top edge", game.isInsidePolygon(at(3, 0), out, zoneC, 4));
        assertTrue("on a side edge", game.isInsidePolygon(at(6, 3), out, zoneC, 4));
        // With the outside point equal to the tested point the ray has no length, crosses no edge,
        // and the point is reported outside.
        assertFalse("the outside point itself", game.isInsidePolygon(at(3, 3), at(3, 3), zoneC, 4));
        // Corners (0,0), (4,4), (0,4) with the first repeated and a count of 3: the inside is 0 <=
        // x <= z <= 4, so (1, 3) is in, (3, 1) is out and (2, 2) lies on the edge x = z.
        float[][] triangle = {{0, 0}, {4, 4}, {0, 4}, {0, 0}}; // its slanted edge below it, as crossings count
        assertTrue(game.isInsidePolygon(at(1, 3), out, triangle, 3));
        assertFalse(game.isInsidePolygon(at(3, 1), out, triangle, 3));
        assertTrue("on the slanted edge", game.isInsidePolygon(at(2, 2), out, triangle, 3));
    }

    @Test
    public void lineOfSight() { // over level 1's grid: the zones fill x 0..6, z 0..18
        assertTrue(game.hasLineOfSight(at(1, 1), at(5, 17)));
        assertFalse("out through a side wall", game.hasLineOfSight(at(3, 9), at(10, 9)));
        assertFalse("out through the end wall", game.hasLineOfSight(at(3, 9), at(3, 25)));
        // The result depends on direction: this reverse of the side-wall case passes because the
        // segment starts outside and ends inside.
        assertTrue("from outside in, as a camera sees", game.hasLineOfSight(at(10, 9), at(3, 9)));
    }

    @Test
    public void angleSignFollowsYaw() { // a yaw's heading (as Monster.update takes it) gives the yaw back
        for (int yaw = -150; yaw <= 150; yaw += 60) {
            double radians = Math.toRadians(yaw);
            // Heading (-sin, 0, -cos): yaw 0 gives (0, 0, -1), facing -z, and yaw 90 gives (-1, 0,
            // 0), facing -x, the convention Play.place uses.
            float[] heading = {(float) -Math.sin(radians), 0, (float) -Math.cos(radians)};
            // Measured from the -z axis, yaw -90 has heading (1, 0, 0) and must come back as -90,
            // not 90; 1.5 degrees allows for float rounding.
            assertEquals("yaw " + yaw, yaw, MathUtil.angleBetween(heading, at(0, -1)), 1.5f);
        }
    }

    @Test
    public void formatTime() {
        // Milliseconds in, minutes and two-digit seconds out, with part seconds dropped: 9999 ms
        // is 0:09, and 754000 ms is 12 minutes 34 seconds.
        assertEquals("0:00", game.formatTime(0));
        assertEquals("0:09", game.formatTime(9999));
        assertEquals("1:00", game.formatTime(60000));
        assertEquals("12:34", game.formatTime(754000));
    }

    /** Runs TriggerSystem.checkTriggers on one trigger holding the one condition: is it met? */
    static boolean met(int type, float a, float b, float c, float d) {
        // The level's own array and count are kept so the finally block can put them back even if
        // checkTriggers throws.
        LevelData[] triggers = game.triggers;
        int count = game.triggerCount;
        LevelData trigger = new LevelData();
        trigger.state = 1;
        trigger.conditionCount = 1;
        trigger.conditions = new Region[] {new Region()};
        trigger.conditions[0].type = type;
        trigger.conditions[0].params = new float[] {a, b, c, d};
        game.triggers = new LevelData[] {trigger, new LevelData()}; // the last one is never checked
        game.triggerCount = 2;
        try {
            TriggerSystem.checkTriggers();
            // checkTriggers returns nothing; its verdict is read from the static conditionsMet it
            // leaves behind.
            return TriggerSystem.conditionsMet;
        } finally {
            game.triggers = triggers;
            game.triggerCount = count;
        }
    }

    @Test
    public void triggerConditions() {
        Monster player = Play.player();
        Player2 monster = Play.monster(); // slot 20
        player.position = at(3, 9);
        assertTrue("1: player near", met(1, 3, 10, 1.5f, 0));
        // The player at (3, 9) is exactly 1 from (3, 10): at a distance equal to the radius the
        // condition fails, so it must be strictly less.
        assertFalse("1: player at the radius", met(1, 3, 10, 1, 0));
        float mx = monster.position[0], mz = monster.position[2];
        // A fourth param of 20 picks the monster's slot in place of the player; 0.5 away is within
        // radius 1, 2 away is not.
        assertTrue("1: monster near", met(1, mx, mz + 0.5f, 1, 20));
        assertFalse("1: monster far", met(1, mx, mz + 2, 1, 20));

        // Condition 2 is met by a dead one and condition 7 by a living monster; kind 0 counts as
        // alive and kind 1 as dead, as the block below shows.
        assertFalse("2: player alive", met(2, 0, 0, 0, 0));
        assertFalse("2: monster alive", met(2, 20, 0, 0, 0));
        assertTrue("7: monster alive", met(7, 20, 0, 0, 0));
        monster.kind = 1;
        player.kind = 1;
        try {
            assertTrue("2: player dead", met(2, 0, 0, 0, 0));
            assertTrue("2: monster dead", met(2, 20, 0, 0, 0));
            assertFalse("7: monster dead", met(7, 20, 0, 0, 0));
        } finally {
            monster.kind = 0;
            player.kind = 0;
        }

        // Condition 3 holds when trigger a's state equals b: trigger 1 is off here, so b 0 meets
        // it and b 1 does not.
        assertTrue("3: trigger 1 off", met(3, 1, 0, 0, 0));
        assertFalse("3: trigger 1 on", met(3, 1, 1, 0, 0));

        // Item id 1 is read from items[0], so setting that slot's amount to 1 below meets
        // condition 4.
        assertFalse("4: no medkit (slot 1's item)", met(4, 1, 0, 0, 0));
        assertFalse("4: not an item (the monster's slot)", met(4, 20, 0, 0, 0));
        player.items.items[0].amount = 1;
        try {
            assertTrue("4: a medkit", met(4, 1, 0, 0, 0));
        } finally {
            player.items.items[0].amount = 0;
        }

        // Condition 5 is met once timer b has reached a milliseconds: with the timer at 500, 500
        // passes and 501 does not.
        game.timers[3] = 500;
        try {
            assertTrue("5: timer 3 at 500 ms", met(5, 500, 3, 0, 0));
            assertFalse("5: timer 3 short of 501 ms", met(5, 501, 3, 0, 0));
        } finally {
            game.timers[3] = 0;
        }

        // Condition 6 takes the held key: the first check clears the flag, so the second fails and
        // no press is left over for later tests.
        GameScreen.softKeyRightHeld = true;
        assertTrue("6: right soft key", met(6, 0, 0, 0, 0));
        assertFalse("6: the key taken", GameScreen.softKeyRightHeld);
        assertFalse("6: no key", met(6, 0, 0, 0, 0));
    }

    /** A trigger with one condition 1 (someone near a point), at the origin. */
    static LevelData nearOrigin() {
        // A fresh trigger per call, so the scan after setTriggerParams can count how many of the
        // three got the monster's point.
        LevelData trigger = new LevelData();
        trigger.conditionCount = 1;
        trigger.conditions = new Region[] {new Region()};
        trigger.conditions[0].type = 1;
        return trigger;
    }

    @Test
    public void scriptActionsFindTheMonsterById() {
        Player2 monster = Play.monster(); // slot 20
        float[] start = monster.position.clone();
        float yaw = monster.yaw;
        SceneRenderer scene = SceneRenderer.instance;
        try {
            TriggerActions.setRenderState(1, 1, 0); // two pickups into the render queue, as a script does
            TriggerActions.setRenderState(5, 1, 0);
            // Monster id 20 goes to (2, 0, 5) with yaw 90, the middle of the three angles.
            TriggerActions.setObjectTransform(20, 2, 0, 5, 0, 90, 0);
            assertArrayEquals("the monster moved", new float[] {2, 0, 5}, monster.position, 0);
            assertEquals(90, monster.yaw, 0);

            LevelData[] triggers = game.triggers;
            LevelData[] range = {nearOrigin(), nearOrigin(), nearOrigin()};
            game.triggers = range;
            try {
                TriggerActions.setTriggerParams(0, 2, 20); // one trigger of 0..2 is moved to the monster
            } finally {
                game.triggers = triggers;
            }
            int moved = 0;
            for (LevelData trigger : range) {
                moved += trigger.conditions[0].params[0] == 2 && trigger.conditions[0].params[1] == 5 ? 1 : 0;
            }
            assertEquals(1, moved);

            TriggerActions.aggroMonster(99, 0, 3, 3000); // no monster has that id: no duel
            assertFalse(game.inDuel);
        } finally {
            scene.queueSize = 0;
            scene.objectSlots[1].dynamic = 1;
            scene.objectSlots[5].dynamic = 1;
            monster.position = start;
            monster.yaw = yaw;
        }
    }

    @Test
    public void onceOnlyActionsLeaveTheirCountInTotal() {
        LevelData spawn = game.triggers[0]; // 12 once-only actions: the player, the monster, the pickups, the story
        assertEquals(0, spawn.onceActionCount);
        assertEquals(12, spawn.onceActionTotal);
        assertEquals("spawned once", 1, game.entityCount);
        // Switching the spawn trigger on again refills its count from the total.
        TriggerActions.setTriggerState(spawn.id, 1);
        try {
            assertEquals("switched on again, they are armed again", 12, spawn.onceActionCount);
        } finally {
            spawn.onceActionCount = 0;
        }
    }

    @Test
    public void levelRecordRoundTrip() {
        InventorySlot[] items = Play.player().items.items;
        game.progress = 3;
        game.elapsedTime = 61500;
        game.savedScore = 4321;
        items[3].amount = 1; // the shotgun
        assertTrue(game.saveLevel());
        game.progress = 0;
        game.elapsedTime = 0;
        game.savedScore = 0;
        items[3].amount = 0;
        assertTrue(game.loadLevel());
        assertEquals(3, game.progress);
        assertEquals(61500, game.elapsedTime, 0);
        assertEquals(4321, game.savedScore);
        // Loading gives items[2] an amount of 1 alongside the shotgun in items[3], while items[4]
        // stays at 0.
        assertEquals("two pistols come with the shotgun", 1, items[2].amount);
        assertEquals(1, items[3].amount);
        assertEquals(0, items[4].amount);
    }
}
