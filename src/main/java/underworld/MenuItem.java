package underworld;

/**
 * An item of a menu: its label, where it is drawn and the screen it leads to.
 */
final class MenuItem
{
    int y = 0;
    /** Display text label */
    String label;
    /** 1 while the item is selected: it is drawn framed */
    int highlighted = 0;
    /** Value 4 on screen 6 shows the player name instead of the label */
    int mode = 0;
    boolean ready = true;
    /** Screen the item leads to (see ScreenController.setScreen) */
    int action = 0;
    int soundId = 0;

    /**
     * The first and fourth arguments are not stored.
     */
    public MenuItem(int unusedFirst, int soundId, int y, int unusedFourth, int action, String label, int mode)
    {
        this.soundId = soundId;
        this.action = action;
        this.y = y;
        this.label = label;
        this.mode = mode;
    }

    /**
     * Shows the label (or the player name on screen 6 with mode 4) through the font renderer,
     * framed when the item is highlighted
     */
    final void draw()
    {
        // The branches differ only in the framed flag passed to showFloatText, true while
        // highlighted.
        if (highlighted == 1)
        {
            // Mode 4 on screen 6 shows the name the player entered rather than the fixed label.
            if (ScreenController.instance.screen == 6 && mode == 4)
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, ScreenController
                        .instance.playerName, y, 2, 1, 60,
                        GameScreen.screenWidth, true, 0, false);
            else
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, label, y,
                        2, 1, 60, GameScreen.screenWidth, true, 0, false);
        } else
        {
            if (ScreenController.instance.screen == 6 && mode == 4)
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, ScreenController
                        .instance.playerName, y, 2, 1, 60,
                        GameScreen.screenWidth, false, 0, false);
            else
                FontRenderer.instance.showFloatText(ScreenController
                        .instance.backgroundImage, label, y,
                        2, 1, 60, GameScreen.screenWidth, false, 0, false);
        }
    }
}
