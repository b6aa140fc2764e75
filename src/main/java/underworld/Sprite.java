package underworld;

import javax.microedition.lcdui.Image;

/** A text that FontRenderer keeps on screen for a while (see showFloatText). */
final class Sprite
{
    /**
     * Holder with no logic; every field stays zero, null or false until set.
     */
    float elapsed = 0.0F;
    String text = null;
    int duration = 0;
    int left = 0;
    int top = 0;
    int size = 0;
    boolean framed = false;
    boolean showing = false;
    Image image = null;
    int align = 0;
    int right = 0;
    boolean scaled = false;
}
