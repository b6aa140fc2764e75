/*
 * Runs the per-frame game rules on top of MIDP record stores and shared singletons. update() is
 * called once per frame and takes one of two paths. When animating is set it only plays a scripted
 * animation through updateAnimation. Otherwise it advances timers, triggers, the player and the
 * entities, reads the held/consumed key flags from GameScreen, and runs a timed key-matching round
 * loop while inDuel or dying is set. buildGrid turns SceneRenderer's floor squares into the
 * blocked grid, testing each cell with isInsidePolygon, and hasLineOfSight later walks that grid.
 * Progress and the top-five scores are written to and read from the "level" and "scores" record
 * stores.
 */
package underworld;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Holds all mutable gameplay state as package fields. The constructor stores itself in the static
 * instance, and several methods read instance rather than this (hasLineOfSight reads
 * instance.originX), so exactly one object is expected to be live.
 */
final class GameLogic {
    static GameLogic instance;
    LevelData[] triggers;
    int triggerCount = -1;
    /**
     * Loop counter kept as a field and reused by update and saveScores. Its value after a loop has
     * no meaning, and a call that iterates with it inside another such loop would overwrite the
     * outer position.
     */
    int slotIndex;
    /**
     * updateAnimation copies previousCamera back into currentCamera whenever a scripted animation
     * ends. If that restored camera is 41 while progress is 10, advanceScene(0) also fires.
     */
    int currentCamera = 1;
    int previousCamera = 0;
    int menuCamera = 1;
    Monster player = null;
    /**
     * Applied per second of frame time. A 50 ms frame changes the player's yaw by 270 * 0.05 =
     * 13.5, adding when turning left and subtracting when turning right.
     */
    float turnSpeed = 270.0F;
    /**
     * Forward speed while up is held. Down uses minus half of it, so backing up moves at -0.65.
     */
    float walkSpeed = 1.3F;
    /**
     * Fixed capacity of 15. Only indices below entityCount are visited, and null slots are
     * skipped.
     */
    Player2[] entities = new Player2[15];
    /**
     * Walkability grid indexed [column][row], where column runs along X and row along Z. True
     * means the cell is outside every floor square. The dimensions must match gridWidth and
     * gridHeight, because both loops use those fields as bounds.
     */
    boolean[][] blocked = new boolean[265][208];
    int gridWidth = 265;
    int gridHeight = 208;
    /**
     * World size of one grid cell. The fixed 265 x 208 grid therefore spans 66.25 by 52 world
     * units from (originX, originZ). buildGrid replaces the default origin.
     */
    float cellSize = 0.25F;
    float originX = -29.0F;
    float originZ = -25.0F;
    /**
     * Scripted-animation state read by updateAnimation. animLength 0 selects a message sequence
     * advanced by the right soft key. Otherwise animPhase 0 plays animTime forward to animLength,
     * and any other phase plays it back down to zero. animIndex selects the SceneRenderer object
     * slot, and animEnd and animArg are passed to setRenderState when playback ends.
     */
    int animLength = 0;
    int animIndex = 0;
    int animPhase = 0;
    int animEnd = 0;
    int animArg = 0;
    boolean animating = false;
    int animTime = 0;
    /**
     * Persisted by saveLevel and loadLevel. buildGrid copies it into gridLevel.
     */
    int progress = 0;
    int gridLevel = 0;
    boolean inDuel = false;
    float elapsedTime = 0.0F;
    /**
     * Length of one duel round in milliseconds. It shrinks each time a round times out, by 100
     * times the new round count.
     */
    int roundTime = 2000;
    /**
     * Index into entities of the duel opponent. Its variant decides timeout damage and the
     * distance kept by keepAtDistance.
     */
    int opponentIndex = 0;
    int maxRounds = 0;
    int roundCount = 0;
    int roundTimer = 0;
    /**
     * The number key (1 to 8) that the player must press during the current round. Each roll is
     * drawn from random.
     */
    int randomRoll = 2;
    Random random;
    /**
     * Set by startDying. In update it sends play into the same round loop that inDuel does.
     */
    boolean dying = false;
    int entityCount = 0;
    int walkedDistance = 0;
    int savedScore = 0;
    static MathUtil vectorMath;
    /**
     * While timerRunning[i] is 1, update adds the frame delta in milliseconds to timers[i].
     */
    long[] timers = new long[20];
    int[] timerRunning = new int[20];
    /**
     * Outputs of computeDuelCamera. Only the X (0) and Z (2) components are ever written.
     */
    float[] duelCameraDirection = new float[]{0.0F, 0.0F, 0.0F};
    float[] duelCameraPosition = new float[]{0.0F, 0.0F, 0.0F};
    float[] midpoint = new float[]{0.0F, 0.0F, 0.0F};
    int pistolNode = 248;
    int pistolsNode = 240;
    int shotgunNode = 250;
    int rifleNode = 252;

