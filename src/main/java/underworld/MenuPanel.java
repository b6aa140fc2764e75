/*
 * Builds one menu from the '#' entry in /uistatic.txt whose number equals the menu id: a title,
 * select and back sound ids, up to five background image rows and up to ten MenuItem entries.
 * moveUp, moveDown and select move the selected index and its highlighted flag; the two move
 * methods skip items that are not ready. activate and back play their sound and switch the screen
 * through ScreenController.instance. draw paints the image rows, then each ready item, then the
 * title through FontRenderer.instance.
 */
package underworld;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel {
    private InputStream stream;
    private String buffer;
    int id;
    int selected;
    /**
     * Five image rows of {uiImages index, destination x, destination y, source x, source y, width,
     * height}, as draw reads them; only the first visibleCount rows are used.
     */
    int[][] itemData;
    String title;
    /**
     * Up to ten items; the first count entries are filled, the rest stay null.
     */
    MenuItem[] items;
    int count;
    /**
     * Starts at 0 and is only incremented by load, once per image row.
     */
    int visibleCount;
    int soundSelect;
    int soundBack;

    public MenuPanel(int menuId) {
        this.buffer = "";
        this.selected = 0;
        this.itemData = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}};
        this.title = null;
        this.items = new MenuItem[]{null, null, null, null, null, null, null, null, null, null};
        this.count = 0;
        this.soundSelect = 0;
        this.soundBack = 0;
        this.id = menuId;
        this.load();
        // Highlights the first item without checking ready; selected already points at it.
        if (this.count > 0) {
            this.items[0].highlighted = 1;
        }

    }

    /**
     * itemId must be below count, since later slots are null. Every highlight is cleared before
     * the new one is set.
     */
    public final void select(int itemId) {
        for (int i = 0; i < this.count; ++i) {
            this.items[i].highlighted = 0;
        }

        this.items[itemId].highlighted = 1;
        this.selected = itemId;
    }

    /**
     * Steps back with wraparound and keeps stepping until it reaches a ready item. Example: count
     * 4, selected 0 and item 3 not ready; 0 goes to 3, which is skipped, ending on 2.
     */
    public final void moveUp() {
        this.items[this.selected].highlighted = 0;

        --this.selected;
        if (this.selected < 0) {
            this.selected = this.count - 1;
        }

        for (this.items[this.selected].highlighted = 1; !this.items[this.selected].ready; this.items[this.selected].highlighted = 1) {
            this.items[this.selected].highlighted = 0;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.count - 1;
            }
        }

    }

    /**
     * Mirror of moveUp going forward, wrapping from the last item to 0.
     */
    public final void moveDown() {
        this.items[this.selected].highlighted = 0;
        ++this.selected;
        if (this.selected >= this.count) {
            this.selected = 0;
        }

        for (this.items[this.selected].highlighted = 1; !this.items[this.selected].ready; this.items[this.selected].highlighted = 1) {
            this.items[this.selected].highlighted = 0;
            ++this.selected;
            if (this.selected >= this.count) {
                this.selected = 0;
            }
        }

    }

    public final void playItemSound() {
        // The count check keeps items[selected] from being read when no item loaded; a sound id of
        // 0 means no sound.
        if (this.count != 0 && this.items[this.selected].soundId != 0) {
            ScreenController.instance.playSound(this.items[this.selected].soundId);
        }

    }

    public final void playSelectSound() {
        if (this.soundSelect != 0) {
            ScreenController.instance.playSound(this.soundSelect);
        }

    }

    public final void playBackSound() {
        if (this.soundBack != 0) {
            ScreenController.instance.playSound(this.soundBack);
        }

    }

    /**
     * The selected item's action is the screen number to switch to.
     */
    public final void activate() {
        this.playSelectSound();
        ScreenController.instance.setScreen(this.items[this.selected].action);
    }

    public final void back() {
        this.playBackSound();
        ScreenController.instance.setScreen(ScreenController.instance.previousScreen);
    }

    /**
     * Lines not starting with '#' are skipped; a '#' line holds id, title, select sound and back
     * sound. For a matching id, the next line may open an image block with '<i' whose rows run
     * until a line starting with '>i'. Next comes an item block '<b' ... '>b' whose rows give
     * sound, y, x, action, label and mode. Lines are then skipped until one starts with 'end'.
     * Scanning continues to the end of the file, where the stream is closed.
     */
    public final void load() {
        this.stream = null;
        this.stream = this.getClass().getResourceAsStream("/uistatic.txt");
        int marker = 0;
        boolean hasSection = false;
        if (this.stream != null) {
            try {
                while (true) {
                    while (true) {
                        // entries start with '#'; every other line is skipped
                        while ((marker = this.stream.read()) != '#') {
                            if (!this.skipUntil(this.stream, '\n')) {
                                this.stream.close();
                                this.stream = null;
                                return;
                            }
                        }

                        // Entries with a different number are skipped one line at a time; only
                        // their '#' header lines are compared against id.
                        if (Integer.parseInt(this.readToken(this.stream, ',')) == this.id) {
                            this.title = this.readToken(this.stream, ',').trim();
                            this.soundSelect = Integer.parseInt(this.readToken(this.stream, ','));
                            this.soundBack = Integer.parseInt(this.readToken(this.stream, ','));
                            this.skipUntil(this.stream, '\n');
                            String token;
                            if ((token = this.readToken(this.stream, ',').trim()).equals("<i")) {
                                this.skipUntil(this.stream, '\n');
                                int row = -1;
                                hasSection = true;

                                // Each row's first token was already read by the loop test, so six
                                // more tokens complete the seven columns. More than five rows
                                // overrun itemData.
                                for (token = this.readToken(this.stream, ',').trim(); !token.equals(">i"); token = this.readToken(this.stream, ',').trim()) {
                                    ++row;
                                    ++this.visibleCount;
                                    this.itemData[row][0] = Integer.parseInt(token);
                                    this.itemData[row][1] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.itemData[row][2] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.itemData[row][3] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.itemData[row][4] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.itemData[row][5] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.itemData[row][6] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.skipUntil(this.stream, '\n');
                                }
                            }

                            // After a block, the rest of its closing line is skipped and the next
                            // line's first token is read, so '<b' or 'end' must begin the
                            // following line.
                            if (hasSection) {
                                this.skipUntil(this.stream, '\n');
                                token = this.readToken(this.stream, ',').trim();
                                hasSection = false;
                            }

                            if (token.equals("<b")) {
                                hasSection = true;
                                this.skipUntil(this.stream, '\n');
                                token = this.readToken(this.stream, ',').trim();

                                int index = -1;

                                for (; !token.equals(">b"); token = this.readToken(this.stream, ',').trim()) {
                                    ++index;
                                    int itemSound = 0;
                                    int itemY = 0;
                                    int itemX = 0;
                                    int itemAction = 0;
                                    int itemMode = 0;
                                    // count and items grow together; an eleventh item would
                                    // overrun items.
                                    ++this.count;
                                    itemSound = Integer.parseInt(token);
                                    itemY = Integer.parseInt(this.readToken(this.stream, ','));
                                    itemX = Integer.parseInt(this.readToken(this.stream, ','));
                                    itemAction = Integer.parseInt(this.readToken(this.stream, ','));
                                    String label = this.readToken(this.stream, ',').trim();
                                    itemMode = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.items[index] = new MenuItem(this.id, itemSound, itemY, itemX, itemAction, label, itemMode);
                                    this.skipUntil(this.stream, '\n');
                                }
                            }

                            if (hasSection) {
                                this.skipUntil(this.stream, '\n');
                                token = this.readToken(this.stream, ',').trim();
                            }

                            // Any further lines of a matching entry are ignored until one starts
                            // with 'end'.
                            while (!token.equals("end")) {
                                this.skipUntil(this.stream, '\n');
                                token = this.readToken(this.stream, ',').trim();
                            }
                        } else if (!this.skipUntil(this.stream, '\n')) {
                            this.stream.close();
                            this.stream = null;
                            return;
                        }
                    }
                }
            } catch (IOException e) {
                System.out.println("While loading file /uistatic.txt, was error!");
                e.printStackTrace();
                try {
                    this.stream.close();
                } catch (IOException closeError) {
                }
                return;
            }
        }

        System.out.println("Can't load file /uistatic.txt");
    }

    /**
     * Consumes bytes through value; returns false at end of stream.
     */
    final boolean skipUntil(InputStream stream, int value) throws IOException {
        int nextValue;
        do {
            if ((nextValue = stream.read()) == -1) {
                return false;
            }
        } while (nextValue != value);

        return true;
    }

    /**
     * Returns the bytes before delimiter as chars, consuming the delimiter; at end of stream it
     * returns what was gathered.
     */
    final String readToken(InputStream stream, char delimiter) throws IOException {
        this.buffer = "";

        int nextValue;
        while ((nextValue = stream.read()) != -1 && nextValue != delimiter) {
            this.buffer += (char) nextValue;
        }

        return this.buffer;
    }

    /**
     * The title's y is based on itemData[0][6], the height of the first image row. A height of 40
     * places the title at 53 on most screens and at 75 on screens 108 and 6. Screen 109 adds
     * texts[11] in small type ten pixels below the small title. All are centered between x 60 and
     * the screen width, and none takes a float slot.
     */
    final void drawTitle() {
        boolean drawn = false;
        if (ScreenController.instance.screen == 109) {
            FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, FontRenderer.instance.texts[11], this.itemData[0][6] + 19 + 35, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
            FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, this.title, this.itemData[0][6] + 9 + 35, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
            drawn = true;
        }

        if (ScreenController.instance.screen == 108 || ScreenController.instance.screen == 6) {
            FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, this.title, this.itemData[0][6] + 35, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
            drawn = true;
        }

        if (!drawn) {
            FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, this.title, this.itemData[0][6] + 13, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
        }

    }

    public final void draw() {
        int i;
        for (i = 0; i < this.visibleCount; ++i) {
            // When the row uses the whole image (source at 0, 0 and size equal to the image's),
            // drawImage is used; otherwise the given region is cut out.
            if (this.itemData[i][3] == 0 && this.itemData[i][4] == 0 && ScreenController.instance.uiImages[this.itemData[i][0]].getHeight() == this.itemData[i][6] && ScreenController.instance.uiImages[this.itemData[i][0]].getWidth() == this.itemData[i][5]) {
                GameScreen.graphics.drawImage(ScreenController.instance.uiImages[this.itemData[i][0]], this.itemData[i][1], this.itemData[i][2], Graphics.TOP | Graphics.LEFT);
            } else {
                GameScreen.graphics.drawRegion(ScreenController.instance.uiImages[this.itemData[i][0]], this.itemData[i][3], this.itemData[i][4], this.itemData[i][5], this.itemData[i][6], 0, this.itemData[i][1], this.itemData[i][2], Graphics.TOP | Graphics.LEFT);
            }
        }

        // Items that are not ready are neither drawn nor reachable by moveUp and moveDown.
        for (i = 0; i < this.count; ++i) {
            if (this.items[i].ready) {
                this.items[i].draw();
            }
        }

        this.drawTitle();
    }
}
