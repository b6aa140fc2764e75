/*
 * Static handlers that trigger scripts call to change the game world. They spawn model groups into
 * SceneRenderer object slots, hide, queue or move them, edit trigger and zone state, and start
 * cut-scenes, timers, duels and the end-of-scene transition. Most handlers find their target by
 * indexing SceneRenderer.instance.objectSlots or by scanning GameLogic.instance.entities for a
 * matching slot, so spawnObject must have filled those first. One Transform is shared by
 * spawnObject and setObjectTransform and rebuilt on each call. Many handlers catch exceptions and
 * only print a message, so steps done before a failure stay applied.
 */
package underworld;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

final class TriggerActions {
    /**
     * Loop cursor of setRenderState's queue search, kept as a static field rather than a local.
     */
    static int renderIndex;
    /**
     * Cleared at the start of spawnObject and set only after the group is loaded, placed and
     * typed, so it stays false when loading throws.
     */
    static boolean objectLoaded = false;
    /**
     * Scratch transform rebuilt from identity on every spawnObject and setObjectTransform call
     * before it is handed to setTransform.
     */
    static Transform sharedTransform = new Transform();
    /**
     * Reseeded in setTriggerParams from the trigger range width before each pick.
     */
    static Random random = new Random();
    /**
     * Appearance with user ID 9 in the last type 61 model spawned; its texture unit 0 receives
     * stricksTexture.
     */
    static Appearance appearance;
    /**
     * Loaded on the first type 61 spawn and reused afterwards; stays null if loading fails.
     */
    static Image stricksImage = null;
    /**
     * Built again on every type 61 spawn from the cached stricksImage.
     */
    static Texture2D stricksTexture = null;
    
    
    
