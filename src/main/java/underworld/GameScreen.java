/*
 * Turns device key events and GameCanvas key-state polling into static held/consumed flags that
 * other code reads between frames. It also pauses or resumes the game and its music as the canvas
 * is hidden or shown. keyPressed and keyReleased set and clear the flags from the event thread,
 * pollKeys refreshes the direction and fire flags from getKeyStates, and keyRepeated re-arms the
 * directions. The constructor publishes the single instance and its Graphics in static fields;
 * setupGraphics re-fetches and configures that Graphics, and releaseGraphics drops it.
 */
package underworld;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas
{
    /**
     * Each key has a Held flag, true from press to release, and a Consumed flag that this class
     * only ever clears. Most keys clear it on release; the four directions clear it when pollKeys
     * sees them up or when the key repeats. The flags are volatile because the event thread writes
     * them while another thread reads them.
     */
    static volatile boolean key1Held, key1Consumed;
    static volatile boolean key2Held, key2Consumed;
    static volatile boolean key3Held, key3Consumed;
    static volatile boolean key4Held, key4Consumed;
    static volatile boolean key5Held, key5Consumed;
    static volatile boolean key6Held, key6Consumed;
    static volatile boolean key7Held, key7Consumed;
    static volatile boolean key8Held, key8Consumed;
    static volatile boolean key9Held, key9Consumed;
    static volatile boolean keyStarHeld, keyStarConsumed;
    static volatile boolean keyHashHeld, keyHashConsumed;
    static volatile boolean upHeld, upConsumed;
    static volatile boolean leftHeld, leftConsumed;
    static volatile boolean downHeld, downConsumed;
    static volatile boolean rightHeld, rightConsumed;
    /**
     * Fire has no Consumed flag and is set only through pollKeys, never from key events.
     */
    static volatile boolean fireHeld;
    static volatile boolean softKeyLeftHeld, softKeyLeftConsumed;
    static volatile boolean keyClearHeld, keyClearConsumed;
    static volatile boolean keyOkHeld, keyOkConsumed;
    static volatile boolean softKeyRightHeld, softKeyRightConsumed;
    /**
     * Default canvas size, used for the clip in setupGraphics.
     */
    static int screenWidth = 240;
    static int screenHeight = 320;
    /**
     * Starts true, so the first showNotify returns at once; only a hideNotify, which clears it,
     * lets a later showNotify resume the game.
     */
    private boolean shown = true;
    static GameScreen instance;
    static Graphics graphics;

    GameScreen()
    {
        // Passing false keeps the keyPressed, keyReleased and keyRepeated callbacks delivered
        // alongside getKeyStates.
        super(false);
        instance = this;
        graphics = getGraphics();
    }

    final void setupGraphics()
    {
        // Re-fetched because releaseGraphics may have nulled the static reference.
        graphics = getGraphics();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        graphics.setFont(Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
    }

    final void pollKeys()
    {
        // A direction whose key-state bit is set sets only its Held flag. One that is up clears
        // both flags, so a direction consumed while held becomes usable again once it is let go
        // between polls. Fire is copied straight from its bit.
        int keyStates = getKeyStates();
        if((keyStates & UP_PRESSED) != 0)
            upHeld = true;
        else
        {
            upHeld = false;
            upConsumed = false;
        }
        if((keyStates & DOWN_PRESSED) != 0)
            downHeld = true;
        else
        {
            downHeld = false;
            downConsumed = false;
        }
        if((keyStates & LEFT_PRESSED) != 0)
            leftHeld = true;
        else
        {
            leftHeld = false;
            leftConsumed = false;
        }
        if((keyStates & RIGHT_PRESSED) != 0)
            rightHeld = true;
        else
        {
            rightHeld = false;
            rightConsumed = false;
        }
        if((keyStates & FIRE_PRESSED) != 0)
            fireHeld = true;
        else
            fireHeld = false;
    }

    public final void keyPressed(int keyCode)
    {
        // Negative codes are raw device codes: -1 to -4 go to up, down, left and right, -5 to OK,
        // -6 and -7 to the left and right soft keys, and -8 to clear. The 0 key and unlisted codes
        // are ignored.
        switch(keyCode)
        {

        case -8:
            keyClearHeld = true;
            return;

        case -5:
        {
            keyOkHeld = true;
            return;
        }

        // Directions are set both here and by pollKeys; the next pollKeys overwrites these flags
        // from getKeyStates and clears them if the bit is not set.
        case -4:
            rightHeld = true;
            return;

        case -3:
            leftHeld = true;
            return;

        case -2:
            downHeld = true;
            return;

        case -1:
            upHeld = true;
            return;

        case KEY_NUM1:
            key1Held = true;
            return;

        case KEY_NUM2:
        {
            key2Held = true;
            return;
        }

        case -6:
            softKeyLeftHeld = true;
            return;

        case -7:
            softKeyRightHeld = true;
            return;

        case KEY_NUM0:
            return;

        case KEY_POUND:
            keyHashHeld = true;
            return;

        case KEY_STAR:
            keyStarHeld = true;
            return;

        case KEY_NUM3:
            key3Held = true;
            return;

        case KEY_NUM4:
            key4Held = true;
            return;

        case KEY_NUM5:
        {
            // The OK flag set here is cleared by the '5' release path whatever the screen.
            key5Held = true;
            // Outside screen 4, '5' also acts as the OK key
            if(ScreenController.instance.screen != 4)
                keyOkHeld = true;
            return;
        }

        case KEY_NUM6:
            key6Held = true;
            return;

        case KEY_NUM7:
            key7Held = true;
            return;

        case KEY_NUM8:
            key8Held = true;
            return;

        case KEY_NUM9:
            key9Held = true;
            return;

        default:
            return;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Releasing a direction clears only its Held flag; its Consumed flag is reset by pollKeys
        // or keyRepeated instead. Releasing 5 clears the OK flags too, even when the press on
        // screen 4 did not set them.
        switch(keyCode)
        {
        case KEY_NUM1:
            key1Held = false;
            key1Consumed = false;
            return;

        case KEY_NUM2:
            key2Held = false;
            key2Consumed = false;
            return;

        case KEY_NUM3:
            key3Held = false;
            key3Consumed = false;
            return;

        case KEY_NUM4:
            key4Held = false;
            key4Consumed = false;
            return;

        case KEY_NUM5:
            key5Held = false;
            key5Consumed = false;
            keyOkHeld = false;
            keyOkConsumed = false;
            return;

        case KEY_NUM6:
            key6Held = false;
            key6Consumed = false;
            return;

        case KEY_NUM7:
            key7Held = false;
            key7Consumed = false;
            return;

        case KEY_NUM8:
            key8Held = false;
            key8Consumed = false;
            return;

        case KEY_NUM9:
            key9Held = false;
            key9Consumed = false;
            return;

        case -8:
            keyClearHeld = false;
            keyClearConsumed = false;
            return;

        case -5:
            keyOkHeld = false;
            keyOkConsumed = false;
            return;

        case -4:
            rightHeld = false;
            return;

        case -3:
            leftHeld = false;
            return;

        case -2:
            downHeld = false;
            return;

        case -1:
            upHeld = false;
            return;

        case -6:
            softKeyLeftHeld = false;
            softKeyLeftConsumed = false;
            return;

        case -7:
            softKeyRightHeld = false;
            softKeyRightConsumed = false;
            return;

        case KEY_NUM0:
            return;

        case KEY_POUND:
            keyHashHeld = false;
            keyHashConsumed = false;
            return;

        case KEY_STAR:
            keyStarHeld = false;
            keyStarConsumed = false;
            return;
        }
    }

    public final void keyRepeated(int keyCode)
    {
        // Goes through getGameAction, so the device's own mapping decides the direction. Clearing
        // Consumed lets a held direction act again on each repeat event; fire and other actions
        // are ignored.
        switch(getGameAction(keyCode))
        {
        case UP:
            upConsumed = false;
            return;

        case LEFT:
            leftConsumed = false;
            return;

        case RIGHT:
            rightConsumed = false;
            break;

        case DOWN:
            downConsumed = false;
            return;
        }
    }

    public final synchronized void showNotify()
    {
        // Returns while already shown or when GameMIDlet.running is false, so a repeated
        // notification does not wake the loop twice.
        if(shown || !GameMIDlet.running) {
            return;
        }
        shown = true;
        GameMIDlet.paused = false;
        // MusicManager state 2 asks for game music on resume and any other state asks for menu
        // music; exactly one pending flag ends true.
        if(MusicManager.instance.state == 2)
        {
            MusicManager.instance.gameMusicPending = true;
            MusicManager.instance.menuMusicPending = false;
        } else
        {
            MusicManager.instance.gameMusicPending = false;
            MusicManager.instance.menuMusicPending = true;
        }
        // notify needs the monitor of GameLoop.instance, hence the nested synchronized block; it
        // wakes one thread waiting on that object, if any.
        synchronized(GameLoop.instance)
        {
        	GameLoop.instance.notify();
        }
    }

    public final synchronized void hideNotify()
    {
        shown = false;
        GameMIDlet.paused = true;
        // The player is closed and nulled on hide, so music has to start again through the pending
        // flags that showNotify sets.
        if(MusicManager.instance.player != null)
        {
            MusicManager.instance.player.close();
            MusicManager.instance.player = null;
        }
    }

    final void releaseGraphics()
    {
        // The static reference is cleared before System.gc so this field no longer keeps the
        // Graphics reachable. setupGraphics must run again before anything draws through graphics.
        graphics = null;
        System.gc();
    }
}
