package underworld;

import javax.microedition.lcdui.Image;

final class Sprite
{
    float speed = 0.0F;
    String label = null;
    int posX = 0;
    int posY = 0;
    int width = 0;
    int height = 0;
    boolean visible = false;
    boolean flipped = false;
    Image image = null;
    int frame = 0;
    int type = 0;
    boolean active = false;
}