    /**
     * Loads the model for objectType into object slot slotIndex, places it, and for types 0, 100,
     * 101 and 102 also creates the matching game actor; any type not listed gets the arrow model.
     * Any exception ends the spawn silently, but the frame clock reset at the end still runs.
     */
    static final void spawnObject(int slotIndex, int objectType, float posX, float posY, float posZ, float rotX, float rotY, float rotZ) {
        TriggerActions.objectLoaded = false;

        try {
            // The node is created on first use only; an existing node keeps its other fields and
            // just gets a new group and type.
            if (SceneRenderer.instance.objectSlots[slotIndex] == null) {
                SceneRenderer.instance.objectSlots[slotIndex] = new SceneNode();
            }

            switch (objectType) {
                case 0:
                    SceneRenderer.instance.objectSlots[slotIndex].group = SceneRenderer.instance.loadGroup("/selena.m3g");
                    break;
                case 60:
                    SceneRenderer.instance.objectSlots[slotIndex].group = SceneRenderer.instance.loadGroup("/door1.m3g");
                    break;
                case 61:
                    SceneRenderer.instance.objectSlots[slotIndex].group = SceneRenderer.instance.loadGroup("/ml.m3g");
                    // Type 61 swaps texture unit 0 of the appearance with user ID 9 for a texture
                    // made from stricks01.png.
                    TriggerActions.appearance = (Appearance) SceneRenderer.instance.objectSlots[slotIndex].group.find(9);

                    try {
                        // The image is read once and cached; a load failure is ignored, leaving it
                        // null for the Image2D below.
                        if (TriggerActions.stricksImage == null) {
                            TriggerActions.stricksImage = Image.createImage("/stricks01.png");
                        }
                    } catch (Exception e) {}

                    // A new Texture2D is made on every type 61 spawn even though the image itself
                    // is cached.
                    TriggerActions.stricksTexture = new Texture2D(new Image2D(100, TriggerActions.stricksImage));
                    TriggerActions.stricksTexture.setBlending(224);
                    TriggerActions.appearance.setTexture(0, TriggerActions.stricksTexture);
                    break;
                case 100:
                    SceneRenderer.instance.objectSlots[slotIndex].group = SceneRenderer.instance.loadGroup("/lyc02.m3g");
                    break;
                case 101:
                    SceneRenderer.instance.objectSlots[slotIndex].group = SceneRenderer.instance.loadGroup("/lyc01.m3g");
                    break;
                case 102:
                    SceneRenderer.instance.objectSlots[slotIndex].group = SceneRenderer.instance.loadGroup("/lyc03.m3g");
                    break;
                default:
                    SceneRenderer.instance.objectSlots[slotIndex].group = SceneRenderer.instance.loadGroup("/arrow.m3g");
            }

            // animate(0) applies the animation state at time 0, so the model starts in its first
            // pose before it is placed.
            SceneRenderer.instance.objectSlots[slotIndex].group.animate(0);
            // Translation comes first and rotations follow in X, Y, Z order, so the model turns
            // about its own origin at the given position. For example, posX=2 and rotY=90 put the
            // origin at x=2 and turn the model about the vertical axis there.
            TriggerActions.sharedTransform.setIdentity();
            TriggerActions.sharedTransform.postTranslate(posX, posY, posZ);
            TriggerActions.sharedTransform.postRotate(rotX, 1.0F, 0.0F, 0.0F);
            TriggerActions.sharedTransform.postRotate(rotY, 0.0F, 1.0F, 0.0F);
            TriggerActions.sharedTransform.postRotate(rotZ, 0.0F, 0.0F, 1.0F);
            SceneRenderer.instance.objectSlots[slotIndex].group.setTransform(TriggerActions.sharedTransform);
            SceneRenderer.instance.objectSlots[slotIndex].type = objectType;
            // Set before any actor is built, so it reports a loaded model even if an actor
            // constructor throws.
            TriggerActions.objectLoaded = true;
            // Type 0 replaces the single player Monster, at scale 1.0.
            if (objectType == 0) {
                GameLogic.instance.player = new Monster(SceneRenderer.instance.objectSlots[slotIndex].group, posX, posY, posZ, 1.0F, rotX, rotY, rotZ, slotIndex);
            }

            // Types 100 to 102 each append a Player2 with a per-type scale and the pairs (1,50),
            // (2,30) and (3,1). entityCount is raised only after the assignment succeeds and never
            // drops here, so the entities array needs room for every such spawn.
            if (objectType == 100) {
                GameLogic.instance.entities[GameLogic.instance.entityCount] = new Player2(SceneRenderer.instance.objectSlots[slotIndex].group, posX, posY, posZ, 0.6F, rotX, rotY, rotZ, slotIndex, GameLogic.instance.entityCount, 1, 50);
                GameLogic.instance.entityCount++;
            }

            if (objectType == 101) {
                GameLogic.instance.entities[GameLogic.instance.entityCount] = new Player2(SceneRenderer.instance.objectSlots[slotIndex].group, posX, posY, posZ, 0.5F, rotX, rotY, rotZ, slotIndex, GameLogic.instance.entityCount, 2, 30);
                GameLogic.instance.entityCount++;
            }

            if (objectType == 102) {
                GameLogic.instance.entities[GameLogic.instance.entityCount] = new Player2(SceneRenderer.instance.objectSlots[slotIndex].group, posX, posY, posZ, 0.7F, rotX, rotY, rotZ, slotIndex, GameLogic.instance.entityCount, 3, 1);
                GameLogic.instance.entityCount++;
            }
        } catch (Exception e) {}

        // Restarting lastFrame at the current time keeps the time spent loading out of the next
        // frame's measured delta.
        GameLoop.instance.frameDelta = 0L;
        GameLoop.instance.lastFrame = System.currentTimeMillis();
    }

    /**
     * Marks the slot not dynamic and detaches its group from the world, leaving the node in
     * objectSlots. The slot must already hold a node, since the flag is written outside the try; a
     * failed removeChild is ignored.
     */
    static final void removeObject(int slotIndex) {
        SceneRenderer.instance.objectSlots[slotIndex].dynamic = 0;

        try {
            SceneRenderer.instance.world.removeChild(SceneRenderer.instance.objectSlots[slotIndex].group);
        } catch (Exception e) {}
    }

    /**
     * Sets mode on every entity whose slot equals entityId, so duplicates all change. Only a
     * change from mode 0 to mode 1 calls vibrate(800).
     */
    static final void setAIState(int entityId, int newState) {
        try {
            for(int index = 0; index < GameLogic.instance.entityCount; ++index) {
                if (GameLogic.instance.entities[index].slot == entityId) {
                    if (GameLogic.instance.entities[index].mode == 0 && newState == 1) {
                        GameMIDlet.instance.vibrate(800);
                    }

                    GameLogic.instance.entities[index].mode = newState;
                }
            }
        } catch (Exception e) {
            System.out.println(" TriggerActions.SetAIState Error ");
        }

    }