    /**
     * Publishes the singleton and the shared MathUtil before anything else can read them. It also
     * draws the first round key in the range 1 to 8.
     */
    GameLogic() {
        instance = this;
        vectorMath = new MathUtil();
        this.random = new Random();
        this.randomRoll = this.random.nextInt(8) + 1;
    }

    /**
     * Called once per frame. Input arrives as held flags from GameScreen. Setting the matching
     * consumed flag stops a key from acting again on the next frame while it is still held.
     */
    final void update() {
        try {
            // During a scripted animation there are no triggers, timers or movement. Only
            // animations advance, and the left soft key can still pause.
            if (this.animating) {
                this.player.animator.play(1);
                this.player.animator.update();
                this.slotIndex = 0;

                while (this.slotIndex < this.entityCount) {
                    if (this.entities[this.slotIndex] != null) {
                        this.entities[this.slotIndex].animator.update();
                        // Idle kind-0 entities that are not busy are forced back to state 1,
                        // except when they are in state 9 or 5, which are left to run.
                        if (this.entities[this.slotIndex].kind == 0 && !this.entities[this.slotIndex].busy) {
                            if (this.entities[this.slotIndex].animator.state != 9) {
                                if (this.entities[this.slotIndex].animator.state != 5) {
                                    this.entities[this.slotIndex].animator.play(1);
                                }
                            }
                        }
                    }

                    ++this.slotIndex;
                }

                SceneRenderer.instance.updateMeshVisibility();
                this.updateAnimation();
                // Opens screen 101 and marks the game paused. Because it is consumed here, holding
                // the key triggers it only once.
                if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    ScreenController.instance.setScreen(101);
                    ScreenController.instance.gamePaused = true;
                    MusicManager.instance.setState(3);
                    GameScreen.softKeyLeftConsumed = true;
                }
            } else {
                // Timer indices 0 to 18 are advanced here, and only those whose running flag is
                // exactly 1.
                for (int timer = 0; timer < 19; ++timer) {
                    if (this.timerRunning[timer] == 1) {
                        this.timers[timer] += GameLoop.instance.frameDelta;
                    }
                }

                TriggerSystem.checkTriggers();
                SceneRenderer.instance.updateMeshVisibility();
                // Runs once after each level load. frameDelta is zeroed and lastFrame reset, so
                // the next delta is measured from now. loadLevel's result is ignored, so on
                // failure the fields keep their current values.
                if (!MusicManager.instance.levelLoaded) {
                    GameLoop.instance.frameDelta = 0L;
                    GameLoop.instance.lastFrame = System.currentTimeMillis();
                    MusicManager.instance.levelLoaded = true;
                    this.loadLevel();
                }

                this.player.attachToNearest();
                this.player.animator.update();
                this.slotIndex = 0;

                while (this.slotIndex < this.entityCount) {
                    if (this.entities[this.slotIndex] != null && this.entities[this.slotIndex].kind == 0) {
                        this.entities[this.slotIndex].animator.update();
                        if (this.entities[this.slotIndex].kind == 0) {
                            // An entity pursues logic against the player's position only if it has
                            // a non-zero mode, is active, or is carrying something. Otherwise it
                            // is set to state 1 and stands still.
                            if (this.entities[this.slotIndex].mode != 0 || this.entities[this.slotIndex].active || this.entities[this.slotIndex].carrying) {
                                this.entities[this.slotIndex].update(this.player.position);
                            } else {
                                this.entities[this.slotIndex].animator.play(1);
                            }
                        }
                    }

                    ++this.slotIndex;
                }

                // With no direction held, the player drops back to state 1. State 3, which the
                // fire key starts, is left to finish.
                if (!GameScreen.upHeld && !GameScreen.downHeld && !GameScreen.leftHeld && !GameScreen.rightHeld) {
                    if (this.player.animator.state != 3) {
                        this.player.animator.play(1);
                    }
                }

                if (GameScreen.softKeyLeftHeld && !GameScreen.softKeyLeftConsumed) {
                    ScreenController.instance.setScreen(101);
                    ScreenController.instance.gamePaused = true;
                    MusicManager.instance.setState(3);
                    GameScreen.softKeyLeftConsumed = true;
                }

                // Duel rounds. When this branch runs unpaused it returns at the end, so no
                // movement, fire, map or star-key handling happens in the same frame.
                if (this.inDuel || instance.dying) {
                    if (!GameMIDlet.paused) {
                        this.roundTimer = (int) (this.roundTimer + GameLoop.instance.frameDelta);
                        // Round timeout. Starting from 2000 ms, the first timeout makes roundTime
                        // 2000 - 100 = 1900, the second 1900 - 200 = 1700, and the third 1400. The
                        // opponent's variant 1, 2 or 3 costs the player 10, 5 or 20 health; any
                        // other variant deals nothing.
                        if (this.roundTimer >= this.roundTime) {
                            ++this.roundCount;
                            this.roundTime -= this.roundCount * 100;
                            this.roundTimer = 0;
                            SceneRenderer.instance.digitTime = 0;
                            SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                            this.randomRoll = this.random.nextInt(8) + 1;
                            if (instance.entities[instance.opponentIndex].variant == 1) {
                                this.player.health -= 10;
                            } else if (instance.entities[instance.opponentIndex].variant == 2) {
                                this.player.health -= 5;
                            } else if (instance.entities[instance.opponentIndex].variant == 3) {
                                this.player.health -= 20;
                            }
                        }

                        // Keys count only while digitTime lies in the middle half of the round;
                        // with roundTime 2000 that is 500 to 1500 inclusive. A pressed key is
                        // consumed whether or not it matches. Only the key equal to randomRoll
                        // restarts the round clock, draws a new roll, and counts a round, and a
                        // wrong key costs nothing.
                        if (SceneRenderer.instance.digitTime >= instance.roundTime / 4 && SceneRenderer.instance.digitTime <= 3 * instance.roundTime / 4) {
                            if (GameScreen.key1Held && !GameScreen.key1Consumed) {
                                if (this.randomRoll == 1) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key1Consumed = true;
                            }

                            if (GameScreen.key1Held && !GameScreen.key1Consumed) {
                                if (this.randomRoll == 1) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key1Consumed = true;
                            }

                            if (GameScreen.key1Held && !GameScreen.key1Consumed) {
                                if (this.randomRoll == 1) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key1Consumed = true;
                            }

                            if (GameScreen.key2Held && !GameScreen.key2Consumed) {
                                if (this.randomRoll == 2) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key2Consumed = true;
                            }

                            if (GameScreen.key3Held && !GameScreen.key3Consumed) {
                                if (this.randomRoll == 3) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key3Consumed = true;
                            }

                            if (GameScreen.key4Held && !GameScreen.key4Consumed) {
                                if (this.randomRoll == 4) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key4Consumed = true;
                            }

                            if (GameScreen.key5Held && !GameScreen.key5Consumed) {
                                if (this.randomRoll == 5) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key5Consumed = true;
                            }

                            if (GameScreen.key6Held && !GameScreen.key6Consumed) {
                                if (this.randomRoll == 6) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key6Consumed = true;
                            }

                            if (GameScreen.key7Held && !GameScreen.key7Consumed) {
                                if (this.randomRoll == 7) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key7Consumed = true;
                            }

                            if (GameScreen.key8Held && !GameScreen.key8Consumed) {
                                if (this.randomRoll == 8) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key8Consumed = true;
                            }

                            if (GameScreen.key9Held && !GameScreen.key9Consumed) {
                                if (this.randomRoll == 9) {
                                    this.roundTimer = 0;
                                    this.randomRoll = this.random.nextInt(8) + 1;
                                    SceneRenderer.instance.digitTime = 0;
                                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                                    ++this.roundCount;
                                }

                                GameScreen.key9Consumed = true;
                            }
                        }

                        // End of the duel. Both fighters are set to state 8 and the counters
                        // reset, with the roll drawn from 1 to 9 this time. Nothing here clears
                        // inDuel or dying, so the block repeats every frame until other code does.
                        // Since buildGrid leaves maxRounds at 0, a duel started without setting it
                        // ends on its first unpaused frame.
                        if (this.roundCount >= this.maxRounds) {
                            this.randomRoll = this.random.nextInt(9) + 1;
                            SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                            SceneRenderer.instance.digitTime = 0;
                            this.roundTimer = 0;
                            this.player.animator.play(8);
                            this.entities[this.opponentIndex].animator.play(8);
                        }

                        return;
                    }
                } else {
                    // Calls MusicManager.setState(4) only outside a duel, with the map hidden and
                    // no animation running.
                    if (GameScreen.keyStarHeld && !GameScreen.keyStarConsumed && !instance.inDuel && !SceneRenderer.instance.mapShown && !this.animating) {
                        MusicManager.instance.setState(4);
                        GameScreen.keyStarConsumed = true;
                    }

                    // Each held direction calls player.update() on its own, so holding two keys
                    // applies two updates in one frame. Turning first sets speed to 0 so it does
                    // not move the player. If up or down is also held, it is handled afterwards
                    // and its speed wins.
                    if (GameScreen.leftHeld) {
                        this.player.animator.play(2);
                        this.player.yaw += this.turnSpeed * (GameLoop.instance.frameDelta / 1000.0F);
                        this.player.speed = 0.0F;
                        this.player.update();
                        // The consumed flag is set only when the map is hidden. While the map is
                        // shown the key stays unconsumed.
                        if (!SceneRenderer.instance.mapShown) {
                            GameScreen.leftConsumed = true;
                        }
                    }

                    if (GameScreen.rightHeld) {
                        this.player.animator.play(2);
                        this.player.yaw -= this.turnSpeed * (GameLoop.instance.frameDelta / 1000.0F);
                        this.player.speed = 0.0F;
                        this.player.update();
                        if (!SceneRenderer.instance.mapShown) {
                            GameScreen.rightConsumed = true;
                        }
                    }

                    if (GameScreen.upHeld) {
                        this.player.animator.play(2);
                        this.player.speed = this.walkSpeed;
                        this.player.update();
                        if (!SceneRenderer.instance.mapShown) {
                            GameScreen.upConsumed = true;
                        }
                    }

                    if (GameScreen.downHeld) {
                        this.player.animator.play(2);
                        this.player.speed = -this.walkSpeed / 2.0F;
                        this.player.update();
                        if (!SceneRenderer.instance.mapShown) {
                            GameScreen.downConsumed = true;
                        }
                    }

                    // Key 5 and OK both fire. The weapon plays state 3 only with enough ammo:
                    // weapon 0 needs items[10] of at least 1, weapon 1 at least 2 of items[10],
                    // weapon 2 items[12] and weapon 3 items[13]. Both keys are consumed either
                    // way.
                    if (GameScreen.key5Held && !GameScreen.key5Consumed || GameScreen.keyOkHeld && !GameScreen.keyOkConsumed) {
                        if (instance.player.animator.weapon == 0 && instance.player.items.items[10].amount > 0) {
                            this.player.animator.play(3);
                        }

                        if (instance.player.animator.weapon == 1 && instance.player.items.items[10].amount > 1) {
                            this.player.animator.play(3);
                        }

                        if (instance.player.animator.weapon == 3 && instance.player.items.items[13].amount > 0) {
                            this.player.animator.play(3);
                        }

                        if (instance.player.animator.weapon == 2 && instance.player.items.items[12].amount > 0) {
                            this.player.animator.play(3);
                        }

                        GameScreen.key5Consumed = true;
                        GameScreen.keyOkConsumed = true;
                    }

                    // Toggles the map overlay, except while MusicManager's state is 4.
                    if (GameScreen.keyHashHeld && !GameScreen.keyHashConsumed && !this.animating) {
                        if (MusicManager.instance.state != 4) {
                            SceneRenderer.instance.mapShown = !SceneRenderer.instance.mapShown;
                            GameScreen.keyHashConsumed = true;
                        }
                    }

                    return;
                }
            }

            return;
        } catch (Exception e) {
            System.out.println("Error in GameLogic.Process()");
        }
    }

    /**
     * Advances the scripted animation started elsewhere. In every ending path it clears animating
     * and animTime, restores the previous camera and re-renders the scene. Timed animations also
     * apply setRenderState for the slot before re-rendering. The message-only mode does not call
     * setRenderState.
     */
    final void updateAnimation() {
        // Message mode. A dynamic slot is animated from GameLoop.now cast to int. Each right soft
        // key press raises animPhase by one, and the sequence ends once animPhase exceeds animEnd.
        // Starting from phase 0 with animEnd 2, that takes three presses.
        if (this.animLength == 0) {
            SceneRenderer.instance.showMessage = true;
            SceneRenderer.instance.messageIndex = -1;
            if (SceneRenderer.instance.objectSlots[this.animIndex].dynamic == 1) {
                SceneRenderer.instance.objectSlots[this.animIndex].group.animate((int) GameLoop.instance.now);
            }

            if (GameScreen.softKeyRightHeld && !GameScreen.softKeyRightConsumed) {
                ++this.animPhase;
                GameScreen.softKeyRightConsumed = true;
            }

            if (this.animPhase > this.animEnd) {
                this.animating = false;
                this.animTime = 0;
                this.currentCamera = this.previousCamera;
                SceneRenderer.instance.renderScene();
                SceneRenderer.instance.showMessage = false;
                if (this.currentCamera == 41 && this.progress == 10) {
                    TriggerActions.advanceScene(0);
                }
            }
        } else {
            SceneRenderer.instance.objectSlots[this.animIndex].group.setRenderingEnable(true);
            // Forward playback. animTime grows by the frame delta and still animates while it is
            // at most animLength. With animLength 1000 and 40 ms frames, frame 25 shows time 1000
            // and frame 26 ends the animation.
            if (this.animPhase == 0) {
                this.animTime = (int) (this.animTime + GameLoop.instance.frameDelta);
                if (this.animTime <= this.animLength) {
                    SceneRenderer.instance.objectSlots[this.animIndex].group.animate(this.animTime);
                    return;
                }

                this.animating = false;
                this.animTime = 0;
                this.currentCamera = this.previousCamera;
                TriggerActions.setRenderState(this.animIndex, this.animEnd, this.animArg);
                SceneRenderer.instance.renderScene();
                SceneRenderer.instance.showMessage = false;
                if (this.currentCamera == 41 && this.progress == 10) {
                    TriggerActions.advanceScene(0);
                    return;
                }
            } else {
                // Reverse playback counts down from whatever animTime held at the start. It ends
                // on the first frame that takes animTime below 0.
                this.animTime = (int) (this.animTime - GameLoop.instance.frameDelta);
                if (this.animTime >= 0) {
                    SceneRenderer.instance.objectSlots[this.animIndex].group.animate(this.animTime);
                    return;
                }

                this.animating = false;
                this.animTime = 0;
                this.currentCamera = this.previousCamera;
                TriggerActions.setRenderState(this.animIndex, this.animEnd, this.animArg);
                SceneRenderer.instance.renderScene();
                SceneRenderer.instance.showMessage = false;
                if (this.currentCamera == 41 && this.progress == 10) {
                    TriggerActions.advanceScene(0);
                }
            }

        }
    }

    /**
     * Rebuilds blocked from SceneRenderer's squares. It also resets the duel counters and records
     * the current progress in gridLevel. Must run after the squares are loaded and before
     * hasLineOfSight is used.
     */
    final void buildGrid() {
        int inside;
        this.gridLevel = this.progress;
        this.inDuel = false;
        this.maxRounds = 0;
        this.roundCount = 0;
        this.roundTimer = 0;
        float[] cell = new float[]{0.0F, 0.0F, 0.0F};
        float[] outside = new float[]{-200.0F, 0.0F, -200.0F};
        this.originX = 0.0F;
        this.originZ = 0.0F;
        float maxX = 0.0F;
        float maxZ = 0.0F;

        // The bounds start at 0, so the box always contains the world origin. Each corner is
        // truncated toward zero by the int cast, which moves a bound inward: a minimum X of -26.7
        // becomes -26, and after the 3-unit margin originX is -29.
        for (int square = 0; square < SceneRenderer.instance.squareCount; ++square) {
            for (int corner = 0; corner <= 3; ++corner) {
                if (SceneRenderer.instance.squares[square].corners[corner][0] < this.originX) {
                    this.originX = (int) SceneRenderer.instance.squares[square].corners[corner][0];
                }

                if (SceneRenderer.instance.squares[square].corners[corner][1] < this.originZ) {
                    this.originZ = (int) SceneRenderer.instance.squares[square].corners[corner][1];
                }

                if (SceneRenderer.instance.squares[square].corners[corner][0] > maxX) {
                    maxX = (int) SceneRenderer.instance.squares[square].corners[corner][0];
                }

                if (SceneRenderer.instance.squares[square].corners[corner][1] > maxZ) {
                    maxZ = (int) SceneRenderer.instance.squares[square].corners[corner][1];
                }
            }
        }

        this.originX -= 3.0F;
        this.originZ -= 3.0F;

        // Draws loading dots every fifth row, which is 42 calls for 208 rows.
        for (int row = 0; row < this.gridHeight; ++row) {
            if (row % 5 == 0) {
                SceneRenderer.instance.drawLoadingDots();
            }

            cell[2] = this.originZ + row * this.cellSize;

            for (int col = 0; col < this.gridWidth; ++col) {
                cell[0] = this.originX + col * this.cellSize;
                // Cells in the 3-unit margin (12 cells on the low side) or beyond the truncated
                // maxima are blocked without any polygon test. Cells past the fixed grid size are
                // never represented.
                if (cell[0] < this.originX + 3.0F || cell[0] > maxX || cell[2] < this.originZ + 3.0F || cell[2] > maxZ) {
                    this.blocked[col][row] = true;
                } else {
                    inside = 0;

                    for (int square = 0; square < SceneRenderer.instance.squareCount; ++square) {
                        // A cell is open if it lies inside any square, so the loop stops at the
                        // first hit. The far-away point only lets isInsidePolygon reject a query
                        // that is exactly that point.
                        if (this.isInsidePolygon(cell, outside, SceneRenderer.instance.squares[square].corners, SceneRenderer.instance.squares[square].cornerCount)) {
                            inside = 1;
                            break;
                        }
                    }

                    if (inside == 1) {
                        this.blocked[col][row] = false;
                    } else {
                        this.blocked[col][row] = true;
                    }
                }
            }
        }

    }

    /**
     * Both points are mapped to cells by adding 0.5 and truncating, and both must land inside the
     * grid for the array reads to succeed. The starting cell is never tested. Blocked cells before
     * the first open cell are ignored, as is a blocked target cell. So the result is false only
     * when a blocked cell other than the target follows an open cell.
     */
    public final boolean hasLineOfSight(float[] from, float[] to) {
        boolean clear = true;
        int fromX = (int) ((from[0] - instance.originX) / instance.cellSize + 0.5F);
        int fromZ = (int) ((from[2] - instance.originZ) / instance.cellSize + 0.5F);
        int toX = (int) ((to[0] - instance.originX) / instance.cellSize + 0.5F);
        int toZ = (int) ((to[2] - instance.originZ) / instance.cellSize + 0.5F);
        boolean enteredOpen = false;
        int dx = Math.abs(toX - fromX);
        int dz = Math.abs(toZ - fromZ);
        int stepX = toX >= fromX ? 1 : -1;
        int stepZ = toZ >= fromZ ? 1 : -1;
        int cellX = 0;
        int cellZ = 0;
        int error;
        int straightStep;
        int diagonalStep;
        // Bresenham walk over the grid; the sight is cut once a blocked cell follows an open one before the target
        if (dz <= dx) {
            error = (dz << 1) - dx;
            straightStep = dz << 1;
            diagonalStep = dz - dx << 1;
            cellX = fromX + stepX;
            cellZ = fromZ;

            // Tests dx cells along X, the last being the target. Tracing cells (0,0) to (4,2) with
            // error 0, straight 4 and diagonal -4 visits (1,0), (2,1), (3,1), (4,2).
            for (int step = 1; step <= dx; ++step) {
                if (error > 0) {
                    error += diagonalStep;
                    cellZ += stepZ;
                } else {
                    error += straightStep;
                }

                if (this.blocked[cellX][cellZ]) {
                    if (enteredOpen && (toX != cellX || toZ != cellZ)) {
                        return false;
                    }
                } else {
                    enteredOpen = true;
                }

                cellX += stepX;
            }
        } else {
            error = (dx << 1) - dz;
            straightStep = dx << 1;
            diagonalStep = dx - dz << 1;
            cellX = fromX;
            cellZ = fromZ + stepZ;

            for (int step = 1; step <= dz; ++step) {
                if (error > 0) {
                    error += diagonalStep;
                    cellX += stepX;
                } else {
                    error += straightStep;
                }

                if (this.blocked[cellX][cellZ]) {
                    if (enteredOpen && (toX != cellX || toZ != cellZ)) {
                        return false;
                    }
                } else {
                    enteredOpen = true;
                }

                cellZ += stepZ;
            }
        }

        return clear;
    }

    /**
     * Uses the point's X (index 0) and Z (index 2) against corners stored as [x, z] rows, with the
     * first count rows forming a closed loop. Fewer than three corners always gives false.
     * Example: square (0,0), (4,0), (4,4), (0,4) with point x 2, z 3. Only the bottom edge lies
     * below z 3 at x 2, which gives one toggle and so inside.
     */
    public final boolean isInsidePolygon(float[] point, float[] outside, float[][] corners, int count) {
        boolean inside = false;
        if (point[0] == outside[0] && point[2] == outside[2]) {
            inside = false;
        } else if (count > 2) {
            int current = 0;
            int next = 1;

            // crossing test over every edge; a point lying on an edge counts as inside
            while (current < count) {
                if (corners[next][0] - corners[current][0] != 0.0F) {
                    // The half-open X range [min, max) counts a vertex shared by two edges only
                    // once.
                    if (point[0] < Math.max(corners[current][0], corners[next][0]) && point[0] >= Math.min(corners[current][0], corners[next][0])) {
                        if (corners[next][1] - corners[current][1] != 0.0F) {
                            // An edge lying wholly at or below the point's Z toggles without
                            // computing its height. Otherwise the edge's Z at the point's X is
                            // interpolated, and an exact float match counts as on the edge.
                            if (point[2] >= Math.max(corners[current][1], corners[next][1])) {
                                inside = !inside;
                            } else if (point[2] >= Math.min(corners[current][1], corners[next][1])) {
                                float edgeZ;
                                if ((edgeZ = (corners[next][1] - corners[current][1]) * (point[0] - corners[current][0]) / (corners[next][0] - corners[current][0]) + corners[current][1]) == point[2]) {
                                    return true;
                                }

                                if (edgeZ < point[2]) {
                                    inside = !inside;
                                }
                            }
                        } else {
                            if (point[2] == corners[current][1]) {
                                return true;
                            }

                            if (point[2] > corners[current][1]) {
                                inside = !inside;
                            }
                        }
                    }
                } else if (point[0] == corners[current][0] && point[2] <= Math.max(corners[current][1], corners[next][1]) && point[2] >= Math.min(corners[current][1], corners[next][1])) {
                    return true;
                }

                ++current;
                next = current + 1 < count ? current + 1 : 0;
            }
        }

        return inside;
    }

    /**
     * Places the duel camera beside the midpoint of the fighters, two direction lengths to the
     * side, looking back toward the midpoint. Results go into midpoint, duelCameraPosition and
     * duelCameraDirection, and the Y components are untouched. The side is chosen by rotating the
     * midpoint-to-target direction 270 or 90 degrees, depending on where the third point lies
     * relative to the segment.
     */
    public final float[] computeDuelCamera(float[] from, float[] to, float[] side) {
        float[] result = new float[]{0.0F, 0.0F, 0.0F};
        float[] halfSegment = new float[]{0.0F, 0.0F, 0.0F};
        this.midpoint[0] = (to[0] + from[0]) / 2.0F;
        this.midpoint[2] = (to[2] + from[2]) / 2.0F;
        halfSegment[0] = to[0] - this.midpoint[0];
        halfSegment[2] = to[2] - this.midpoint[2];
        float[] direction = MathUtil.normalize(halfSegment);
        float[] perpendicular;
        if (this.isLeftOf(from, to, side)) {
            perpendicular = MathUtil.rotateY(direction, 270.0F);
        } else {
            perpendicular = MathUtil.rotateY(direction, 90.0F);
        }

        perpendicular[0] *= 2.0F;
        perpendicular[2] *= 2.0F;
        this.duelCameraPosition[0] = perpendicular[0] + this.midpoint[0];
        this.duelCameraPosition[2] = perpendicular[2] + this.midpoint[2];
        this.duelCameraDirection[0] = -perpendicular[0];
        this.duelCameraDirection[2] = -perpendicular[2];
        return result;
    }


    /**
     * Moves the opponent along the player-to-opponent line so their separation equals 1.5 for
     * variant 1 and 0.9 otherwise. At a distance of 2.0 with variant 2, it shifts by 0.9 - 2.0 =
     * -1.1 along the direction, toward the player.
     */
    public final void keepAtDistance() {
        float[] offset = new float[]{0.0F, 0.0F, 0.0F};
        float distance;
        if (this.entities[this.opponentIndex].variant == 1) {
            distance = 1.5F;
        } else {
            distance = 0.9F;
        }

        offset[0] = this.entities[this.opponentIndex].position[0] - this.player.position[0];
        offset[2] = this.entities[this.opponentIndex].position[2] - this.player.position[2];
        float length = MathUtil.length(offset);
        float[] direction = MathUtil.normalize(offset);
        this.entities[this.opponentIndex].position[0] = this.entities[this.opponentIndex].position[0] + direction[0] * (distance - length);
        this.entities[this.opponentIndex].position[2] = this.entities[this.opponentIndex].position[2] + direction[2] * (distance - length);
    }

    /**
     * Returns the sign of the 2D cross product in the X-Z plane. From origin (0,0), first (1,0)
     * and second (0,1) give 1 * 1 - 0 * 0 = 1, which is true. Collinear points give false.
     */
    public final boolean isLeftOf(float[] origin, float[] first, float[] second) {
        float[] toFirst = new float[]{0.0F, 0.0F, 0.0F};
        float[] toSecond = new float[]{0.0F, 0.0F, 0.0F};
        toFirst[0] = first[0] - origin[0];
        toFirst[2] = first[2] - origin[2];
        toSecond[0] = second[0] - origin[0];
        toSecond[2] = second[2] - origin[2];
        double cross = toFirst[0] * toSecond[2] - toSecond[0] * toFirst[2];
        if (cross > 0.0D) {
            return true;
        }

        return false;
    }

    /**
     * The record holds, in order, int progress, int item tier, float elapsedTime and int
     * savedScore, 16 bytes in all. loadLevel must read the same order. The tier is 3, 2 or 1 for
     * the highest of items 4, 3 or 2 with a positive amount, otherwise 0. It is written even
     * without a player, so the layout stays fixed.
     */
    final boolean saveLevel() {
        RecordStore store = null;
        boolean saved = false;

        try {
            store = RecordStore.openRecordStore("level", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.progress);
            if (this.player != null) {
                if (this.player.items.items[4].amount > 0) {
                    out.writeInt(3);
                } else if (this.player.items.items[3].amount > 0) {
                    out.writeInt(2);
                } else if (this.player.items.items[2].amount > 0) {
                    out.writeInt(1);
                } else {
                    out.writeInt(0);
                }
            } else {
                out.writeInt(0);
            }

            out.writeFloat(this.elapsedTime);
            out.writeInt(this.savedScore);
            byte[] data = bytes.toByteArray();
            out.close();
            // The first save adds the record, and record stores number their first record 1. Later
            // saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            saved = true;
        } catch (Exception e) {
            saved = false;
        }

        return saved;
    }

    /**
     * Mirrors saveLevel's layout. The tier is read even when player is null so the later fields
     * stay aligned. Tiers restore items cumulatively at amount 1, and tier 0 leaves items
     * unchanged. An empty store still returns true with nothing changed.
     */
    final boolean loadLevel() {
        RecordStore store = null;
        boolean loaded = false;

        try {
            store = RecordStore.openRecordStore("level", true);
            if (store.getNumRecords() != 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bytes);
                this.progress = in.readInt();
                int itemLevel = in.readInt();
                if (this.player != null) {
                    switch (itemLevel) {
                        case 1:
                            this.player.items.items[2].amount = 1;
                            break;
                        case 2:
                            this.player.items.items[2].amount = 1;
                            this.player.items.items[3].amount = 1;
                            break;
                        case 3:
                            this.player.items.items[2].amount = 1;
                            this.player.items.items[3].amount = 1;
                            this.player.items.items[4].amount = 1;
                            break;
                        default:
                            break;
                    }
                }

                this.elapsedTime = in.readFloat();
                this.savedScore = in.readInt();
                in.close();
            }

            loaded = true;
        } catch (Exception e) {
            loaded = false;
        } finally {
            // The empty catch also absorbs the case where opening failed and store is still null.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return loaded;
    }

    /**
     * First sorts the five scores in descending order, moving each name with its score. Every
     * later slot that is larger is swapped forward: [3, 9, 5] becomes [9, 3, 5], then [9, 5, 3].
     * Only slots with a non-null name are written, as int and UTF pairs, so the record can hold
     * fewer than five entries.
     */
    final boolean saveScores() {
        for (int first = 0; first < 5; ++first) {
            for (int second = first; second < 5; ++second) {
                if (ScreenController.instance.highScores[second] > ScreenController.instance.highScores[first]) {
                    int score = ScreenController.instance.highScores[first];
                    String name = ScreenController.instance.highScoreNames[first];
                    ScreenController.instance.highScores[first] = ScreenController.instance.highScores[second];
                    ScreenController.instance.highScoreNames[first] = ScreenController.instance.highScoreNames[second];
                    ScreenController.instance.highScores[second] = score;
                    ScreenController.instance.highScoreNames[second] = name;
                }
            }
        }

        RecordStore store = null;
        boolean saved = false;

        try {
            store = RecordStore.openRecordStore("scores", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            for (this.slotIndex = 0; this.slotIndex < 5; ++this.slotIndex) {
                if (ScreenController.instance.highScoreNames[this.slotIndex] != null) {
                    out.writeInt(ScreenController.instance.highScores[this.slotIndex]);
                    out.writeUTF(ScreenController.instance.highScoreNames[this.slotIndex]);
                }
            }

            byte[] data = bytes.toByteArray();
            out.close();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            saved = true;
        } catch (Exception e) {
            saved = false;
        }

        return saved;
    }

    final boolean loadScores() {
        RecordStore store = null;
        boolean loaded = false;

        try {
            store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() != 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bytes);

                // only the named entries are saved
                for (int i = 0; i < 5 && in.available() > 0; ++i) {
                    ScreenController.instance.highScores[i] = in.readInt();
                    ScreenController.instance.highScoreNames[i] = in.readUTF();
                }

                in.close();
            }

            loaded = true;
        } catch (Exception e) {
            loaded = false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return loaded;
    }

    /**
     * Sets dying, which switches update into the round loop, and lays out ten blood drops left to
     * right. Each drop's X is the previous X plus the previous column-2 value plus 5. If the first
     * drop's column 2 is 12, it sits at X 0 and the next at 17. Column 1 ranges from 29 to 58,
     * column 2 from 10 to 29, column 4 from 0 to 2, and column 3 starts at 0.
     */
    final void startDying() {
        int x = -5;

        this.dying = true;

        for (int i = 0; i < 10; ++i) {
            x += 5;
            SceneRenderer.instance.bloodDrops[i][0] = x;
            SceneRenderer.instance.bloodDrops[i][1] = 29 + this.random.nextInt(30);
            SceneRenderer.instance.bloodDrops[i][2] = 10 + this.random.nextInt(20);
            SceneRenderer.instance.bloodDrops[i][3] = 0;
            SceneRenderer.instance.bloodDrops[i][4] = this.random.nextInt(3);
            x += SceneRenderer.instance.bloodDrops[i][2];
        }

    }

    /**
     * Formats milliseconds as minutes:seconds, padding only the seconds and never wrapping minutes
     * into hours. The cast truncates before dividing, so 125400 gives 125 s, "2:05", and 3725000
     * gives "62:05".
     */
    final String formatTime(float millis) {
        int seconds = (int) millis / 1000;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        String secondsText;
        if (seconds < 10) {
            secondsText = new StringBuffer().append("0").append(Integer.toString(seconds)).toString();
        } else {
            secondsText = Integer.toString(seconds);
        }

        return new StringBuffer().append(Integer.toString(minutes)).append(":").append(secondsText).toString();
    }


    /**
     * Drops the large references and asks the VM to collect them. After this the object cannot run
     * a frame, since update reaches player and entities.
     */
    final void release() {
        this.triggers = null;
        this.player = null;
        vectorMath = null;
        this.entities = null;
        System.gc();
    }
}
