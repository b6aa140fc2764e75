package underworld;

/**
 * Scene request class
 *
 */
final class MenuItem
{
    int level = 0;
    /** Display text label */
    String label;
    /** 1 passes true to showFloatText, any other value passes false */
    int phase = 0;
    /** Value 4 on screen 6 shows the player name instead of the label */
    int mode = 0;
    boolean ready = true;
    /** Screen the item leads to (see ScreenController.setScreen) */
    int action = 0;
    int soundId = 0;

    /**
     * Scene request constructor
     */
    public MenuItem(int unusedFirst, int soundId, int level, int unusedFourth, int action, String label, int mode)
    {
        this.soundId = soundId;
        this.action = action;
        this.level = level;
        this.label = label;
        this.mode = mode;
    }

    /**
     * Runs the scene request
     */
    public final void execute()
    {
        dispatch();
    }

    /**
     * Shows the label (or the player name on screen 6 with mode 4) through the font renderer,
     * passing true as the flag when phase is 1
     */
    final void dispatch()
    {
        if (phase == 1)
        {
            if (ScreenController.instance.screen == 6 && mode == 4)
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, ScreenController
                        .instance.playerName, level, 2, 1, 60,
                        GameScreen.screenWidth, true, 0, false);
            else
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, label, level,
                        2, 1, 60, GameScreen.screenWidth, true, 0, false);
        } else
        {
            if (ScreenController.instance.screen == 6 && mode == 4)
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, ScreenController
                        .instance.playerName, level, 2, 1, 60,
                        GameScreen.screenWidth, false, 0, false);
            else
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, label, level,
                        2, 1, 60, GameScreen.screenWidth, false, 0, false);
        }
    }
}
