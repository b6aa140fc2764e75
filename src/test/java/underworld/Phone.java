package underworld;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as the phone does: GameMIDlet under MicroEmulator's headless
 * emulator in this JVM, keys pressed through the emulator's display.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5,
            SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8, STAR = 42, HASH = 35;

    interface Condition {
        boolean met();
    }

    /** Starts the MIDlet and waits for the sound question (screen 108). */
    static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "underworld.GameMIDlet"});
        waitUntil("the sound question", new Condition() {
            public boolean met() {
                return MusicManager.instance != null && MusicManager.instance.state == 3
                        && ScreenController.instance.screen == 108 && ScreenController.instance.startMenu != null;
            }
        });
    }

    static void keyDown(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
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
                return ScreenController.instance.screen == screen && !ScreenController.instance.screenChanged;
            }
        });
    }

    static void waitUntil(String what, Condition condition) {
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
