/*
 * Draws text from a bitmap font image. Glyph rectangles for three sizes are read from a resource
 * file into per-size tables. Each draw call looks up every lowercased character, copies its
 * rectangle to GameScreen.graphics and advances by the glyph's width. Text can be a single line
 * with left, centered or right alignment, optionally inside a frame cut from a caller-supplied
 * image, or it can be word-wrapped inside a framed box. Up to five timed floating messages sit in
 * Sprite slots that updateFloats redraws each frame until their time runs out. The constructor
 * also fills a table of in-game strings and publishes the object through the static instance
 * field, which MenuPanel reads; charHeight is shared state that each drawing method resets from
 * its size argument.
 */
package underworld;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FontRenderer {
    /**
     * Each glyph table has 53 rows of {x, y, width, character code}. The first three locate the
     * glyph in fontImage; the last is the byte read from the font file. Row order is shared by all
     * three sizes, because charIndex searches only glyphsSmall.
     */
    int[][] glyphsSmall;
    int[][] glyphsMedium;
    int[][] glyphsLarge;
    private InputStream stream;
    private String buffer;
    Image fontImage;
    /**
     * Glyph height in pixels for the size being drawn: 7, 10 or 14 for sizes 1, 2 and 3. Every
     * draw call rewrites it.
     */
    int charHeight;
    /**
     * Extra horizontal gap after each glyph, doubled for size 3. It is also the vertical gap
     * between wrapped lines.
     */
    int charSpacing;
    /**
     * Advance for any character charIndex cannot find, and the gap added after each wrapped word.
     */
    int spaceWidth;
    /**
     * Vertical shift applied to wrapped words in drawWrappedText; words it moves out of the box
     * are laid out but not drawn.
     */
    int lineOffset;
    /**
     * Five floating-message slots; slot n is placed n * 20 pixels below the top it was given.
     */
    Sprite[] floats;
    /**
     * Strings from /ingametext.txt, stored at the index given in the file, so file indexes must be
     * below 100.
     */
    String[] texts;
    static FontRenderer instance;

    FontRenderer(String imagePath, String fontPath) {
        buffer = "";
        glyphsSmall = new int[53][4];
        glyphsMedium = new int[53][4];
        glyphsLarge = new int[53][4];
        fontImage = null;
        charHeight = 10;
        charSpacing = 1;
        spaceWidth = 5;
        lineOffset = 0;
        floats = new Sprite[]{new Sprite(), new Sprite(), new Sprite(), new Sprite(), new Sprite()};
        texts = new String[100];
        instance = this;
        try {
            // If the image cannot be read, the IOException is ignored and fontImage stays null.
            if (fontImage == null) fontImage = Image.createImage("/" + imagePath);

        } catch (IOException ex) {
        }
        loadFont(fontPath);
        loadTexts();
    }

    /**
     * Called once per frame. It redraws each live float with duration 0, which draws without
     * registering a new slot, then adds the loop's frameDelta to the float's elapsed time.
     */
    public final void updateFloats() {
        for (int i = 0; i < 5; ++i) {
            if (this.floats[i].showing) {
                if (this.floats[i].elapsed < this.floats[i].duration) {
                    this.showFloatText(this.floats[i].image, this.floats[i].text, this.floats[i].top, this.floats[i].size, this.floats[i].align, this.floats[i].left, this.floats[i].right, this.floats[i].framed, 0, this.floats[i].scaled);
                    this.floats[i].elapsed += GameLoop.instance.frameDelta;
                } else {
                    // When a float expires, every later slot moves up 20 pixels, closing the gap
                    // in the stack that showFloatText builds. Slots that are not showing shift
                    // too, but their top is overwritten when they are reused.
                    this.floats[i].showing = false;

                    for (int next = i + 1; next < 5; ++next) {
                        this.floats[next].top -= 20;
                    }
                }
            }
        }

    }

    /**
     * Draws text now and, when duration is non-zero, also stores it in the first free float slot
     * so updateFloats keeps redrawing it. With all five slots busy the text is drawn this once
     * only. align 0 is left, 1 is centered between left and right, 2 is right-aligned at right.
     */
    final void showFloatText(Image image, String text, int top, int size, int align, int left, int right, boolean framed, int duration, boolean scaled) {
        int y = top;
        if (size == 1) {
            this.charHeight = 7;
        }

        if (size == 2) {
            this.charHeight = 10;
        }

        if (size == 3) {
            this.charHeight = 14;
        }

        if (duration != 0) {
            for (int slot = 0; slot < 5; ++slot) {
                if (!this.floats[slot].showing) {
                    this.floats[slot].showing = true;
                    this.floats[slot].text = text;
                    this.floats[slot].left = left;
                    // Stacks messages 20 pixels apart by slot: top 30 in slot 2 is stored as 70.
                    // The current call still draws at the unshifted top.
                    this.floats[slot].top = top + slot * 20;
                    this.floats[slot].size = size;
                    this.floats[slot].framed = framed;
                    this.floats[slot].duration = duration;
                    this.floats[slot].elapsed = 0.0F;
                    this.floats[slot].image = image;
                    this.floats[slot].align = align;
                    this.floats[slot].right = right;
                    this.floats[slot].scaled = scaled;
                    break;
                }
            }
        }

        // With scaled set, top is a percentage of screen height: top 25 on a 320-pixel screen
        // gives y 80. Only y is scaled here; the wrapped path passes the raw top and scales inside
        // drawWrappedText.
        if (scaled) {
            y = GameScreen.screenHeight * top / 100;
        }

        // Text wider than the screen cannot be centered, so any alignment falls back to left
        // alignment, and then to wrapping below.
        if (GameScreen.screenWidth / 2 - this.measureText(text, size) / 2 < 0) {
            align = 0;
        }

        if (align == 0) {
            // Text over one screen width is wrapped into a framed box ending four line heights
            // below top, spanning left + 4 to screenWidth - 5. Over two widths the box starts at
            // top; otherwise it starts one line lower, leaving three line heights.
            if (this.measureText(text, size) > GameScreen.screenWidth) {
                if (this.measureText(text, size) > GameScreen.screenWidth * 2) {
                    this.drawWrappedText(image, text, left + 4, top, GameScreen.screenWidth - 5, top + this.charHeight * 3 + this.charHeight, size, duration, scaled);
                } else {
                    this.drawWrappedText(image, text, left + 4, top + this.charHeight, GameScreen.screenWidth - 5, top + this.charHeight + this.charHeight * 2 + this.charHeight, size, duration, scaled);
                }
            } else if (ScreenController.instance.screen != 4 && ScreenController.instance.screen != 6) {
                this.drawText(image, text, left, y, size, framed, duration);
            } else {
                this.drawText(image, text, left + 12, y, size, framed, duration);
            }
        }

        if (align == 1) {
            // Example: left 60, right 240 and text 40 wide give x = 150 - 20 = 130.
            this.drawText(image, text, (left + right) / 2 - this.measureText(text, size) / 2, y, size, framed, duration);
        }

        if (align == 2) {
            if (ScreenController.instance.screen != 4 && ScreenController.instance.screen != 6) {
                this.drawText(image, text, right - this.measureText(text, size), y, size, framed, duration);
            } else {
                this.drawText(image, text, right - this.measureText(text, size) - 12, y, size, framed, duration);
            }
        }

    }

    /**
     * Draws text on one line starting at (x, y) and returns the total advance, the same value
     * measureText gives for the same text and size. duration is not read. Characters without a
     * glyph are not drawn but still advance by spaceWidth.
     */
    public final int drawText(Image image, String text, int x, int y, int size, boolean framed, int duration) {
        if (size == 1) {
            this.charHeight = 7;
        }

        if (size == 2) {
            this.charHeight = 10;
        }

        if (size == 3) {
            this.charHeight = 14;
        }

        String lowerText = text.toLowerCase();
        int length = lowerText.length();
        int startX = x;
        int startY = y;
        int totalWidth = 0;
        // The frame is cut from image in two halves, each textWidth / 2 + 3 wide. The left half
        // comes from the image's left edge and is drawn at x - 3; the right half comes from its
        // right edge and is drawn at x + textWidth / 2. Rows are a 5-pixel top strip at y - 5, a
        // charHeight-tall band from image row 5, and the image's last 5 rows below the text. Text
        // 40 wide at x 100 is framed from 97 to 143.
        if (framed) {
            int textWidth = this.measureText(lowerText, size);
            GameScreen.graphics.drawRegion(image, 0, 0, textWidth / 2 + 3, 5, 0, x - 3, y - 5, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(image, image.getWidth() - textWidth / 2 - 3, 0, textWidth / 2 + 3, 5, 0, textWidth / 2 + x, y - 5, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(image, 0, 5, textWidth / 2 + 3, this.charHeight, 0, x - 3, y, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(image, image.getWidth() - textWidth / 2 - 3, 5, textWidth / 2 + 3, this.charHeight, 0, textWidth / 2 + x, y, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(image, 0, image.getHeight() - 5, textWidth / 2 + 3, 5, 0, x - 3, y + this.charHeight, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(image, image.getWidth() - textWidth / 2 - 3, image.getHeight() - 5, textWidth / 2 + 3, 5, 0, textWidth / 2 + x, y + this.charHeight, Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < length; ++i) {
            int glyph;
            if ((glyph = this.charIndex(lowerText.charAt(i))) >= 0) {
                if (size == 1) {
                    // Size-1 glyphs 38 and 16 are copied 8 rows tall instead of 7; charHeight goes
                    // back to 7 after each small glyph.
                    if (glyph == 38 || glyph == 16) {
                        this.charHeight = 8;
                    }

                    GameScreen.graphics.drawRegion(this.fontImage, this.glyphsSmall[glyph][0], this.glyphsSmall[glyph][1], this.glyphsSmall[glyph][2], this.charHeight, 0, startX + totalWidth, startY, Graphics.TOP | Graphics.LEFT);
                    this.charHeight = 7;
                }

                if (size == 2) {
                    GameScreen.graphics.drawRegion(this.fontImage, this.glyphsMedium[glyph][0], this.glyphsMedium[glyph][1], this.glyphsMedium[glyph][2], this.charHeight, 0, startX + totalWidth, startY, Graphics.TOP | Graphics.LEFT);
                }

                if (size == 3) {
                    GameScreen.graphics.drawRegion(this.fontImage, this.glyphsLarge[glyph][0], this.glyphsLarge[glyph][1], this.glyphsLarge[glyph][2], this.charHeight, 0, startX + totalWidth, startY, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (glyph >= 0) {
                if (size == 1) {
                    totalWidth += this.glyphsSmall[glyph][2] + this.charSpacing;
                }

                if (size == 2) {
                    totalWidth += this.glyphsMedium[glyph][2] + this.charSpacing;
                }

                if (size == 3) {
                    // Size 3 adds twice charSpacing after each glyph.
                    totalWidth += this.glyphsLarge[glyph][2] + this.charSpacing * 2;
                }
            } else {
                totalWidth += this.spaceWidth;
            }
        }

        return totalWidth;
    }

    /**
     * Linear search over the 53 character codes. It returns the row index used in all three
     * tables, or -1 when the character has no glyph.
     */
    final int charIndex(char character) {
        for (int i = 0; i < 53; ++i) {
            if (this.glyphsSmall[i][3] == character) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Width in pixels without drawing, using the same advances as drawText. Example at size 2 with
     * charSpacing 1, two glyphs 5 and 6 wide and one unknown character between them: 6 + 5 + 7 =
     * 18.
     */
    public final int measureText(String text, int size) {
        String lowerText = text.toLowerCase();
        int length = lowerText.length();
        int totalWidth = 0;

        for (int character = 0; character < length; ++character) {
            int glyph;
            if ((glyph = this.charIndex(lowerText.charAt(character))) >= 0) {
                if (size == 1) {
                    totalWidth += this.glyphsSmall[glyph][2] + this.charSpacing;
                }

                if (size == 2) {
                    totalWidth += this.glyphsMedium[glyph][2] + this.charSpacing;
                }

                if (size == 3) {
                    totalWidth += this.glyphsLarge[glyph][2] + this.charSpacing * 2;
                }
            } else {
                totalWidth += this.spaceWidth;
            }
        }

        return totalWidth;
    }

    /**
     * Draws a framed box and word-wraps text inside it. The four bounds are pixels, or percentages
     * of screen width and height when scaled is set; duration is not read. Words are measured as
     * whole units, so a word wider than the box starts a new line and is drawn unbroken.
     */
    public final void drawWrappedText(Image image, String text, int left, int top, int right, int bottom, int size, int duration, boolean scaled) {
        int rectLeft = 0;
        int rectTop = 0;
        int rectRight = 0;
        int rectBottom = 0;
        if (size == 1) {
            this.charHeight = 7;
        }

        if (size == 2) {
            this.charHeight = 10;
        }

        if (size == 3) {
            this.charHeight = 14;
        }

        if (scaled) {
            rectLeft = GameScreen.screenWidth * left / 100;
            rectTop = GameScreen.screenHeight * top / 100;
            rectRight = GameScreen.screenWidth * right / 100;
            rectBottom = GameScreen.screenHeight * bottom / 100;
        } else {
            rectLeft = left;
            rectTop = top;
            rectRight = right;
            rectBottom = bottom;
        }

        String lowerText = text.toLowerCase();
        String word = "";
        int length = lowerText.length();
        int wordY = rectTop;

        int xOffset = 0;
        int space = 0;
        boolean newLine = false;
        // The frame is sized to the box, not the text: each half is (right - left) / 2 + 3 wide,
        // and the top strip sits 5 pixels above rectTop.
        GameScreen.graphics.drawRegion(image, 0, 0, (rectRight - rectLeft) / 2 + 3, 5, 0, rectLeft - 3, rectTop - 5, Graphics.TOP | Graphics.LEFT);
        GameScreen.graphics.drawRegion(image, image.getWidth() - (rectRight - rectLeft) / 2 - 3, 0, (rectRight - rectLeft) / 2 + 3, 5, 0, (rectRight - rectLeft) / 2 + rectLeft, rectTop - 5, Graphics.TOP | Graphics.LEFT);

        int lineY;
        // One middle band per text line, charHeight + charSpacing tall, is drawn while a whole
        // line still fits above rectBottom; the bottom strip goes where the bands stop. Example:
        // size 2, top 100, bottom 140 gives bands at 100, 111 and 122, and the bottom strip at
        // 133.
        for (lineY = rectTop; lineY < rectBottom - this.charHeight - this.charSpacing; lineY += this.charHeight + this.charSpacing) {
            GameScreen.graphics.drawRegion(image, 0, 5, (rectRight - rectLeft) / 2 + 3, this.charHeight + this.charSpacing, 0, rectLeft - 3, lineY, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(image, image.getWidth() - (rectRight - rectLeft) / 2 - 3, 5, (rectRight - rectLeft) / 2 + 3, this.charHeight + this.charSpacing, 0, (rectRight - rectLeft) / 2 + rectLeft, lineY, Graphics.TOP | Graphics.LEFT);
        }

        GameScreen.graphics.drawRegion(image, 0, image.getHeight() - 5, (rectRight - rectLeft) / 2 + 3, 5, 0, rectLeft - 3, lineY, Graphics.TOP | Graphics.LEFT);
        GameScreen.graphics.drawRegion(image, image.getWidth() - (rectRight - rectLeft) / 2 - 3, image.getHeight() - 5, (rectRight - rectLeft) / 2 + 3, 5, 0, (rectRight - rectLeft) / 2 + rectLeft, lineY, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < length; ++i) {
            int glyph = this.charIndex(lowerText.charAt(i));
            // glyph 36 followed by glyph 13 marks a forced line break
            if (glyph == 36 && i + 1 < length && this.charIndex(lowerText.charAt(i + 1)) == 13) {
                newLine = true;
                ++i;
            }

            // Glyph characters build the current word; a non-glyph character, the last character
            // or a forced break ends it. The ending character is dropped, except at the end of the
            // text, where it is appended whatever it is.
            if (glyph >= 0 && i != length - 1 && !newLine) {
                word = word + lowerText.charAt(i);
            } else {
                if (i == length - 1) {
                    word = word + lowerText.charAt(i);
                }

                space = this.measureText(word, size);
                // Wraps before a word that would cross rectRight. Example: rectLeft 4, xOffset 200
                // and a word 40 wide give 244, which exceeds rectRight 235, so the word starts a
                // new line at xOffset 0.
                if (rectLeft + xOffset + space > rectRight) {
                    wordY += this.charHeight + this.charSpacing;
                    xOffset = 0;
                }

                // Only words whose line bottom, after lineOffset, lies strictly between rectTop
                // and rectBottom are drawn. The others still advance xOffset by their measured
                // width, so the layout stays the same.
                if (wordY + this.charHeight + this.charSpacing + this.lineOffset < rectBottom && wordY + this.charHeight + this.charSpacing + this.lineOffset > rectTop) {
                    xOffset += this.drawText(image, word, rectLeft + xOffset, wordY + this.lineOffset, size, false, 0) + this.spaceWidth;
                } else {
                    xOffset += space + this.spaceWidth;
                }

                word = "";
            }

            // A forced break ends the line only after the pending word has been placed.
            if (newLine) {
                wordY += this.charHeight + this.charSpacing;
                xOffset = 0;
                newLine = false;
            }
        }

    }

    /**
     * Reads three blocks of 53 records: small, then medium, then large. Each record is a line
     * whose first byte is the character, followed by a line holding x, y and width separated by
     * commas; anything after the third comma up to the newline is skipped. A missing resource
     * leaves the tables untouched and prints a message. The stream is closed in finally.
     */
    public final void loadFont(String fileName) {
        this.stream = null;
        this.stream = this.getClass().getResourceAsStream("/" + fileName);
        if (this.stream != null) {
            try {
                int i;
                for (i = 0; i < 53; ++i) {
                    // Reads a single byte, so each character must be one byte in the file.
                    this.glyphsSmall[i][3] = this.stream.read();
                    this.skipUntil(this.stream, '\n');
                    this.glyphsSmall[i][0] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.glyphsSmall[i][1] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.glyphsSmall[i][2] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.skipUntil(this.stream, '\n');
                }

                for (i = 0; i < 53; ++i) {
                    this.glyphsMedium[i][3] = this.stream.read();
                    this.skipUntil(this.stream, '\n');
                    this.glyphsMedium[i][0] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.glyphsMedium[i][1] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.glyphsMedium[i][2] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.skipUntil(this.stream, '\n');
                }

                for (i = 0; i < 53; ++i) {
                    this.glyphsLarge[i][3] = this.stream.read();
                    this.skipUntil(this.stream, '\n');
                    this.glyphsLarge[i][0] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.glyphsLarge[i][1] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.glyphsLarge[i][2] = Integer.parseInt(this.readToken(this.stream, ','));
                    this.skipUntil(this.stream, '\n');
                }

                return;
            } catch (IOException e) {
                System.out.println("While loading file /font.txt, was error!");
                e.printStackTrace();
                return;
            } finally {
                try {
                    this.stream.close();
                } catch (IOException e) {
                }
            }
        }

        System.out.println("Can't load file /font.txt");
    }

    /**
     * Reads 88 lines of the form index,text. Each text is trimmed and then loses its last
     * character. Any exception, including a bad number, an index past 99 or a missing file, stops
     * loading; entries read so far are kept.
     */
    final void loadTexts() {
        this.stream = this.getClass().getResourceAsStream("/ingametext.txt");
        int i = 0;

        try {
            for (i = 0; i < 88; ++i) {
                int index = Integer.parseInt(this.readToken(this.stream, ','));
                this.texts[index] = this.readToken(this.stream, '\n').trim();
                this.texts[index] = this.texts[index].substring(0, this.texts[index].length() - 1);
            }
            this.stream.close();
        } catch (Exception e) {
            System.out.println("While loading file, text.bin was error!");
            this.stream = null;
        }

        this.stream = null;
    }

    /**
     * Consumes bytes up to and including target; returns false if the stream ends first.
     */
    final boolean skipUntil(InputStream stream, int target) throws IOException {
        int character;
        do {
            if ((character = stream.read()) == -1) {
                return false;
            }
        } while (character != target);

        return true;
    }

    /**
     * Returns the bytes read before delimiter, each cast straight to a char; the delimiter is
     * consumed and not included. At end of stream it returns whatever was gathered, which may be
     * empty.
     */
    final String readToken(InputStream stream, char delimiter) throws IOException {
        this.buffer = "";

        int character;
        while ((character = stream.read()) != -1 && character != delimiter) {
            this.buffer += (char) character;
        }

        return this.buffer;
    }
}
