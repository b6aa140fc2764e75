package underworld;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas
{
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
    static volatile boolean fireHeld;
    static volatile boolean keyClearHeld, keyClearConsumed;
    static volatile boolean softKeyLeftHeld, softKeyLeftConsumed;
    static volatile boolean keyOkHeld, keyOkConsumed;
    static volatile boolean softKeyRightHeld, softKeyRightConsumed;
    static int screenWidth = 240;
    static int screenHeight = 320;
    private boolean shown = true;
    static GameScreen instance;
    static Graphics graphics;

    GameScreen()
    {
        super(false);
        instance = this;
        graphics = getGraphics();
    }

    final void setupGraphics()
    {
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
        int keyStates = getKeyStates();
        if((keyStates & 2) != 0)
            upHeld = true;
        else
        {
            upHeld = false;
            upConsumed = false;
        }
        if((keyStates & 0x40) != 0)
            downHeld = true;
        else
        {
            downHeld = false;
            downConsumed = false;
        }
        if((keyStates & 4) != 0)
            leftHeld = true;
        else
        {
            leftHeld = false;
            leftConsumed = false;
        }
        if((keyStates & 0x20) != 0)
            rightHeld = true;
        else
        {
            rightHeld = false;
            rightConsumed = false;
        }
        if((keyStates & 0x100) != 0)
            fireHeld = true;
        else
            fireHeld = false;
    }

    public final void keyPressed(int keyCode)
    {
        switch(keyCode)
        {

        case -8:
            softKeyLeftHeld = true;
            return;

        case -5:
        {
            keyOkHeld = true;
            return;
        }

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

        case 49: // '1'
            key1Held = true;
            return;

        case 50: // '2'
        {
            key2Held = true;
            return;
        }

        case -6:
            keyClearHeld = true;
            return;

        case -7:
            softKeyRightHeld = true;
            return;

        case 48: // '0'
            return;

        case 35: // '#'
            keyHashHeld = true;
            return;

        case 42: // '*'
            keyStarHeld = true;
            return;

        case 51: // '3'
            key3Held = true;
            return;

        case 52: // '4'
            key4Held = true;
            return;

        case 53: // '5'
        {
            key5Held = true;
            // Outside screen 4, '5' also acts as the OK key
            if(ScreenController.instance.screen != 4)
                keyOkHeld = true;
            return;
        }

        case 54: // '6'
            key6Held = true;
            return;

        case 55: // '7'
            key7Held = true;
            return;

        case 56: // '8'
            key8Held = true;
            return;

        case 57: // '9'
            key9Held = true;
            return;

        default:
            return;
        }
    }

    public final void keyReleased(int keyCode)
    {
        switch(keyCode)
        {
        case 49: // '1'
            key1Held = false;
            key1Consumed = false;
            return;

        case 50: // '2'
            key2Held = false;
            key2Consumed = false;
            return;

        case 51: // '3'
            key3Held = false;
            key3Consumed = false;
            return;

        case 52: // '4'
            key4Held = false;
            key4Consumed = false;
            return;

        case 53: // '5'
            key5Held = false;
            key5Consumed = false;
            keyOkHeld = false;
            keyOkConsumed = false;
            return;

        case 54: // '6'
            key6Held = false;
            key6Consumed = false;
            return;

        case 55: // '7'
            key7Held = false;
            key7Consumed = false;
            return;

        case 56: // '8'
            key8Held = false;
            key8Consumed = false;
            return;

        case 57: // '9'
            key9Held = false;
            key9Consumed = false;
            return;

        case -8:
            softKeyLeftHeld = false;
            softKeyLeftConsumed = false;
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
            keyClearHeld = false;
            keyClearConsumed = false;
            return;

        case -7:
            softKeyRightHeld = false;
            softKeyRightConsumed = false;
            return;

        case 48: // '0'
            return;

        case 35: // '#'
            keyHashHeld = false;
            keyHashConsumed = false;
            return;

        case 42: // '*'
            keyStarHeld = false;
            keyStarConsumed = false;
            return;
        }
    }

    public final void keyRepeated(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        case 1:
            upConsumed = false;
            return;

        case 2:
            leftConsumed = false;
            return;

        case 5:
            rightConsumed = false;
            break;

        case 6:
            downConsumed = false;
            return;
        }
    }

    public final synchronized void showNotify()
    {
        if(shown || !GameMIDlet.running) {
            return;
        }
        shown = true;
        GameMIDlet.paused = false;
        if(MusicManager.instance.state == 2)
        {
            MusicManager.instance.gameMusicPending = true;
            MusicManager.instance.menuMusicPending = false;
        } else
        {
            MusicManager.instance.gameMusicPending = false;
            MusicManager.instance.menuMusicPending = true;
        }
        synchronized(GameLoop.instance)
        {
        	GameLoop.instance.notify();
        }
    }

    public final synchronized void hideNotify()
    {
        shown = false;
        GameMIDlet.paused = true;
        if(MusicManager.instance.player != null)
        {
            MusicManager.instance.player.close();
            MusicManager.instance.player = null;
        }
    }

    final void releaseGraphics()
    {
        graphics = null;
        System.gc();
    }
}