    /**
     * Adds amount of the item for objectId to the player's items. Not found, it is added with the
     * type stored in object slot objectId and label texts[10]; found, its amount is raised.
     */
    static final void objToInventory(int objectId, int amount) {
        try {
            int slotIndex;
            if ((slotIndex = GameLogic.instance.player.items.indexOfType(objectId)) == -1) {
                GameLogic.instance.player.items.addItem(SceneRenderer.instance.objectSlots[objectId].type, FontRenderer.instance.texts[10], 100, 0, amount);
            } else {
                // heldCount rises only when an existing stack goes from 0 to non-zero.
                if (GameLogic.instance.player.items.items[slotIndex].amount == 0) {
                    ++GameLogic.instance.player.items.heldCount;
                }

                // Whenever heldCount is 1 at this point, this slot becomes selectedItem, for
                // example when an emptied stack is refilled while nothing else is held.
                if (GameLogic.instance.player.items.heldCount == 1) {
                    SceneRenderer.instance.selectedItem = slotIndex;
                }

                GameLogic.instance.player.items.items[slotIndex].amount += amount;
            }
        } catch (Exception e) {
            System.out.println("TriggerActions.ObjToInventory Error");
        }

    }

    /**
     * Redefines how an object is drawn. Any render-queue entry for objectId is removed first, then
     * the group's rendering is switched by visibility. dynamic 1 attaches the group to the world
     * graph; dynamic 0 disables the live group and appends a new queue Layer holding the group, a
     * visible flag and a copy of its transform. Other dynamic values only change the enable flag.
     */
    static final void setRenderState(int objectId, int visibility, int dynamic) {
        try {
            if (SceneRenderer.instance.objectSlots[objectId] != null) {
                int index;
                try {
                    // Only the first matching entry is removed; the break ends the scan after the
                    // shift.
                    for(TriggerActions.renderIndex = 0; TriggerActions.renderIndex < SceneRenderer.instance.queueSize; ++TriggerActions.renderIndex) {
                        if (SceneRenderer.instance.renderQueue[TriggerActions.renderIndex].index == objectId) {
                            // Every entry after the match moves one place left, then queueSize
                            // drops by one, so queue order is kept.
                            for(index = TriggerActions.renderIndex; index < SceneRenderer.instance.queueSize; ++index) {
                                SceneRenderer.instance.renderQueue[index] = SceneRenderer.instance.renderQueue[index + 1];
                            }

                            SceneRenderer.instance.queueSize--;
                            break;
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error in SetRenderState()");
                }

                if (visibility == 0) {
                    SceneRenderer.instance.objectSlots[objectId].group.setRenderingEnable(false);
                } else {
                    SceneRenderer.instance.objectSlots[objectId].group.setRenderingEnable(true);
                }

                // If the group already has a parent, M3G's addChild throws; the details are
                // printed and the slot still stays marked dynamic.
                if (dynamic == 1) {
                    SceneRenderer.instance.objectSlots[objectId].dynamic = 1;

                    try {
                        SceneRenderer.instance.world.addChild(SceneRenderer.instance.objectSlots[objectId].group);
                    } catch (Exception e) {
                        System.out.println("Error !!!!!");
                        System.out.println("Class: " + e.getClass());
                        System.out.println("Msg: " + e.getMessage());
                        System.out.println("Str: " + e.toString());
                        System.out.println("Stack: ");
                        e.printStackTrace();
                    }
                }

                // For static objects the requested visibility is stored on the queue entry while
                // the group itself is disabled.
                if (dynamic == 0) {
                    SceneRenderer.instance.objectSlots[objectId].group.setRenderingEnable(false);
                    SceneRenderer.instance.objectSlots[objectId].dynamic = 0;
                    SceneRenderer.instance.renderQueue[SceneRenderer.instance.queueSize] = new Layer();
                    SceneRenderer.instance.renderQueue[SceneRenderer.instance.queueSize].group = SceneRenderer.instance.objectSlots[objectId].group;
                    if (visibility == 0) {
                        SceneRenderer.instance.renderQueue[SceneRenderer.instance.queueSize].visible = false;
                    } else {
                        SceneRenderer.instance.renderQueue[SceneRenderer.instance.queueSize].visible = true;
                    }

                    index = SceneRenderer.instance.queueSize;
                    // getTransform copies into the entry's own transform, so later moves of the
                    // group do not change the queued copy.
                    SceneRenderer.instance.objectSlots[objectId].group.getTransform(SceneRenderer.instance.renderQueue[index].transform);
                    SceneRenderer.instance.renderQueue[SceneRenderer.instance.queueSize].index = objectId;
                    SceneRenderer.instance.queueSize++;
                }
            }
        } catch (Exception e) {
            System.out.println(" TriggerActions.SetRenderState Error ");
        }

    }

    /**
     * Sets state on the first trigger whose id matches and, if it has once-actions, refills
     * onceActionCount from onceActionTotal. Indices 0 through triggerCount inclusive are scanned.
     */
    static final void setTriggerState(int triggerId, int state) {
        try {
            for(int index = 0; index <= GameLogic.instance.triggerCount; ++index) {
                if (GameLogic.instance.triggers[index].id == triggerId) {
                    GameLogic.instance.triggers[index].state = state;
                    if (GameLogic.instance.triggers[index].onceActionTotal != 0) {
                        GameLogic.instance.triggers[index].onceActionCount = GameLogic.instance.triggers[index].onceActionTotal;
                    }

                    return;
                }
            }
        } catch (Exception e) {
            System.out.println(" TriggerActions.SetTriggerState Error ");
        }

    }

    /**
     * Picks one trigger at firstTrigger plus an offset from 0 to the range width and writes the
     * monster's x and z into it: params 0 and 1 of type 1 conditions, and params 2 and 4 of kind 1
     * entries in all three action lists.
     */
    static final void setTriggerParams(int firstTrigger, int lastTrigger, int monsterId) {
        try {
            int found = 0;

            int monsterIndex;
            int index;
            int i;
            for(monsterIndex = 0; monsterIndex < GameLogic.instance.entityCount; ++monsterIndex) {
                if (GameLogic.instance.entities[monsterIndex].slot == monsterId) {
                    found = 1;
                    break;
                }
            }

            if (found == 0) {
                System.out.println("!!!!!!!!  cant find monster whitj ID=" + monsterId + "   !!!!!!!!!!");
            }

            // Seeding with the range width makes the pick repeatable for a given gap. For triggers
            // 5 and 8 the seed is 3 and the offset comes from nextInt(4), so trigger 5, 6, 7 or 8;
            // equal bounds always use firstTrigger.
            random.setSeed(Math.abs(firstTrigger - lastTrigger));
            i = 0;
            if (firstTrigger != lastTrigger) {
                i = random.nextInt(Math.abs(firstTrigger - lastTrigger) + 1);
            }

            if (firstTrigger + i > GameLogic.instance.triggerCount) {
                System.out.println("!!!!!!!!  triggerIdFiR+index > GameLogic.self.triggersCount  !!!!!!!!!!");
            }

            for(index = 0; index < GameLogic.instance.triggers[firstTrigger + i].conditionCount; ++index) {
                if (GameLogic.instance.triggers[firstTrigger + i].conditions[index].type == 1) {
                    // Only x and z, position indices 0 and 2, are copied; index 1 is not written.
                    GameLogic.instance.triggers[firstTrigger + i].conditions[index].params[0] = GameLogic.instance.entities[monsterIndex].position[0];
                    GameLogic.instance.triggers[firstTrigger + i].conditions[index].params[1] = GameLogic.instance.entities[monsterIndex].position[2];
                }
            }

            // Bounded by onceActionCount rather than onceActionTotal, so once the count has
            // dropped fewer entries are patched; setTriggerState refills it.
            for(index = 0; index < GameLogic.instance.triggers[firstTrigger + i].onceActionCount; ++index) {
                if (GameLogic.instance.triggers[firstTrigger + i].onceActions[index].kind == 1) {
                    GameLogic.instance.triggers[firstTrigger + i].onceActions[index].params[2] = GameLogic.instance.entities[monsterIndex].position[0];
                    GameLogic.instance.triggers[firstTrigger + i].onceActions[index].params[4] = GameLogic.instance.entities[monsterIndex].position[2];
                }
            }

            for(index = 0; index < GameLogic.instance.triggers[firstTrigger + i].elseActionCount; ++index) {
                if (GameLogic.instance.triggers[firstTrigger + i].elseActions[index].kind == 1) {
                    GameLogic.instance.triggers[firstTrigger + i].elseActions[index].params[2] = GameLogic.instance.entities[monsterIndex].position[0];
                    GameLogic.instance.triggers[firstTrigger + i].elseActions[index].params[4] = GameLogic.instance.entities[monsterIndex].position[2];
                }
            }

            for(index = 0; index < GameLogic.instance.triggers[firstTrigger + i].actionCount; ++index) {
                if (GameLogic.instance.triggers[firstTrigger + i].actions[index].kind == 1) {
                    GameLogic.instance.triggers[firstTrigger + i].actions[index].params[2] = GameLogic.instance.entities[monsterIndex].position[0];
                    GameLogic.instance.triggers[firstTrigger + i].actions[index].params[4] = GameLogic.instance.entities[monsterIndex].position[2];
                }
            }

            return;
        } catch (Exception e) {
            System.out.println(" TriggerActions.SetTriggerParams Error ");
        }

    }

    /**
     * Passes y and duration to showFloatText, drawn over the background image at full screen
     * width. Message 6 is varied at random: it shows messages[6], texts[86] or texts[87], one in
     * three each; any other message is shown as is.
     */
    static final void showText(int message, int unusedFirst, int unusedSecond, int y, int unusedThird, int unusedFourth, int duration) {
        // A new unseeded Random is made per call, separate from the seeded shared field.
        Random random = new Random();
        int variant = 0;
        if (message == 6) {
            variant = random.nextInt(3);
        }

        switch (variant) {
            case 0:
                ScreenController.instance.font.showFloatText(ScreenController.instance.backgroundImage, SceneRenderer.instance.messages[message], y, 1, 1, 0, GameScreen.screenWidth, true, duration, false);
                return;
            case 1:
                ScreenController.instance.font.showFloatText(ScreenController.instance.backgroundImage, FontRenderer.instance.texts[86], y, 1, 1, 0, GameScreen.screenWidth, true, duration, false);
                return;
            case 2:
                ScreenController.instance.font.showFloatText(ScreenController.instance.backgroundImage, FontRenderer.instance.texts[87], y, 1, 1, 0, GameScreen.screenWidth, true, duration, false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets a square's kind to 0 or 1 and marks it mapped. Ids from 0 through squareCount inclusive
     * are accepted; anything else, or a state outside 0 and 1, only prints a message.
     */
    static final void setZoneState(int zoneId, int newState) {
        try {
            if (zoneId <= SceneRenderer.instance.squareCount && zoneId >= 0) {
                if (newState >= 0 && newState <= 1) {
                    SceneRenderer.instance.squares[zoneId].kind = newState;
                    SceneRenderer.instance.squares[zoneId].mapped = true;
                } else {
                    System.out.println("Wrong second parametr!");
                }
            } else {
                System.out.println("Cant find zone with ID=" + zoneId);
            }
        } catch (Exception e) {
            System.out.println("<TriggerActions.SetZoneState()> ERROR");
        }

    }

    /**
     * Ids of 0 or below keep the current camera, but the scene is rerendered either way.
     */
    static final void setCamera(int cameraId) {
        if (cameraId > 0) {
            GameLogic.instance.currentCamera = cameraId;
        }

        SceneRenderer.instance.renderScene();
    }

    /**
     * Saves the current camera in previousCamera, switches to cameraId and stores the cut-scene
     * timing, animation and message arguments on GameLogic, then puts the player's animator in
     * state 1 and rerenders.
     */
    static final void startCutScene(int cameraId, int duration, int animIndex, int animPhase, int animEnd, int message) {
        try {
            GameLogic.instance.animating = true;
            // With a positive duration, animTime starts at 0 for animPhase 0 and at duration
            // otherwise, e.g. duration 300 with phase 1 gives 300; a duration of 0 or less leaves
            // animTime as it was.
            if (duration > 0) {
                if (animPhase == 0) {
                    GameLogic.instance.animTime = 0;
                } else {
                    GameLogic.instance.animTime = duration;
                }
            }

            GameLogic.instance.animLength = duration;
            GameLogic.instance.animIndex = animIndex;
            GameLogic.instance.animPhase = animPhase;
            GameLogic.instance.animEnd = animEnd;
            GameLogic.instance.previousCamera = GameLogic.instance.currentCamera;
            GameLogic.instance.currentCamera = cameraId;
            GameLogic.instance.animArg = message;
            // defaultMessage takes the message text now, while animArg keeps its index.
            SceneRenderer.instance.defaultMessage = SceneRenderer.instance.messages[message];
            GameLogic.instance.player.animator.setState(1);
            SceneRenderer.instance.renderScene();
        } catch (Exception e) {
            System.out.println("<TriggerActions.CutScene()> ERROR");
        }

    }

    /**
     * Places the object with the same translate-then-rotate order as spawnObject and keeps game
     * state in step: a type 0 slot updates the player, a type 100 slot the first entity using that
     * slot. Only rotY is copied, as yaw; types 101 and 102 move the model alone.
     */
    static final void setObjectTransform(int slotIndex, float posX, float posY, float posZ, float rotX, float rotY, float rotZ) {
        TriggerActions.sharedTransform.setIdentity();
        TriggerActions.sharedTransform.postTranslate(posX, posY, posZ);
        TriggerActions.sharedTransform.postRotate(rotX, 1.0F, 0.0F, 0.0F);
        TriggerActions.sharedTransform.postRotate(rotY, 0.0F, 1.0F, 0.0F);
        TriggerActions.sharedTransform.postRotate(rotZ, 0.0F, 0.0F, 1.0F);
        if (SceneRenderer.instance.objectSlots[slotIndex].type == 0) {
            GameLogic.instance.player.position[0] = posX;
            GameLogic.instance.player.position[1] = posY;
            GameLogic.instance.player.position[2] = posZ;
            GameLogic.instance.player.yaw = rotY;
        }

        if (SceneRenderer.instance.objectSlots[slotIndex].type == 100) {
            // The search has no upper bound, so a type 100 slot must have a matching entity.
            int entityIndex = 0;
            // the creature spawned into this slot
            while (GameLogic.instance.entities[entityIndex].slot != slotIndex) {
                ++entityIndex;
            }
            GameLogic.instance.entities[entityIndex].position[0] = posX;
            GameLogic.instance.entities[entityIndex].position[1] = posY;
            GameLogic.instance.entities[entityIndex].position[2] = posZ;
            GameLogic.instance.entities[entityIndex].yaw = rotY;
        }

        SceneRenderer.instance.objectSlots[slotIndex].group.setTransform(TriggerActions.sharedTransform);
    }

    /**
     * Marks the timer running and restarts its count from 0; timer must index both arrays.
     */
    static final void startTimer(int timer) {
        GameLogic.instance.timerRunning[timer] = 1;
        GameLogic.instance.timers[timer] = 0L;
    }

    /**
     * Ends the current scene. gridLevel takes progress before any increment; outcome 1 marks the
     * player kind 1. For example progress 3, outcome 0 and kind 0 give gridLevel 3, progress 4,
     * elapsedTime increased by gameTime, and screen 106 with music state 3.
     */
    static final void advanceScene(int outcome) {
        System.out.println("14--->> " + outcome);
        GameLogic.instance.gridLevel = GameLogic.instance.progress;
        if (outcome == 1) {
            GameLogic.instance.player.kind = 1;
        }

        if (GameLogic.instance.player.kind == 0 && outcome != 1) {
            GameLogic.instance.progress++;
            GameLogic.instance.elapsedTime += GameLoop.instance.gameTime;
        }

        // A kind 1 player not already dying starts the dying sequence with dyingTimer reset; every
        // other case goes to screen 106.
        if (!GameLogic.instance.dying && GameLogic.instance.player.kind == 1) {
            SceneRenderer.instance.dyingTimer = 0.0F;
            GameLogic.instance.startDying();
            // The condition is evaluated again after startDying, so the printed value shows the
            // state that call left.
            System.out.println("/t" + (!GameLogic.instance.dying && GameLogic.instance.player.kind == 1));
        } else {
            System.out.println("15--->> " + outcome);
            ScreenController.instance.setScreen(106);
            MusicManager.instance.setState(3);
        }

    }

    /**
     * Starts a duel with the first entity whose slot is monsterId, but only when it is not busy,
     * has kind 0 and its animator is not in state 4. Both fighters enter animator state 7 and one
     * frame is drawn from the duel camera; an unknown id only prints a message.
     */
    static final void aggroMonster(int monsterId, int unusedArg, int rounds, int roundTime) {
        int monsterIndex = 0;
        int found = 0;

        for(monsterIndex = 0; monsterIndex < GameLogic.instance.entityCount; ++monsterIndex) {
            if (GameLogic.instance.entities[monsterIndex].slot == monsterId) {
                found = 1;
                break;
            }
        }

        if (found == 0) {
            System.out.println("!!!!!!!!  cant find monster whitj ID=" + monsterId + "   !!!!!!!!!!");
            return;
        }

        if (!GameLogic.instance.entities[monsterIndex].busy) {
            GameLogic.instance.opponentIndex = monsterIndex;
            GameLogic.instance.roundTime = roundTime;
            GameLogic.instance.maxRounds = rounds;
            if (GameLogic.instance.entities[monsterIndex].kind == 0) {
                if (GameLogic.instance.entities[monsterIndex].animator.state != 4) {
                    GameLogic.instance.keepAtDistance();
                    // Adding 180 degrees to the monster's yaw turns the player to face it, e.g.
                    // monster yaw 30 gives player yaw 210.
                    GameLogic.instance.player.yaw = GameLogic.instance.entities[monsterIndex].yaw + 180.0F;
                    GameLogic.instance.entities[monsterIndex].animator.setState(7);
                    GameLogic.instance.player.animator.setState(7);
                    GameLogic.instance.inDuel = true;
                    SceneRenderer.instance.scrollX = GameScreen.screenWidth;
                    SceneRenderer.instance.digitTime = 0;
                    // The HUD scroll starts at the screen's right edge with a speed of hudCenterX
                    // over a quarter of roundTime, e.g. hudCenterX 100 and roundTime 400 give 100
                    // / 100 = 1.
                    SceneRenderer.instance.scrollSpeed = SceneRenderer.instance.hudCenterX / (roundTime / 4);
                    // player.update runs before the camera is computed, so the camera reads the
                    // player's updated position.
                    GameLogic.instance.player.update();
                    GameLogic.instance.computeDuelCamera(GameLogic.instance.player.position, GameLogic.instance.entities[monsterIndex].position, SceneRenderer.instance.direction);
                    float[] forward = new float[]{0.0F, 0.0F, -1.0F};
                    float[] viewAngles = new float[]{0.0F, 0.0F, 0.0F};
                    viewAngles[0] = 0.0F;
                    // Camera yaw is the angle between the duel direction and the -Z forward axis;
                    // pitch and roll stay 0 and the camera height is fixed at 1.2.
                    viewAngles[1] = MathUtil.angleBetween(GameLogic.instance.duelCameraDirection, forward);
                    viewAngles[2] = 0.0F;
                    GameLogic.instance.duelCameraPosition[1] = 1.2F;
                    GameLogic.instance.entities[monsterIndex].update(GameLogic.instance.player.position);
                    SceneRenderer.instance.renderView(false, GameLogic.instance.duelCameraPosition, viewAngles, 70.0F);
                }
            }
        }

    }

    /**
     * Subtracts deltaTime only from entities whose slot is monsterId, but the checks below run for
     * every entity. For example, cooldown 100 minus 1000 gives -900, which puts the animator into
     * state 5.
     */
    static final void updateMonsterTimer(int monsterId, int deltaTime) {
        for(int index = 0; index < GameLogic.instance.entityCount; ++index) {
            if (GameLogic.instance.entities[index].slot == monsterId) {
                GameLogic.instance.entities[index].cooldown -= deltaTime;
            }

            if (GameLogic.instance.entities[index].cooldown <= -900) {
                // The state is checked first so setState(5) is not called again while already in
                // 5.
                if (GameLogic.instance.entities[index].animator.state != 5) {
                    GameLogic.instance.entities[index].animator.setState(5);
                }
            }

            // Any variant 3 entity still above -900 stops routing, starts carrying, enters state 5
            // and is updated with the player position on each call, without the guard used above.
            if (GameLogic.instance.entities[index].variant == 3 && GameLogic.instance.entities[index].cooldown > -900) {
                GameLogic.instance.entities[index].routing = false;
                GameLogic.instance.entities[index].carrying = true;
                GameLogic.instance.entities[index].animator.setState(5);
                GameLogic.instance.entities[index].update(GameLogic.instance.player.position);
            }
        }

    }
}
