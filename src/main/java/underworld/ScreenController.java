/*
 * Runs the game's menu, loading, settings, name-entry, results and high-score screens from one
 * draw() call per frame, which switches on the current screen id. Each screen case does its
 * one-time setup on the first frame after setScreen raises screenChanged, creates its MenuPanel
 * lazily, and then turns key flags from GameScreen into menu moves. Each key press acts once
 * because handling a key sets its Consumed flag while the Held flag stays up. The class also keeps
 * the volume that playSound uses, the player name built by multi-tap entry on screen 4, and the
 * five-entry high-score table. At construction it loads UI images listed in a comma-separated
 * resource file.
 */
package underworld;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

final class ScreenController {
    FontRenderer font;
    /**
     * Id of the screen that draw renders; the switch handles 1, 2, 4, 5, 6, 100–103 and 105–109.
     * It starts at 0 until the constructor calls setScreen(108). Any other id matches only the
     * default case, so draw shows just the footer text.
     */
    int screen;
    /**
     * Set by setScreen to the id that was current before the last real change. Screen 109 uses it
     * both to choose what confirming does and as the screen to return to.
     */
    int previousScreen;
    /**
     * Raised by setScreen and cleared by the screen case that sees it, so each case's setup block
     * runs once per entry and not on every frame.
     */
    boolean screenChanged;
    /**
     * Points at the most recently constructed controller. Some cases read uiImages and
     * backgroundImage through it instead of through this.
     */
    static ScreenController instance;
    Image[] uiImages;
    int uiImageCount;
    /**
     * Sound level passed to Manager.playTone. The menus here only set it to 0, 33, 66 or 99, and
     * each of those four values has its own label on the settings screen; 0 mutes playSound.
     */
    int volume;
    String playerName;
    /**
     * True while a game is paused behind the settings screen. It changes what the left soft key
     * and OK do there, and screens 101 and 109 clear it when play resumes or the level is dropped.
     */
    boolean gamePaused;
    private InputStream resourceStream;
    private String tokenBuffer;
    /**
     * Cursor-blink clock for the name screen only; it grows by the frame delta and restarts after
     * passing 1000. It is separate from GameLogic's elapsedTime.
     */
    float elapsedTime;
    int loadingDots;
    boolean retryFlag;
    /**
     * Bonus parts worked out once when the result screen 106 is entered, kept so that every later
     * frame can show the same numbers.
     */
    int timeBonus;
    int distanceBonus;
    /**
     * Horizontal inset of the settings arrows. blinkOffset switches between this value and one
     * less every half of blinkTimer's 1000 cycle, which moves the arrows one pixel back and forth.
     */
    int blinkBase;
    int blinkOffset;
    int blinkTimer;
    MenuPanel mainMenu;
    MenuPanel nameMenu;
    MenuPanel statusMenu;
    MenuPanel optionsMenu;
    MenuPanel settingsMenu;
    MenuPanel helpMenu;
    MenuPanel infoMenu;
    MenuPanel confirmMenu;
    MenuPanel resultMenu;
    MenuPanel scoreMenu;
    MenuPanel startMenu;
    MenuPanel exitMenu;
    Image backgroundImage;
    Image arrowImage;
    // Letters cycled through by the numeric keys 2 to 9
    final char[][] alphabet = {
        {'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'}, 
        {'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'}, 
        {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}
    };
    private boolean uppercase;
    /**
     * Multi-tap state. pendingLetter is the alphabet row picked by this frame's key, or -1.
     * lastLetter is the row of the previous press that may still be cycled, or -1. letterIndex is
     * the position within that row.
     */
    private int pendingLetter;
    private int lastLetter;
    private int letterIndex;
    /**
     * Time since the last letter key press, grown by frameDelta each frame. A repeat of the same
     * key under 700 counts as another tap on the same letter.
     */
    private long letterTimer;
    /**
     * displayName carries the name being typed from frame to frame. nameBuffer is the working copy
     * for one frame. Only the right soft key copies the result into playerName.
     */
    String displayName;
    String nameBuffer;
    int bonusScore;
    /**
     * Five scores sorted from highest to lowest, with the name of each at the same index in
     * highScoreNames. Slot 4 is dropped when a new score is inserted.
     */
    int[] highScores;
    String[] highScoreNames;

