package underworld;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.Assert;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game as the phone does: GameMIDlet under MicroEmulator's headless
 * emulator in this JVM, keys pressed through the emulator's display.
 */
final class Phone {
    /**
     * Only STAR and HASH are char codes, those of '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5,
            SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8, STAR = 42, HASH = 35;

    interface Condition {
        boolean met();
    }

    /** Starts the MIDlet on a 240x320 phone (the game's screen) and waits for the sound question (screen 108). */
    static void start() {
        // With "--rms memory" the record stores are kept in memory, not on disk.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory",
                "underworld.GameMIDlet"});
        waitUntil("the sound question", new Condition() {
            public boolean met() {
                // MusicManager.instance stays null until the game creates it, so it is checked
                // first.
                return MusicManager.instance != null && MusicManager.instance.state == 3
                        && ScreenController.instance.screen == 108 && ScreenController.instance.startMenu != null;
            }
        });
    }

    /** Starts the game, answers "sound on" and waits for the main menu. */
    static void toMainMenu() {
        start();
        press(SELECT);
        waitForScreen(1);
    }

    /** Moves the menu's selection down to the item (as the player does) and selects it. */
    static void choose(MenuPanel menu, int item) {
        // If more presses than the menu has items go by, the item is never reached (for example, a
        // skipped continue).
        for (int i = 0; menu.selected != item; i++) {
            Assert.assertTrue("item " + item + " of menu " + menu.id + " reachable", i < menu.count);
            press(DOWN);
        }
        press(SELECT);
    }

    /** The next whole frame the phone shows: 240x320 RGB pixels, row by row. */
    static int[] screen() {
        // The listener runs on the emulator's thread. The one-cell array carries the frame across,
        // and both sides lock on it.
        final int[][] frame = new int[1][];
        DisplayRepaintListener listener = new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                synchronized (frame) {
                    // Only the first repaint is kept; later ones would overwrite it.
                    if (frame[0] == null) {
                        frame[0] = ((BufferedImage) ((J2SEMutableImage) image).getImage()).getRGB(0, 0, 240, 320, null, 0, 240);
                    }
                }
            }
        };
        DisplayComponent display;
        try {
            // The display component is reached only through J2SEDeviceDisplay's private field
            // "context", read by reflection.
            Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
            context.setAccessible(true);
            display = ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        display.addDisplayRepaintListener(listener);
        waitUntil("a frame on the display", new Condition() {
            public boolean met() {
                synchronized (frame) {
                    return frame[0] != null;
                }
            }
        });
        display.removeDisplayRepaintListener(listener);
        return frame[0];
    }

    /** Asserts that the frame shows the text, as wide as the font measures it, on the line starting at row y. */
    static void assertShows(int[] frame, String text, int size, int y) {
        assertShows(frame, text, size, 0, 240, y);
    }

    /**
     * Asserts that the frame shows the text between the columns left and right, as wide as FontRenderer measures
     * it (in the dark outline of the font's letters), on the line starting at row y; size 1 small, 2 medium.
     */
    static void assertShows(int[] frame, String text, int size, int left, int right, int y) {
        int first = right, last = left - 1;
        // The line is 7 rows high in the small font and 9 in the medium.
        for (int row = y; row < y + (size == 1 ? 7 : 9); row++) {
            for (int col = left; col < right; col++) {
                int rgb = frame[row * 240 + col];
                // A pixel counts as dark, part of the letters' outline, when its three channels
                // sum to less than 150.
                if ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff) < 150) {
                    first = Math.min(first, col);
                    last = Math.max(last, col);
                }
            }
        }
        // The dark columns must span one less than the measured width: width 30 gives columns
        // first to first + 28. With no dark pixel the span is negative and the check fails.
        Assert.assertEquals("\"" + text + "\" at row " + y, FontRenderer.instance.measureText(text, size) - 1, last - first + 1);
    }

    static void keyDown(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // Three frames give the game loop time to see the key.
        frames(3);
    }

    static void keyUp(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(3);
    }

    static void press(int key) {
        keyDown(key);
        keyUp(key);
    }

    /** Holds a key down for the given time. */
    static void hold(int key, long millis) {
        keyDown(key);
        sleep(millis);
        keyUp(key);
    }

    static void waitForScreen(final int screen) {
        waitUntil("screen " + screen, new Condition() {
            public boolean met() {
                // screenChanged must also have cleared, so the switch to the new screen is
                // finished.
                return ScreenController.instance.screen == screen && !ScreenController.instance.screenChanged;
            }
        });
        frames(1); // the screen's first frame done: its menu made
    }

    static void waitUntil(String what, Condition condition) {
        // Gives up after 10 seconds and polls every 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    /** Lets the game loop run a few frames. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // GameLoop.now changes once per frame, so each wait is for one change.
            final long now = GameLoop.instance.now;
            waitUntil("a frame", new Condition() {
                public boolean met() {
                    return GameLoop.instance.now != now;
                }
            });
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