    /**
     * Sets defaults, registers the singleton, queues the start screen 108, then loads images and
     * the font. The name and text lookups at the end need the FontRenderer built just before them.
     */
    ScreenController() {
        this.font = null;
        this.uiImages = new Image[10];
        this.uiImageCount = 0;
        this.volume = 0;
        this.playerName = "player";
        this.gamePaused = false;
        this.tokenBuffer = "";
        this.elapsedTime = 0.0f;
        this.loadingDots = 0;
        this.retryFlag = false;
        this.timeBonus = 0;
        this.distanceBonus = 0;
        this.blinkBase = 23;
        this.blinkOffset = 0;
        this.blinkTimer = 0;
        this.mainMenu = null;
        this.nameMenu = null;
        this.statusMenu = null;
        this.optionsMenu = null;
        this.settingsMenu = null;
        this.helpMenu = null;
        this.infoMenu = null;
        this.confirmMenu = null;
        this.resultMenu = null;
        this.scoreMenu = null;
        this.startMenu = null;
        this.exitMenu = null;
        this.backgroundImage = null;
        this.arrowImage = null;
        this.uppercase = false;
        this.pendingLetter = -1;
        this.lastLetter = -1;
        this.letterTimer = 0L;
        this.displayName = "Player";
        this.nameBuffer = "";
        this.bonusScore = 0;
        // Default high-score table. The names given here are replaced by font texts 19 to 23 at
        // the end of the constructor.
        this.highScores = new int[]{30, 25, 20, 15, 10};
        this.highScoreNames = new String[]{"zorbek", "lumin", "kestra", "dovran", "fenlo"};

        // instance is assigned before anything else runs, so code reached from here can already
        // use ScreenController.instance. setScreen(108) moves screen from 0 to 108, which sets
        // previousScreen to 0 and raises screenChanged for the first draw.
        instance = this;
        this.setScreen(108);
        this.loadUiImages();

        // A missing or unreadable image only throws IOException, which is ignored here, so either
        // image may stay null; later drawing passes these fields on as they are.
        try {
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/invbck.png");
            }

            if (this.arrowImage == null) {
                this.arrowImage = Image.createImage("/arrow.png");
            }
        } catch (IOException e) {
        }

        // The default player name and the five high-score names come from
        // FontRenderer.instance.texts, read right after the renderer is built.
        this.font = new FontRenderer("fonts.png", "font.txt");
        this.highScoreNames[0] = FontRenderer.instance.texts[19];
        this.highScoreNames[1] = FontRenderer.instance.texts[20];
        this.highScoreNames[2] = FontRenderer.instance.texts[21];
        this.highScoreNames[3] = FontRenderer.instance.texts[22];
        this.highScoreNames[4] = FontRenderer.instance.texts[23];
        this.displayName = FontRenderer.instance.texts[18];
        this.playerName = FontRenderer.instance.texts[18];
    }

    /**
     * Draws one frame of the current screen and handles its input. Navigation happens through
     * setScreen or through MenuPanel actions such as activate and back, and the new screen's setup
     * runs on the next call.
     */
    final void draw() {
        // The footer text 24 is drawn near the bottom of every screen except name entry, before
        // the screen's own content.
        if (this.screen != 4) {
            FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[24], GameScreen.screenHeight - 10, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
        }

        switch(this.screen) {
            case 1:
                // Clearing the held and consumed flags on entry drops any press left over from the
                // previous screen, so the OK press that led here does not also pick a main-menu
                // item.
                if (this.screenChanged) {
                    this.screenChanged = false;
                    GameScreen.downHeld = false;
                    GameScreen.downConsumed = false;
                    GameScreen.upHeld = false;
                    GameScreen.upConsumed = false;
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    MusicManager.instance.animator.play(3, SceneRenderer.instance.menuModel);
                    GameLogic.instance.loadLevel();
                    if (this.mainMenu != null) {
                        this.mainMenu.select(0);
                        // With no saved progress the first item is disabled and the cursor is
                        // moved off it. This check repeats in the creation block below because on
                        // the first visit the panel is still null when the entry block runs.
                        if (GameLogic.instance.progress <= 0) {
                            this.mainMenu.items[0].ready = false;
                            this.mainMenu.moveDown();
                        } else {
                            this.mainMenu.items[0].ready = true;
                        }
                    }
                }

                if (this.mainMenu == null) {
                    this.mainMenu = new MenuPanel(1);
                    if (GameLogic.instance.progress <= 0) {
                        this.mainMenu.items[0].ready = false;
                        this.mainMenu.moveDown();
                    }
                }

                this.mainMenu.draw();
                if (GameScreen.downHeld && !GameScreen.downConsumed) {
                    this.mainMenu.moveDown();
                    GameScreen.downConsumed = true;
                }

                if (GameScreen.upHeld && !GameScreen.upConsumed) {
                    this.mainMenu.moveUp();
                    GameScreen.upConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    if (this.mainMenu.selected == 0) {
                        this.mainMenu.activate();
                    } else if (this.mainMenu.selected == 1) {
                        GameLogic.instance.progress = 1;
                        GameLogic.instance.elapsedTime = 0.0F;
                        GameLogic.instance.savedScore = 0;
                        GameLogic.instance.saveLevel();
                        GameLogic.instance.saveScores();
                        this.mainMenu.activate();
                    } else {
                        this.mainMenu.activate();
                    }

                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 2:
                if (this.screenChanged) {
                    this.screenChanged = false;
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                }

                // Screen 2 ends the program by stopping the main loop flag and destroying the
                // MIDlet.
                GameMIDlet.running = false;
                GameMIDlet.instance.destroyApp(false);
                break;
            case 4:
                if (this.screenChanged) {
                    this.screenChanged = false;
                    GameScreen.softKeyLeftHeld = false;
                    GameScreen.softKeyLeftConsumed = false;
                    GameScreen.softKeyRightHeld = false;
                    GameScreen.softKeyRightConsumed = false;
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    MusicManager.instance.animator.play(2, SceneRenderer.instance.menuModel);
                    // Entering the name screen starts editing from the current playerName and
                    // restarts the cursor blink.
                    this.displayName = this.playerName;
                    this.elapsedTime = 0.0F;
                }

                // The cursor blinks with a period of about 1000: a trailing "-" is drawn while the
                // clock is at 500 or below and hidden above it.
                this.elapsedTime += GameLoop.instance.frameDelta;
                if (this.elapsedTime > 1000.0F) {
                    this.elapsedTime = 0.0F;
                }

                if (this.nameMenu == null) {
                    this.nameMenu = new MenuPanel(4);
                }

                this.nameMenu.draw();
                FontRenderer.instance.drawWrappedText(instance.backgroundImage, "", 5, 45, GameScreen.screenWidth - 3 - 2, GameScreen.screenHeight - 3, 1, 0, false);
                // The working buffer is reloaded from displayName each frame, and displayName is
                // written back from it below, so the edit survives between frames.
                this.nameBuffer = this.displayName;
                this.letterTimer += GameLoop.instance.frameDelta;
                // Only the first matching key in this chain is handled in a frame. Keys 2 to 9
                // select alphabet rows 0 to 7, and the letter itself is applied after the chain.
                if (GameScreen.key2Held && !GameScreen.key2Consumed) {
                    this.pendingLetter = 0;
                    GameScreen.key2Consumed = true;
                    GameScreen.upConsumed = true;
                } else if (GameScreen.key3Held && !GameScreen.key3Consumed) {
                    this.pendingLetter = 1;
                    GameScreen.key3Consumed = true;
                } else if (GameScreen.key4Held && !GameScreen.key4Consumed) {
                    this.pendingLetter = 2;
                    GameScreen.key4Consumed = true;
                } else if (GameScreen.key5Held && !GameScreen.key5Consumed) {
                    this.pendingLetter = 3;
                    GameScreen.key5Consumed = true;
                } else if (GameScreen.key6Held && !GameScreen.key6Consumed) {
                    this.pendingLetter = 4;
                    GameScreen.key6Consumed = true;
                } else if (GameScreen.key7Held && !GameScreen.key7Consumed) {
                    this.pendingLetter = 5;
                    GameScreen.key7Consumed = true;
                } else if (GameScreen.key8Held && !GameScreen.key8Consumed) {
                    this.pendingLetter = 6;
                    GameScreen.key8Consumed = true;
                    GameScreen.downConsumed = true;
                } else if (GameScreen.key9Held && !GameScreen.key9Consumed) {
                    this.pendingLetter = 7;
                    GameScreen.key9Consumed = true;
                } else if (GameScreen.keyHashHeld && !GameScreen.keyHashConsumed) {
                    // # switches between upper and lower case. Clearing lastLetter makes the next
                    // key press add a new character instead of cycling the last one.
                    this.lastLetter = -1;
                    this.uppercase = !this.uppercase;
                    GameScreen.keyHashConsumed = true;
                } else if (GameScreen.keyClearHeld && !GameScreen.keyClearConsumed) {
                    // Clear removes the last character. Clearing lastLetter stops the next press
                    // of the same key from overwriting the character now at the end.
                    this.lastLetter = -1;
                    if (this.nameBuffer.length() > 0) {
                        this.nameBuffer = this.nameBuffer.substring(0, this.nameBuffer.length() - 1);
                    }

                    GameScreen.keyClearConsumed = true;
                } else if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    // Going back leaves playerName as it was, so an unconfirmed edit is not kept
                    // as the name.
                    this.nameMenu.back();
                    GameScreen.softKeyLeftConsumed = true;
                } else if (GameScreen.softKeyRightHeld && !GameScreen.softKeyRightConsumed) {
                    // An empty name falls back to the default text 18, so playerName is never set
                    // to an empty string here.
                    if (this.nameBuffer.length() == 0) {
                        this.displayName = FontRenderer.instance.texts[18];
                    } else {
                        this.displayName = this.nameBuffer;
                    }

                    this.playerName = this.displayName;
                    this.nameMenu.activate();
                    GameScreen.softKeyRightConsumed = true;
                }

                // Pressing the same key again within 700 ms cycles the last letter, otherwise a new letter is appended
                if (this.pendingLetter >= 0) {
                    // Same key as last time. Within 700 it replaces the last character with the
                    // next letter of the row. Later than that, it starts over at the row's first
                    // letter and appends it.
                    if (this.lastLetter == this.pendingLetter) {
                        if (this.letterTimer < 700L) {
                            this.letterTimer = 0L;
                            ++this.letterIndex;
                            if (this.letterIndex >= this.alphabet[this.pendingLetter].length) {
                                this.letterIndex = 0;
                            }

                            // Example: key 2 pressed three times quickly gives "a", then "b", then
                            // "c", and a fourth press wraps to "a". Lower case is made by adding
                            // 32 to the upper-case char code (A is 65, a is 97).
                            if (this.nameBuffer.length() <= 8) {
                                this.nameBuffer = this.nameBuffer.substring(0, this.nameBuffer.length() - 1) + (this.uppercase ? this.alphabet[this.pendingLetter][this.letterIndex] : (char)(this.alphabet[this.pendingLetter][this.letterIndex] + 32));
                            }
                        } else {
                            // Too slow for a repeat: the same letter row is appended again as a
                            // new character at index 0. lastLetter keeps its value, so a quick
                            // press after this still cycles.
                            this.letterTimer = 0L;
                            this.letterIndex = 0;
                            if (this.nameBuffer.length() < 8) {
                                this.nameBuffer = this.nameBuffer + (this.uppercase ? this.alphabet[this.pendingLetter][this.letterIndex] : (char)(this.alphabet[this.pendingLetter][this.letterIndex] + 32));
                            }
                        }
                    } else {
                        this.letterTimer = 0L;
                        this.letterIndex = 0;
                        // a letter that is not appended leaves nothing to cycle
                        this.lastLetter = this.nameBuffer.length() < 8 ? this.pendingLetter : -1;
                        if (this.nameBuffer.length() < 8) {
                            this.nameBuffer = this.nameBuffer + (this.uppercase ? this.alphabet[this.pendingLetter][this.letterIndex] : (char)(this.alphabet[this.pendingLetter][this.letterIndex] + 32));
                        }
                    }

                    this.pendingLetter = -1;
                }

                // The name is drawn at text size 2 between x 15 and screenWidth - 15, so the
                // blinking "-" acts as a cursor after the last letter.
                this.displayName = this.nameBuffer;
                if (this.elapsedTime > 500.0F) {
                    FontRenderer.instance.drawWrappedText(this.backgroundImage, this.displayName, 15, 80, GameScreen.screenWidth - 15, 95, 2, 0, false);
                } else {
                    FontRenderer.instance.drawWrappedText(this.backgroundImage, this.displayName + "-", 15, 80, GameScreen.screenWidth - 15, 95, 2, 0, false);
                }

                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[40], 50, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[41], GameScreen.screenHeight - 24, 2, 0, 0, GameScreen.screenWidth, true, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, "  " + FontRenderer.instance.texts[42] + "  ", GameScreen.screenHeight - 24, 2, 2, 0, GameScreen.screenWidth, true, 0, false);
                break;
            case 5:
                if (this.screenChanged) {
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    this.screenChanged = false;
                    // The loaded level's resources are released only if MusicManager's previous
                    // state was 2, before GameLogic reloads the level data.
                    if (MusicManager.instance.previousState == 2) {
                        SceneRenderer.instance.unloadLevel();
                    }

                    GameLogic.instance.loadLevel();
                    if (this.statusMenu != null) {
                        this.statusMenu.select(0);
                    }
                }

                if (this.statusMenu == null) {
                    this.statusMenu = new MenuPanel(5);
                }

                this.statusMenu.draw();
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[35] + " " + Integer.toString(GameLogic.instance.progress), 90, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
                if (GameScreen.upHeld && !GameScreen.upConsumed) {
                    this.statusMenu.moveUp();
                    GameScreen.upConsumed = true;
                }

                if (GameScreen.downHeld && !GameScreen.downConsumed) {
                    this.statusMenu.moveDown();
                    GameScreen.downConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    if (this.statusMenu.selected == 0) {
                        // The first status item goes to the loading screen 100 for the level shown
                        // as text 35 plus progress; other items act through their MenuPanel.
                        this.setScreen(100);
                    } else {
                        this.statusMenu.activate();
                    }

                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 6:
                if (this.screenChanged) {
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    this.screenChanged = false;
                    if (this.optionsMenu != null) {
                        this.optionsMenu.select(1);
                    }
                }

                // Screen 6 starts with its second item selected, both when the panel is first
                // built and on each later entry.
                if (this.optionsMenu == null) {
                    this.optionsMenu = new MenuPanel(6);
                    this.optionsMenu.select(1);
                }

                this.optionsMenu.draw();
                if (GameScreen.upHeld && !GameScreen.upConsumed) {
                    this.optionsMenu.moveUp();
                    GameScreen.upConsumed = true;
                }

                if (GameScreen.downHeld && !GameScreen.downConsumed) {
                    this.optionsMenu.moveDown();
                    GameScreen.downConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    this.optionsMenu.activate();
                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 100:
                // The loading screen clears to black, draws UI image 0 at x 22, and shows the
                // level number with a description of that level.
                GameScreen.graphics.setColor(0, 0, 0);
                GameScreen.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                if (this.screenChanged) {
                    this.screenChanged = false;
                    this.loadingDots = 0;
                }

                GameScreen.graphics.drawImage(instance.uiImages[0], 22, 0, Graphics.TOP | Graphics.LEFT);
                String description = "";
                // progress 1 to 10 picks description text 25 to 34 (text index = progress + 24).
                // Any other progress leaves the description empty.
                if (GameLogic.instance.progress == 1) {
                    description = FontRenderer.instance.texts[25];
                }

                if (GameLogic.instance.progress == 2) {
                    description = FontRenderer.instance.texts[26];
                }

                if (GameLogic.instance.progress == 3) {
                    description = FontRenderer.instance.texts[27];
                }

                if (GameLogic.instance.progress == 4) {
                    description = FontRenderer.instance.texts[28];
                }

                if (GameLogic.instance.progress == 5) {
                    description = FontRenderer.instance.texts[29];
                }

                if (GameLogic.instance.progress == 6) {
                    description = FontRenderer.instance.texts[30];
                }

                if (GameLogic.instance.progress == 7) {
                    description = FontRenderer.instance.texts[31];
                }

                if (GameLogic.instance.progress == 8) {
                    description = FontRenderer.instance.texts[32];
                }

                if (GameLogic.instance.progress == 9) {
                    description = FontRenderer.instance.texts[33];
                }

                if (GameLogic.instance.progress == 10) {
                    description = FontRenderer.instance.texts[34];
                }

                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[16] + " " + Integer.toString(GameLogic.instance.progress), 37, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.drawWrappedText(instance.backgroundImage, description, 5, 55, GameScreen.screenWidth - 5, GameScreen.screenHeight - 25, 1, 0, false);
                SceneRenderer.instance.drawLoadingDots();
                // Setting MusicManager to state 2 on every frame of this screen hands control to
                // the level, and screens 5 and 101 check for that state elsewhere.
                MusicManager.instance.setState(2);
                break;
            case 101:
                if (this.screenChanged) {
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    this.screenChanged = false;
                    if (this.confirmMenu != null) {
                        this.confirmMenu.select(0);
                    }
                }

                if (this.confirmMenu == null) {
                    this.confirmMenu = new MenuPanel(101);
                }

                this.confirmMenu.draw();
                if (GameScreen.upHeld && !GameScreen.upConsumed) {
                    this.confirmMenu.moveUp();
                    GameScreen.upConsumed = true;
                }

                if (GameScreen.downHeld && !GameScreen.downConsumed) {
                    this.confirmMenu.moveDown();
                    GameScreen.downConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    // Item 1 restarts the current level: the scene is unloaded, gridLevel is set
                    // to progress, and the loading screen runs again.
                    if (this.confirmMenu.selected == 1) {
                        this.gamePaused = false;
                        SceneRenderer.instance.unloadLevel();
                        GameLogic.instance.gridLevel = GameLogic.instance.progress;
                        this.setScreen(100);
                    }

                    // Item 0 resumes play. It restores music state 2 and resets the camera
                    // projection to the current screen aspect (width / height) with near 0.1 and
                    // far 100. Both branches still call activate afterwards.
                    if (this.confirmMenu.selected == 0) {
                        this.gamePaused = false;
                        MusicManager.instance.setState(2);
                        SceneRenderer.instance.camera.setPerspective(SceneRenderer.instance.cameraFov, (float)GameScreen.screenWidth / (float)GameScreen.screenHeight, 0.1F, 100.0F);
                    }

                    this.confirmMenu.activate();
                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 102:
                if (this.screenChanged) {
                    this.screenChanged = false;
                    GameScreen.rightHeld = false;
                    GameScreen.rightConsumed = false;
                    GameScreen.leftHeld = false;
                    GameScreen.leftConsumed = false;
                    GameScreen.softKeyRightHeld = false;
                    GameScreen.softKeyRightConsumed = false;
                    GameScreen.upHeld = false;
                    GameScreen.upConsumed = false;
                    GameScreen.downConsumed = false;
                    GameScreen.downHeld = false;
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    MusicManager.instance.animator.play(2, SceneRenderer.instance.menuModel);
                    if (this.settingsMenu != null) {
                        this.settingsMenu.select(0);
                    }
                }

                if (this.settingsMenu == null) {
                    this.settingsMenu = new MenuPanel(102);
                }

                this.settingsMenu.draw();
                // blinkTimer counts up to just over 1000 and restarts. In its second half
                // blinkOffset is one less, so the left arrow moves one pixel left and the right
                // one one pixel right.
                this.blinkTimer = (int)(this.blinkTimer + GameLoop.instance.frameDelta);
                if (this.blinkTimer > 1000) {
                    this.blinkTimer = 0;
                }

                if (this.blinkTimer > 500) {
                    this.blinkOffset = this.blinkBase - 1;
                } else {
                    this.blinkOffset = this.blinkBase;
                }

                // Leaving settings queues the menu music. When paused, the panel's back action
                // returns; otherwise the main menu is opened directly.
                if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    MusicManager.instance.gameMusicPending = false;
                    MusicManager.instance.menuMusicPending = true;
                    if (this.gamePaused) {
                        this.settingsMenu.back();
                    } else {
                        this.setScreen(1);
                    }

                    GameScreen.softKeyLeftConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    MusicManager.instance.gameMusicPending = false;
                    MusicManager.instance.menuMusicPending = true;
                    // Volume goes in steps of 33 and wraps to off after the highest step
                    if (this.settingsMenu.selected == 0) {
                        // OK on the volume item steps through 0, 33, 66, 99 and back to 0;
                        // dropping to 0 closes and clears the music player.
                        this.volume += 33;
                        if (this.volume > 99) {
                            this.volume = 0;
                            if (MusicManager.instance.player != null) {
                                MusicManager.instance.player.close();
                                MusicManager.instance.player = null;
                            }
                        }

                        MusicManager.instance.gameMusicPending = false;
                        MusicManager.instance.menuMusicPending = true;
                    }

                    if (this.settingsMenu.selected == 1) {
                        GameMIDlet.instance.vibrationEnabled = !GameMIDlet.instance.vibrationEnabled;
                    }

                    // When not paused, OK uses the panel's own action. When paused, only the third
                    // item acts, and it opens the pause menu 101.
                    if (!this.gamePaused) {
                        this.settingsMenu.activate();
                    } else if (this.settingsMenu.selected == 2) {
                        this.setScreen(101);
                    }

                    GameScreen.keyOkConsumed = true;
                }

                GameScreen.graphics.setColor(16, 115, 18);
                if (this.volume == 0) {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[36], this.settingsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (this.volume == 33) {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[37], this.settingsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (this.volume == 66) {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[38], this.settingsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (this.volume == 99) {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[39], this.settingsMenu.items[0].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (GameMIDlet.instance.vibrationEnabled) {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[80], this.settingsMenu.items[1].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                } else {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[81], this.settingsMenu.items[1].y + 20, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                }

                if (this.settingsMenu.selected == 0) {
                    // arrowImage holds two 6 by 11 frames: the left-pointing one at x 0 and the
                    // right-pointing one at x 6. They are placed at 60 + offset and screenWidth -
                    // 6 - offset, just under the selected item.
                    GameScreen.graphics.drawRegion(this.arrowImage, 0, 0, 6, 11, 0, 60 + this.blinkOffset, this.settingsMenu.items[0].y + 18, Graphics.TOP | Graphics.LEFT);
                    GameScreen.graphics.drawRegion(this.arrowImage, 6, 0, 6, 11, 0, GameScreen.screenWidth - 6 - this.blinkOffset, this.settingsMenu.items[0].y + 18, Graphics.TOP | Graphics.LEFT);
                }

                if (this.settingsMenu.selected == 1) {
                    GameScreen.graphics.drawRegion(this.arrowImage, 0, 0, 6, 11, 0, 60 + this.blinkOffset, this.settingsMenu.items[1].y + 18, Graphics.TOP | Graphics.LEFT);
                    GameScreen.graphics.drawRegion(this.arrowImage, 6, 0, 6, 11, 0, GameScreen.screenWidth - 6 - this.blinkOffset, this.settingsMenu.items[1].y + 18, Graphics.TOP | Graphics.LEFT);
                }

                if (GameScreen.upHeld && !GameScreen.upConsumed) {
                    this.settingsMenu.moveUp();
                    GameScreen.upConsumed = true;
                }

                if (GameScreen.downHeld && !GameScreen.downConsumed) {
                    this.settingsMenu.moveDown();
                    GameScreen.downConsumed = true;
                }

                // Right raises the volume by 33 but stops at 99 instead of wrapping. On the
                // vibration item it toggles, just as left does.
                if (GameScreen.rightHeld && !GameScreen.rightConsumed) {
                    switch(this.settingsMenu.selected) {
                        case 0:
                            this.volume += 33;
                            if (this.volume > 99) {
                                this.volume = 99;
                            }

                            MusicManager.instance.gameMusicPending = false;
                            MusicManager.instance.menuMusicPending = true;
                            break;
                        case 1:
                            GameMIDlet.instance.vibrationEnabled = !GameMIDlet.instance.vibrationEnabled;
                            break;
                        default:
                            break;
                    }

                    GameScreen.rightConsumed = true;
                }

                if (GameScreen.leftHeld && !GameScreen.leftConsumed) {
                    switch(this.settingsMenu.selected) {
                        case 0:
                            this.volume -= 33;
                            // Left lowers the volume by 33; any result under 33, for example 33 -
                            // 33 = 0 or 0 - 33 = -33, becomes 0 and closes the player.
                            if (this.volume < 33) {
                                this.volume = 0;
                                if (MusicManager.instance.player != null) {
                                    MusicManager.instance.player.close();
                                    MusicManager.instance.player = null;
                                }
                            }

                            MusicManager.instance.gameMusicPending = false;
                            MusicManager.instance.menuMusicPending = true;
                            break;
                        case 1:
                            GameMIDlet.instance.vibrationEnabled = !GameMIDlet.instance.vibrationEnabled;
                            break;
                        default:
                            break;
                    }

                    GameScreen.leftConsumed = true;
                }
                break;
            case 103:
                if (this.screenChanged) {
                    this.screenChanged = false;
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                }

                if (this.helpMenu == null) {
                    this.helpMenu = new MenuPanel(103);
                }

                this.helpMenu.draw();
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[45], 75, 1, 0, 110, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[46], 90, 1, 0, 110, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[47], 105, 1, 0, 110, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[48], 120, 1, 0, 110, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[49], 135, 1, 0, 110, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[50], 150, 1, 0, 110, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[51], 165, 1, 0, 110, GameScreen.screenWidth, false, 0, false);
                if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    this.helpMenu.back();
                    GameScreen.softKeyLeftConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    this.helpMenu.activate();
                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 105:
                if (this.screenChanged) {
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    this.screenChanged = false;
                    // The panel is only created in the entry block, so this screen depends on
                    // being entered through setScreen, which raises screenChanged on the first
                    // frame.
                    if (this.infoMenu == null) {
                        this.infoMenu = new MenuPanel(105);
                    }
                }

                this.infoMenu.draw();
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[43], 80, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[44], 95, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
                if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    this.infoMenu.back();
                    GameScreen.softKeyLeftConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    this.infoMenu.activate();
                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 106:
                if (this.screenChanged) {
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    // Computed once on entry. Example: gameTime 300000 gives 100 × (900 - 300) =
                    // 60000; a gameTime of 900000 or more gives 0 after the clamp.
                    this.timeBonus = (int)(100L * (900L - GameLoop.instance.gameTime / 1000L));
                    if (this.timeBonus < 0) {
                        this.timeBonus = 0;
                    }

                    // Example: walkedDistance 50 gives 200 × (200 - 50) = 30000; 200 or more
                    // clamps to 0.
                    this.distanceBonus = 200 * (200 - GameLogic.instance.walkedDistance);
                    if (this.distanceBonus < 0) {
                        this.distanceBonus = 0;
                    }

                    // The bonus is added to the saved score once, because this block runs only on
                    // the entry frame.
                    this.bonusScore = this.timeBonus + this.distanceBonus;
                    GameLogic.instance.savedScore += this.bonusScore;
                    this.screenChanged = false;
                }

                if (this.resultMenu == null) {
                    this.resultMenu = new MenuPanel(106);
                }

                this.resultMenu.draw();
                // With retryFlag set, only the time line is shown. For player kind 0 the full
                // breakdown is shown; for other kinds, text 59 is shown.
                if (this.retryFlag) {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[52] + "  " + GameLogic.instance.formatTime(GameLogic.instance.elapsedTime), 70, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                } else if (GameLogic.instance.player.kind == 0) {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[53] + "  " + GameLogic.instance.walkedDistance, 60, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[54] + " " + this.distanceBonus, 75, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[55] + "  " + GameLogic.instance.formatTime(GameLoop.instance.gameTime), 90, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[56] + "  " + this.timeBonus, 105, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[57] + "  " + this.bonusScore, 130, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[58] + "  " + GameLogic.instance.savedScore, 145, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                } else {
                    FontRenderer.instance.showFloatText(this.backgroundImage, FontRenderer.instance.texts[59], 70, 1, 1, 40, GameScreen.screenWidth, false, 0, false);
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    // At progress 11 the first OK does not leave the screen. It sets retryFlag,
                    // writes progress 1 and stays, so the next OK goes through this branch.
                    if (GameLogic.instance.progress != 11 || this.retryFlag) {
                        this.retryFlag = false;
                        if (GameLogic.instance.progress == 1) {
                            GameLogic.instance.savedScore = 0;
                            GameLogic.instance.elapsedTime = 0.0F;
                        }

                        GameLogic.instance.saveLevel();

                        // Insert the score into the high score table, shifting lower entries down
                        for(int rank = 0; rank < 5; ++rank) {
                            // The score goes above the first entry it strictly beats. Example:
                            // table 30, 25, 20, 15, 10 with score 22 becomes 30, 25, 22, 20, 15. A
                            // score of 10 or less changes nothing, and a tie goes below the equal
                            // entry.
                            if (GameLogic.instance.savedScore > this.highScores[rank]) {
                                if (rank < 4) {
                                    for(int slot = 4; slot > rank; --slot) {
                                        this.highScores[slot] = this.highScores[slot - 1];
                                        this.highScoreNames[slot] = this.highScoreNames[slot - 1];
                                    }
                                }

                                this.highScores[rank] = GameLogic.instance.savedScore;
                                this.highScoreNames[rank] = this.playerName;
                                break;
                            }
                        }

                        GameLogic.instance.saveScores();
                        this.resultMenu.activate();
                    } else {
                        // Sets up the second press described above; the time line then replaces
                        // the breakdown on this screen.
                        this.retryFlag = true;
                        GameLogic.instance.progress = 1;
                        GameLogic.instance.saveLevel();
                    }

                    GameScreen.keyOkConsumed = true;
                }

                if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    this.resultMenu.back();
                    GameScreen.softKeyLeftConsumed = true;
                }
                break;
            case 107:
                if (this.screenChanged) {
                    this.screenChanged = false;
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    // Scores are reloaded from storage each time the table is opened, so it shows
                    // the saved values.
                    GameLogic.instance.loadScores();
                }

                if (this.scoreMenu == null) {
                    this.scoreMenu = new MenuPanel(107);
                }

                this.scoreMenu.draw();

                for(int row = 0; row < 5; ++row) {
                    // Rows are 12 pixels apart, starting at y 80. A name is shown only for
                    // non-zero scores, while the score itself is shown for every row.
                    if (this.highScores[row] != 0) {
                        FontRenderer.instance.showFloatText(this.backgroundImage, Integer.toString(row + 1) + " " + this.highScoreNames[row], 60 + row * 12 + 20, 1, 0, 100, GameScreen.screenWidth, false, 0, false);
                    }

                    FontRenderer.instance.showFloatText(this.backgroundImage, Integer.toString(this.highScores[row]), 60 + row * 12 + 20, 1, 0, 180, GameScreen.screenWidth, false, 0, false);
                }

                if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    this.scoreMenu.back();
                    GameScreen.softKeyLeftConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    this.scoreMenu.activate();
                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 108:
                if (this.screenChanged) {
                    GameScreen.downHeld = false;
                    GameScreen.downConsumed = false;
                    GameScreen.upHeld = false;
                    GameScreen.upConsumed = false;
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    this.screenChanged = false;
                }

                if (this.startMenu == null) {
                    this.startMenu = new MenuPanel(108);
                }

                this.startMenu.draw();
                if (GameScreen.upHeld && !GameScreen.upConsumed) {
                    this.startMenu.moveUp();
                    GameScreen.upConsumed = true;
                }

                if (GameScreen.downHeld && !GameScreen.downConsumed) {
                    this.startMenu.moveDown();
                    GameScreen.downConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    // The start screen sets the sound level: item 0 turns sound on at 33 and item
                    // 1 turns it off. Both then queue the menu music and activate the item.
                    if (this.startMenu.selected == 0) {
                        this.volume = 33;
                    }

                    if (this.startMenu.selected == 1) {
                        this.volume = 0;
                    }

                    MusicManager.instance.gameMusicPending = false;
                    MusicManager.instance.menuMusicPending = true;
                    this.startMenu.activate();
                    GameScreen.keyOkConsumed = true;
                }
                break;
            case 109:
                if (this.screenChanged) {
                    GameScreen.keyOkHeld = false;
                    GameScreen.keyOkConsumed = false;
                    this.screenChanged = false;
                    if (this.exitMenu != null) {
                        this.exitMenu.select(1);
                    }
                }

                if (this.exitMenu == null) {
                    this.exitMenu = new MenuPanel(109);
                }

                this.exitMenu.draw();
                if (GameScreen.upHeld && !GameScreen.upConsumed) {
                    this.exitMenu.moveUp();
                    GameScreen.upConsumed = true;
                }

                if (GameScreen.downHeld && !GameScreen.downConsumed) {
                    this.exitMenu.moveDown();
                    GameScreen.downConsumed = true;
                }

                if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                    if (this.exitMenu.selected == 0) {
                        // Confirming from the pause menu 101 drops the level and clears
                        // levelLoaded before going to the main menu. From the status screen 5 it
                        // just goes to the main menu; from anywhere else the panel's own action
                        // runs.
                        if (this.previousScreen == 101) {
                            this.gamePaused = false;
                            SceneRenderer.instance.unloadLevel();
                            MusicManager.instance.levelLoaded = false;
                            this.setScreen(1);
                        } else if (this.previousScreen == 5) {
                            this.setScreen(1);
                        } else {
                            this.exitMenu.activate();
                        }
                    }

                    // Declining returns to the screen that opened this one; setScreen then records
                    // 109 as the new previousScreen.
                    if (this.exitMenu.selected == 1) {
                        this.setScreen(this.previousScreen);
                    }

                    GameScreen.keyOkConsumed = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only a real change is recorded. Setting the current id again does not update previousScreen
     * or raise screenChanged, so that screen's setup block does not run again.
     */
    final void setScreen(int id) {
        if (this.screen != id) {
            this.previousScreen = this.screen;
            this.screen = id;
            this.screenChanged = true;
        }
    }

    /**
     * Plays a 100 ms tone with id as the MIDI note number and volume as the level, which must be
     * within the 0 to 100 that playTone accepts. Nothing plays when sound is off or id is 0, and
     * any failure is printed.
     */
    final void playSound(int id) {
        if (this.volume != 0 && id != 0) {
            try {
                Manager.playTone(id, 100, this.volume);
            } catch (Exception e) {
                System.out.println("Error to play sound");
                System.out.println("Error=" + e.toString());
            }
        }
    }

    /**
     * Reads /uistatic.txt. The first line starts with the image count before a comma; each
     * following line starts with an image file name before a comma, and the rest of that line is
     * ignored.
     */
    final void loadUiImages() {
        this.resourceStream = null;
        this.resourceStream = this.getClass().getResourceAsStream("/uistatic.txt");
        if (this.resourceStream != null) {
            try {
                // Example: a first line "3,images" gives a count of 3. The count must fit the 10
                // slots of uiImages, and the text before the comma must parse as an integer.
                this.uiImageCount = Integer.parseInt(this.readToken(this.resourceStream, ','));
                this.skipUntil(this.resourceStream, '\n');

                for(int index = 0; index < this.uiImageCount; ++index) {
                    // A slot that is already filled keeps its image, and its name field is skipped
                    // so the read position stays on the same line layout.
                    if (this.uiImages[index] == null) {
                        // Every image line needs a comma. Without one readToken reads on into the
                        // next line and the file names no longer line up with their lines.
                        this.uiImages[index] = Image.createImage("/" + this.readToken(this.resourceStream, ',').trim());
                    } else {
                        this.skipUntil(this.resourceStream, ',');
                    }

                    this.skipUntil(this.resourceStream, '\n');
                }
            } catch (IOException e) {
                System.out.println("While loading file /uistatic.txt, was error!");
                e.printStackTrace();
            } finally {
                // The stream is closed on both the success and the error path, and a failure to
                // close is ignored.
                try {
                    this.resourceStream.close();
                } catch (IOException e) {
                }
            }
        } else {
            System.out.println("Can't load file /uistatic.txt");
        }

    }

    /**
     * Consumes bytes up to and including the first delimiter. It returns false if the stream ends
     * first, with everything up to the end already consumed.
     */
    final boolean skipUntil(InputStream stream, int delimiter) throws IOException {
        int ch;
        do {
            if ((ch = stream.read()) == -1) {
                return false;
            }
        } while(ch != delimiter);

        return true;
    }

    /**
     * Returns the characters before the next delimiter; the delimiter is consumed but not
     * included. At end of stream it returns whatever was read, which may be empty. Each byte
     * becomes one char, so multi-byte text is not decoded.
     */
    final String readToken(InputStream stream, char delimiter) throws IOException {
        this.tokenBuffer = "";

        int ch;
        while((ch = stream.read()) != -1 && ch != delimiter) {
            this.tokenBuffer = this.tokenBuffer + (char)ch;
        }

        return this.tokenBuffer;
    }
}
