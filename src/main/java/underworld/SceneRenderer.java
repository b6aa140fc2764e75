/*
 * Loads a level's 3D scene and draws it, together with a 2D overlay, using the M3G and MIDP
 * graphics APIs. Loading comes first. computeLayout reads squares.bin, which holds the floor
 * polygons used for the map, and objects.bin, which holds meshes taken from block.m3g, placed
 * nodes, lights and per-camera draw lists. It then fits the map to the screen. renderView draws
 * the current camera's draw list and a queue of dynamic layers into the off-screen backBuffer.
 * loadWorld makes backBuffer the World's background image, so renderFrame only renders the World
 * on top of it and then draws the HUD. Most state is shared through fields: the static instance,
 * the loopIndex and innerIndex counters, and indices read from GameLogic.instance.
 */
package underworld;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * Acts as a singleton: the constructor stores itself in the static instance, and other code,
 * including the loaders here, reaches it through that field.
 */
final class SceneRenderer {

    /**
     * Set by the constructor, so it always refers to the most recently constructed renderer.
     */
    static SceneRenderer instance;
    
    /**
     * Obtained from Graphics3D.getInstance(); release() resets its lights and camera before
     * dropping it.
     */
    Graphics3D graphics = null;
    World world = null;
    /**
     * Fixed 192x240 RGB image, whatever the screen size. renderView and renderBackgroundView
     * render the static scene into it, and loadWorld and resetCamera make it the background's
     * image.
     */
    Image2D backBuffer = null;
    Camera camera = null;
    Background background = null;
    
    /**
     * Indexed by slot number. updateMeshVisibility checks slots 1 to 59, drawMap checks only slots
     * 0 to 19, and renderView reaches a slot through each queued layer's index.
     */
    SceneNode[] objectSlots = new SceneNode[60];
    /**
     * The first queueSize entries are drawn by renderView after the camera's static draw list.
     * unloadLevel nulls every entry and sets queueSize to 0.
     */
    Layer[] renderQueue = new Layer[60];
    int queueSize = 0;

    /**
     * drawMessage draws nothing while this is false; unloadLevel clears it.
     */
    boolean showMessage = false;
    /**
     * A value of -1 makes drawHud show defaultMessage. Any other value indexes GameLogic's
     * triggers, whose message field in turn indexes messages.
     */
    int messageIndex = 0;
    String defaultMessage = "";
    private InputStream resourceStream;
    
    /**
     * Number of valid entries in squares, as read from squares.bin. It bounds the map,
     * bounding-box and unload loops.
     */
    int squareCount = 0;
    Marker[] squares = new Marker[50];
    Group pointerGroup = null;
    
    /**
     * Looked up both by a trigger's message index and by GameLogic's animPhase, so the two share
     * one index space of 50.
     */
    String[] messages = new String[50];
    int selectedItem = 0;
    /**
     * A field rather than a local, so it must not be used by two of these methods at once. After
     * renderView or renderBackgroundView throws, it still holds the position in the draw list that
     * failed, and the diagnostic print reports it.
     */
    int loopIndex;
    
    /**
     * Scratch objects that are reused rather than allocated per call. matrix receives
     * Transform.get's row-major 4x4 values, so indices 3, 7 and 11 hold the translation.
     */
    Transform transform = new Transform();
    Transform tempTransform = new Transform();
    float[] matrix = new float[16];
    float[] offset = new float[]{0, 0, 0};
    float[] position = new float[]{0, 0, 0};
    float[] direction = new float[]{0, 0, 0};
    
    /**
     * Indexed by the node id stored in objects.bin, not by load order. Each entry pairs an index
     * into meshGroups with the node's placement transform.
     */
    SceneTransform[] nodeEntries = new SceneTransform[499];
    int nodeCount = 0;
    int lightCount = 0;
    
    /**
     * Indexed by camera id. Each entry holds a position, a transform, a field of view and an
     * indices list. A list value below 500 is a nodeEntries id; a value of 500 or more names light
     * slot value-500.
     */
    TileData[] cameras = new TileData[50];
    int cameraCount = 0;
    
    /**
     * Counterparts of nodeEntries, cameras and lights for the level 99 scene. loadLevel99Objects
     * fills them and renderBackgroundView draws them through GameLogic's menuCamera.
     */
    SceneTransform[] bgNodes = new SceneTransform[200];
    int bgNodeCount = 0;
    int bgLightCount = 0;
    
    TileData[] bgCameras = new TileData[5];
    int bgCameraCount = 0;
    
    Light[] bgLights = new Light[10];
    Transform[] bgLightTransforms = new Transform[10];
    
    /**
     * Scratch light slot, computed as a draw-list value minus 500.
     */
    int lightIndex = 0;
    
    /**
     * Indexed by the slot numbers given in objects.bin. The level loader and the level 99 loader
     * both write here, so whichever runs last owns any shared slot.
     */
    Group[] meshGroups = new Group[35];
    int meshGroupCount = 0;
    
    int innerIndex = 0;
    
    /**
     * Slots are light ids minus 500, so ids 500 to 539 fit; lightTransforms uses the same slots.
     */
    Light[] lights = new Light[40];
    Transform[] lightTransforms = new Transform[40];
    
    /**
     * Loaded from block.m3g only when null. unloadLevel keeps it and release() drops it, so its
     * meshes and appearance are shared across levels.
     */
    World blockWorld = null;
    boolean mapShown = false;
    Group menuModel = null;
    Background menuBackground = null;
    Image heartIcon = null;
    Image menuSignIcon = null;
    Image gunAmmoIcon = null;
    Image rifleAmmoIcon = null;
    Image shotgunAmmoIcon = null;
    
    float cameraFov = 0;
    int dropStep = 0;
    /**
     * Length of the dying effect in milliseconds, and the denominator of dropSpeed.
     */
    int dyingTime = 5000;
    float dyingTimer = 0;
    /**
     * Example: on a 320-pixel-high screen dropLength is 350 and dropSpeed is 350/5000 = 0.07
     * pixels per millisecond.
     */
    float dropLength = 0;
    float dropSpeed = 0;
    
    /**
     * Ten drops of five ints each, read by drawStatusBars: [0] left x, [1] current length, [2]
     * width, [3] a nonzero pause flag that stops growth, and [4] a nonzero flag that suppresses
     * the bridge to the previous drop.
     */
    int[][] bloodDrops = new int[][]{
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0},
        new int[]{0, 0, 0, 0, 0}
    };
    
    /**
     * The map transform fields below are written by computeLayout. A world point (x, y) is drawn
     * at (mapOffsetX + mapScale*x, mapOffsetY + mapScale*y).
     */
    float mapScale = 0;
    float mapScaleY = 0;
    float mapOffsetY = 0;
    float minX = 0;
    float maxX = 0;
    float minY = 0;
    float maxY = 0;
    float mapOffsetX = 0;
    /**
     * Horizontal position of the duel number. drawHud only ever decreases it, at scrollSpeed
     * pixels per millisecond.
     */
    float scrollX = 0;
    /**
     * Milliseconds accumulated while a duel is on. drawHud only ever increases it.
     */
    int digitTime = 0;
    float hudCenterX = 0;
    float scrollSpeed = 0;
    /**
     * The inventory arrows sit blinkBase pixels in from each edge and move one pixel outward
     * during the second half of each one-second blinkTimer cycle.
     */
    int blinkBase = 10;
    int blinkOffset = 0;
    int blinkTimer = 0;
    
    /**
     * Sets up the 3D context, the back buffer, the camera and backgrounds, and the HUD icons.
     * Because it publishes itself as instance, it must run before any code that uses
     * SceneRenderer.instance.
     */
    SceneRenderer() {
        instance = this;
        graphics = Graphics3D.getInstance();
        // The viewport covers the whole screen even though the back buffer is 192x240.
        graphics.setViewport(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        backBuffer = new Image2D(Image2D.RGB, 192, 240);
        background = new Background();
        menuBackground = new Background();
        camera = new Camera();
        // The icons are loaded in order inside one try block. A failed load is swallowed, so that
        // icon and every icon after it stay null.
        try {
            if (heartIcon == null) {
                heartIcon = Image.createImage("/hud_heart.png");
            }
            if (menuSignIcon == null) {
                menuSignIcon = Image.createImage("/menusign.png");
            }
            if (gunAmmoIcon == null) {
                gunAmmoIcon = Image.createImage("/gun_ammo.png");
            }
            if (rifleAmmoIcon == null) {
                rifleAmmoIcon = Image.createImage("/rifle_ammo.png");
            }
            if (shotgunAmmoIcon == null) {
                shotgunAmmoIcon = Image.createImage("/sg_ammo.png");
            }
        }
        catch (Exception exception) {}
        // The drops must travel the full screen height plus 30 pixels in dyingTime milliseconds.
        dropLength = GameScreen.screenHeight + 30;
        dropSpeed = dropLength / dyingTime;
        // Example: on a 240-pixel-wide screen this is 125.
        hudCenterX = ((GameScreen.screenWidth / 2) + 5);
        for (int i = 0; i < 60; i++) {
            objectSlots[i] = null;
        }
    }

    /**
     * Shows or hides dynamic objects according to how far they are from the player. Within 10
     * units, type 0 objects are shown and other types are shown only if GameLogic reports a line
     * of sight from the current camera. Beyond 10 units, dynamic objects are hidden. Objects whose
     * dynamic flag is not 1 are never changed here, except that type 1 groups are animated at any
     * distance.
     */
    final void updateMeshVisibility() {
        // Starts at 1, so slot 0 is never animated or hidden here.
        for (loopIndex = 1; loopIndex < 60; loopIndex++) {
            if (objectSlots[loopIndex] == null || objectSlots[loopIndex].group == null) {
                continue;
            }
            // The group's local transform supplies its position. The offset takes world position
            // from matrix[3], matrix[7] and matrix[11], the translation column.
            objectSlots[loopIndex].group.getTransform(transform);
            transform.get(matrix);
            offset[0] = GameLogic.instance.player.position[0] - matrix[3];
            offset[1] = GameLogic.instance.player.position[1] - matrix[7];
            offset[2] = GameLogic.instance.player.position[2] - matrix[11];
            if (objectSlots[loopIndex].type == 1) {
                // Truncates GameLoop's now to int milliseconds for M3G animation.
                objectSlots[loopIndex].group.animate((int)GameLoop.instance.now);
            }
            // Compares the full 3D distance, including height, with 10.
            if (MathUtil.length(offset) < 10.0f) {
                if (objectSlots[loopIndex].dynamic != 1) {
                    continue;
                }
                position[0] = matrix[3];
                position[1] = matrix[7];
                position[2] = matrix[11];
                // Only the camera's x and z are copied. direction[1] is never written in this
                // class, so it stays 0 from its initializer.
                direction[0] = cameras[GameLogic.instance.currentCamera].position[0];
                direction[2] = cameras[GameLogic.instance.currentCamera].position[2];
                if (objectSlots[loopIndex].type != 0) {
                    if (GameLogic.instance.hasLineOfSight(direction, position)) {
                        objectSlots[loopIndex].group.setRenderingEnable(true);
                    } else {
                        objectSlots[loopIndex].group.setRenderingEnable(false);
                    }
                } else {
                    objectSlots[loopIndex].group.setRenderingEnable(true);
                }
                // In a duel the opponent's slot is forced visible even when the line-of-sight test
                // hid it.
                if (GameLogic.instance.inDuel && loopIndex == GameLogic.instance.entities[GameLogic.instance.opponentIndex].slot) {
                    objectSlots[loopIndex].group.setRenderingEnable(true);
                }
                // Every entity whose animator is in state 3 has its root shown. This loop runs
                // again for each nearby dynamic slot, so the same roots are re-enabled repeatedly.
                for (int i = 0; i < GameLogic.instance.entityCount; i++) {
                    if (GameLogic.instance.entities[i].animator.state != 3) {
                        continue;
                    }
                    GameLogic.instance.entities[i].root.setRenderingEnable(true);
                }
                continue;
            }
            if (objectSlots[loopIndex].dynamic != 1) {
                continue;
            }
            objectSlots[loopIndex].group.setRenderingEnable(false);
        }
    }

    /**
     * Runs the loading steps of a level in a fixed order. It reads the squares, then the objects,
     * then rebuilds GameLogic's grid only when it was built for a different level. Next it
     * registers lights and fits the mapped squares into the screen. drawLoadingDots is called
     * between steps to animate the loading line.
     */
    final void computeLayout() {
        loadSquares();
        instance.drawLoadingDots();
        loadObjects();
        instance.drawLoadingDots();
        if (GameLogic.instance.gridLevel != GameLogic.instance.progress) {
            GameLogic.instance.buildGrid();
        }
        // At most the first eight lights are registered globally. renderView calls resetLights and
        // then adds lights from the draw list, so these globals last only until the next
        // renderView.
        if (lightCount >= 8) {
            for (loopIndex = 0; loopIndex < 8; loopIndex++) {
                graphics.addLight(lights[loopIndex], lightTransforms[loopIndex]);
            }
        } else {
            for (loopIndex = 0; loopIndex < lightCount; loopIndex++) {
                graphics.addLight(lights[loopIndex], lightTransforms[loopIndex]);
            }
        }
        instance.drawLoadingDots();
        // The bounds start at 0 rather than at the first corner, so the box always contains the
        // origin.
        minY = 0;
        maxY = 0;
        minX = 0;
        maxX = 0;
        mapScale = 0;
        mapScaleY = 0;
        for (loopIndex = 0; loopIndex < squareCount; loopIndex++) {
            // Corners 0 to 3 are read for every square, whatever its cornerCount. Each new extreme
            // is truncated toward zero by the int cast.
            for (innerIndex = 0; innerIndex <= 3; innerIndex++) {
                if (squares[loopIndex].corners[innerIndex][0] < minX) {
                    minX = (int)squares[loopIndex].corners[innerIndex][0];
                }
                if (squares[loopIndex].corners[innerIndex][0] > maxX) {
                    maxX = (int)squares[loopIndex].corners[innerIndex][0];
                }
                if (squares[loopIndex].corners[innerIndex][1] < minY) {
                    minY = (int)squares[loopIndex].corners[innerIndex][1];
                }
                if (squares[loopIndex].corners[innerIndex][1] <= maxY) {
                    continue;
                }
                maxY = (int)squares[loopIndex].corners[innerIndex][1];
            }
        }
        instance.drawLoadingDots();
        // A one-unit margin on each side keeps edge polygons off the screen border.
        minY -= 1.0f;
        maxY += 1.0f;
        minX -= 1.0f;
        maxX += 1.0f;
        // One scale is used for both axes. Example: a 240x320 screen with x bounds -1..21 and y
        // bounds -1..31 gives 232/22 ≈ 10.55 and 275/32 ≈ 8.59; the smaller, 8.59, wins so the map
        // keeps its aspect ratio.
        mapScale = (GameScreen.screenWidth - 8) / (maxX - minX);
        mapScaleY = (GameScreen.screenHeight - 45) / (maxY - minY);
        if (mapScaleY < mapScale) {
            mapScale = mapScaleY;
        }
        // Puts minX at screen x = 4. Continuing the example, 1*8.59 + 4 = 12.59.
        mapOffsetX = -(minX * mapScale) + 4.0f;
        // Centres the map height h = (int)(maxY-minY)*mapScale vertically in the band from y = 45
        // to the screen bottom, so minY lands at about (screenHeight + 45 - h)/2. In the example h
        // = 275, and minY lands at 53 - 8.59 ≈ 44.4, close to 45.
        mapOffsetY = (int)(-minY * mapScale) + GameScreen.screenHeight - (int)(maxY - minY) * mapScale - (GameScreen.screenHeight - 45 - (int)(maxY - minY) * mapScale) / 2.0f;
        instance.drawLoadingDots();
    }

    /**
     * Replaces the camera with a fresh one, points the background at the back buffer and
     * re-renders the static scene. The new camera is not added to the World here; loadWorld and
     * redrawScene add the camera field to it.
     */
    final void resetCamera() {
        camera = new Camera();
        instance.drawLoadingDots();
        background.setColor(16777215);
        background.setImageMode(33, 33);
        instance.drawLoadingDots();
        background.setImage(backBuffer);
        renderScene();
    }

    /**
     * Renders from the stored current camera; the position, rotation and fov arguments are ignored
     * in that mode.
     */
    final void renderScene() {
        renderView(true, null, null, 0.0f);
    }

    /**
     * Detaches the camera from the World, refreshes dynamic visibility and re-renders the back
     * buffer. It then re-attaches the camera and makes it active again. Because renderView
     * disables the groups of queued layers, any layer in the queue ends up hidden even if
     * updateMeshVisibility just enabled it.
     */
    final void redrawScene() {
        world.removeChild(camera);
        System.gc();
        updateMeshVisibility();
        renderScene();
        world.addChild(camera);
        world.setActiveCamera(camera);
        System.gc();
    }

    /**
     * Builds a new World that contains only the camera, with the background showing backBuffer.
     * The pointer model is loaded only the first time and is hidden. The per-level dying, walking,
     * timer and duel state is then reset.
     */
    final void loadWorld() {
        world = null;
        instance.drawLoadingDots();
        world = new World();
        System.gc();
        world.addChild(camera);
        world.setActiveCamera(camera);
        instance.drawLoadingDots();
        background.setImage(backBuffer);
        world.setBackground(background);
        instance.drawLoadingDots();
        System.gc();
        if (pointerGroup == null) {
            pointerGroup = loadGroup("/pointer.m3g");
        }
        // The pointer is loaded but not attached to the World here, so disabling it only affects
        // where it is rendered later.
        pointerGroup.setRenderingEnable(false);
        instance.drawLoadingDots();
        GameLogic.instance.dying = false;
        // dropStep starts at -10 after loading.
        dropStep = -10;
        dyingTimer = 0;
        GameLogic.instance.walkedDistance = 0;
        GameLoop.instance.gameTime = 0;
        GameLogic.instance.inDuel = false;
        GameLogic.instance.roundTimer = 0;
    }

    /**
     * Composites one frame on screen. The World draws with its background image, which is the
     * pre-rendered back buffer, so only its children render live.
     */
    final void renderFrame() {
        try {
            graphics.bindTarget(GameScreen.graphics);
            graphics.render(world);
        }
        catch (Exception ex) {
            // The early return still runs the finally block, so the target is released and the HUD
            // is drawn even when 3D rendering fails.
            return;
        }
        finally {
            graphics.releaseTarget();
            // The HUD is drawn with 2D calls after releaseTarget, so they do not mix with the
            // bound 3D target.
            drawHud();
        }
    }

    /**
     * Draws menuModel in immediate mode over the screen from the level 99 camera selected by
     * menuCamera. It keeps the camera's current projection, which renderBackgroundView sets. The
     * model is skipped while ScreenController is on screen 4.
     */
    final void renderMenuModel() {
        try {
            graphics.bindTarget(GameScreen.graphics);
            graphics.setCamera(camera, bgCameras[GameLogic.instance.menuCamera].transform);
            graphics.clear(background);
            tempTransform.setIdentity();
            // Translating and then rotating 200 degrees about Y turns the model about its own
            // origin at that spot, not about the world origin.
            tempTransform.postTranslate(7.437f, 0.0f, -1.872f);
            tempTransform.postRotate(200.0f, 0.0f, 1.0f, 0.0f);
            if (ScreenController.instance.screen != 4) {
                graphics.render(menuModel, tempTransform);
            }
        }
        catch (Exception ex) {
            System.out.println("3dMenu error");
        }
        finally {
            graphics.releaseTarget();
        }
    }

    /**
     * Renders the static scene into backBuffer with a depth buffer. With useStored, it uses the
     * current stored camera's fov and transform. Otherwise it builds a view from pos and from rot,
     * applied as X, Y then Z rotations in degrees, with the given fov. Either way the Camera node
     * gets the same transform, so the World render in renderFrame views from the same place.
     */
    final void renderView(boolean useStored, float[] pos, float[] rot, float fov) {
        graphics.resetLights();
        background.setImage(backBuffer);
        graphics.bindTarget(backBuffer, true, Graphics3D.DITHER | Graphics3D.TRUE_COLOR);
        graphics.clear(background);
        try {
            if (useStored) {
                // Aspect ratio comes from the screen size; the near plane is 0.1 and the far plane
                // is 100.
                camera.setPerspective(cameras[GameLogic.instance.currentCamera].fov, (float)GameScreen.screenWidth / (float)GameScreen.screenHeight, 0.1f, 100.0f);
                graphics.setCamera(camera, cameras[GameLogic.instance.currentCamera].transform);
                camera.setTransform(cameras[GameLogic.instance.currentCamera].transform);
                cameraFov = cameras[GameLogic.instance.currentCamera].fov;
            } else {
                tempTransform.setIdentity();
                tempTransform.postTranslate(pos[0], pos[1], pos[2]);
                tempTransform.postRotate(rot[0], 1.0f, 0.0f, 0.0f);
                tempTransform.postRotate(rot[1], 0.0f, 1.0f, 0.0f);
                tempTransform.postRotate(rot[2], 0.0f, 0.0f, 1.0f);
                camera.setPerspective(fov, (float)GameScreen.screenWidth / (float)GameScreen.screenHeight, 0.1f, 100.0f);
                graphics.setCamera(camera, tempTransform);
                camera.setTransform(tempTransform);
                cameraFov = fov;
            }
            // The draw list always comes from the current camera, even when an explicit view was
            // given. Lights are added in list order, so each light affects only meshes rendered
            // after it in the list.
            for (loopIndex = 0; loopIndex < cameras[GameLogic.instance.currentCamera].count; loopIndex++) {
                if (cameras[GameLogic.instance.currentCamera].indices[loopIndex] >= 500) {
                    lightIndex = cameras[GameLogic.instance.currentCamera].indices[loopIndex] - 500;
                    graphics.addLight(lights[lightIndex], lightTransforms[lightIndex]);
                    continue;
                }
                // Resolves a node id to its mesh group through nodeEntries and draws it with the
                // node's own transform.
                graphics.render(meshGroups[nodeEntries[cameras[GameLogic.instance.currentCamera].indices[loopIndex]].index], nodeEntries[cameras[GameLogic.instance.currentCamera].indices[loopIndex]].transform);
            }
            for (loopIndex = 0; loopIndex < queueSize; loopIndex++) {
                // Each queued layer is rendered with its own visible flag, then disabled again
                // along with its slot's group. This leaves them hidden for anything rendered
                // later.
                renderQueue[loopIndex].group.setRenderingEnable(renderQueue[loopIndex].visible);
                graphics.render(renderQueue[loopIndex].group, renderQueue[loopIndex].transform);
                renderQueue[loopIndex].group.setRenderingEnable(false);
                objectSlots[renderQueue[loopIndex].index].group.setRenderingEnable(false);
            }
        }
        catch (Exception exception) {
            System.out.println("3d error");
            System.out.println("msg=" + exception.getMessage());
            System.out.println("str=" + exception.toString());
            exception.printStackTrace();
            System.out.println("CameraID=" + GameLogic.instance.currentCamera + "  i=" + loopIndex);
            // The mesh lookup may itself throw on the bad index, so it has its own swallowed try.
            try {
                System.out.println("mesh=" + meshGroups[nodeEntries[cameras[GameLogic.instance.currentCamera].indices[loopIndex]].index]);
            }
            catch (Exception diagnosticException) {
            }
        }
        finally {
            // The target is released in every case. GameLoop's frameDelta is zeroed and lastFrame
            // set to now, so the time spent rendering is not carried into its timing.
            graphics.releaseTarget();
            GameLoop.instance.frameDelta = 0;
            GameLoop.instance.lastFrame = System.currentTimeMillis();
        }
    }

    /**
     * Renders the level 99 scene into backBuffer from the camera chosen by menuCamera. It uses
     * bgNodes and bgLights in place of the level arrays and has no dynamic queue. Unlike
     * renderView, it does not copy the transform into the Camera node.
     */
    final void renderBackgroundView() {
        graphics.resetLights();
        background.setImage(backBuffer);
        graphics.bindTarget(backBuffer, true, Graphics3D.DITHER | Graphics3D.TRUE_COLOR);
        graphics.clear(background);
        try {
            camera.setPerspective(bgCameras[GameLogic.instance.menuCamera].fov, (float)GameScreen.screenWidth / (float)GameScreen.screenHeight, 0.1f, 100.0f);
            graphics.setCamera(camera, bgCameras[GameLogic.instance.menuCamera].transform);
            for (loopIndex = 0; loopIndex < bgCameras[GameLogic.instance.menuCamera].count; loopIndex++) {
                if (bgCameras[GameLogic.instance.menuCamera].indices[loopIndex] >= 500) {
                    lightIndex = bgCameras[GameLogic.instance.menuCamera].indices[loopIndex] - 500;
                    graphics.addLight(bgLights[lightIndex], bgLightTransforms[lightIndex]);
                    continue;
                }
                graphics.render(meshGroups[bgNodes[bgCameras[GameLogic.instance.menuCamera].indices[loopIndex]].index], bgNodes[bgCameras[GameLogic.instance.menuCamera].indices[loopIndex]].transform);
            }
        }
        catch (Exception exception) {
            System.out.println("3d error");
            System.out.println("msg=" + exception.getMessage());
            System.out.println("str=" + exception.toString());
            exception.printStackTrace();
            System.out.println("CameraID=" + GameLogic.instance.menuCamera + "  i=" + loopIndex);
            System.out.println("mesh=" + meshGroups[bgNodes[bgCameras[GameLogic.instance.menuCamera].indices[loopIndex]].index]);
        }
        finally {
            graphics.releaseTarget();
            GameLoop.instance.frameDelta = 0;
            GameLoop.instance.lastFrame = System.currentTimeMillis();
        }
    }

    /**
     * Draws the 2D overlay in a fixed order: the message line, the status bars, any narration
     * text, the duel number and finally the map, which covers everything drawn before it.
     */
    final void drawHud() {
        if (messageIndex != -1) {
            // Two lookups: the current trigger gives a message number, which indexes messages.
            drawMessage(messages[GameLogic.instance.triggers[messageIndex].message]);
        } else {
            drawMessage(defaultMessage);
        }
        ScreenController.instance.font.updateFloats();
        GameScreen.graphics.setColor(16711680);
        drawStatusBars();
        if (GameLogic.instance.animating && GameLogic.instance.animPhase != 0) {
            // Narration only shows while GameLogic is animating and animPhase is nonzero; the
            // phase doubles as an index into messages.
            ScreenController.instance.font.drawWrappedText(ScreenController.instance.backgroundImage, instance.messages[GameLogic.instance.animPhase], 5, GameScreen.screenHeight - 58, GameScreen.screenWidth - 5, GameScreen.screenHeight - 27, 1, 0, false);
        }
        // The duel number is hidden once the player's animator reaches state 8.
        if (GameLogic.instance.inDuel && GameLogic.instance.player.animator.state != 8) {
            FontRenderer.instance.drawText(ScreenController.instance.backgroundImage, Integer.toString(GameLogic.instance.randomRoll), (int)scrollX, 30, 3, true, 0);
        }
        if (GameLogic.instance.inDuel) {
            digitTime += GameLoop.instance.frameDelta;
            // The number only scrolls during the first and last quarters of roundTime. Example:
            // with roundTime 2000 it moves while digitTime is under 500 or over 1500 and holds
            // still in between.
            if (digitTime < GameLogic.instance.roundTime / 4 || digitTime > 3 * GameLogic.instance.roundTime / 4) {
                scrollX -= scrollSpeed * GameLoop.instance.frameDelta;
            }
        }
        if (mapShown) {
            drawMap();
        }
    }

    /**
     * Draws the sign, heart and health, plus an ammo icon and count for the current weapon.
     * Weapons 0 and 1 read item 10, weapon 3 reads item 13 and weapon 2 reads item 12. While the
     * player is dying it also animates the blood drops and ends the death sequence.
     */
    public final void drawStatusBars() {
        GameScreen.graphics.drawImage(menuSignIcon, 5, GameScreen.screenHeight - menuSignIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        GameScreen.graphics.drawImage(heartIcon, 10, 7, Graphics.TOP | Graphics.LEFT);
        FontRenderer.instance.drawText(ScreenController.instance.backgroundImage, Integer.toString(GameLogic.instance.player.health), 35, 7, 3, false, 0);
        if (GameLogic.instance.player.animator.weapon == 0 || GameLogic.instance.player.animator.weapon == 1) {
            GameScreen.graphics.drawImage(gunAmmoIcon, GameScreen.screenWidth - gunAmmoIcon.getWidth() - 40, 7, Graphics.TOP | Graphics.LEFT);
            FontRenderer.instance.drawText(ScreenController.instance.backgroundImage, Integer.toString(GameLogic.instance.player.items.items[10].amount), GameScreen.screenWidth - 35, 7, 3, false, 0);
        }
        if (GameLogic.instance.player.animator.weapon == 3) {
            // Every ammo icon is placed using gunAmmoIcon's width, so the three icons share one x
            // position.
            GameScreen.graphics.drawImage(rifleAmmoIcon, GameScreen.screenWidth - gunAmmoIcon.getWidth() - 40, 7, Graphics.TOP | Graphics.LEFT);
            FontRenderer.instance.drawText(ScreenController.instance.backgroundImage, Integer.toString(GameLogic.instance.player.items.items[13].amount), GameScreen.screenWidth - 35, 7, 3, false, 0);
        }
        if (GameLogic.instance.player.animator.weapon == 2) {
            GameScreen.graphics.drawImage(shotgunAmmoIcon, GameScreen.screenWidth - gunAmmoIcon.getWidth() - 40, 7, Graphics.TOP | Graphics.LEFT);
            FontRenderer.instance.drawText(ScreenController.instance.backgroundImage, Integer.toString(GameLogic.instance.player.items.items[12].amount), GameScreen.screenWidth - 35, 7, 3, false, 0);
        }
        if (GameLogic.instance.dying) {
            dyingTimer += GameLoop.instance.frameDelta;
            // The pixels to move this frame are the difference between the truncated positions at
            // the new and old timer values, so fractions carry over. Example: dropSpeed 0.07,
            // timer 1000 and delta 50 give (int)70 - (int)66.5 = 4.
            dropStep = (int)(dropSpeed * dyingTimer) - (int)(dropSpeed * (dyingTimer - GameLoop.instance.frameDelta));
            GameScreen.graphics.setColor(149, 19, 12);
            for (int i = 0; i < 10; i++) {
                // The chance of toggling a drop's pause state each frame falls with width. Width 6
                // gives 18/6*30 = 90, a 1-in-90 chance; width 18 gives 30.
                int speed = (int)(18.0f / bloodDrops[i][2] * 30.0f);
                if (bloodDrops[i][3] == 0) {
                    if (GameLogic.instance.random.nextInt(speed) == 0) {
                        bloodDrops[i][3] = 1;
                    }
                } else if (GameLogic.instance.random.nextInt(speed) == 0) {
                    bloodDrops[i][3] = 0;
                }
                if (bloodDrops[i][3] == 0) {
                    bloodDrops[i][1] += dropStep;
                }
                // Each drop is a bar from the top of the screen down to length+width, capped by
                // the lower half of an ellipse that is width wide and 2*width tall.
                GameScreen.graphics.fillRect(bloodDrops[i][0], 0, bloodDrops[i][2], bloodDrops[i][1] + bloodDrops[i][2]);
                GameScreen.graphics.fillArc(bloodDrops[i][0], bloodDrops[i][1], bloodDrops[i][2], 2 * bloodDrops[i][2], 0, -180);
                // From the second drop on, unless column 4 is set, a bridge fills the gap between
                // the previous drop's right edge and this drop's left edge. The bridge is 3*width
                // shorter than this drop and has its own rounded bottom.
                if (i <= 0 || bloodDrops[i][4] != 0) continue;
                GameScreen.graphics.fillRect(bloodDrops[i - 1][0] + bloodDrops[i - 1][2], 0, bloodDrops[i][0] - bloodDrops[i - 1][0] - bloodDrops[i - 1][2], bloodDrops[i][1] - bloodDrops[i][2] * 4 + bloodDrops[i][2]);
                GameScreen.graphics.fillArc(bloodDrops[i - 1][0] + bloodDrops[i - 1][2], bloodDrops[i][1] - bloodDrops[i][2] * 4, bloodDrops[i][0] - bloodDrops[i - 1][0] - bloodDrops[i - 1][2], bloodDrops[i][2] * 2, 0, -180);
            }
            // After dyingTime milliseconds in total, the effect resets to its loading values and
            // the game switches to screen 106 and music state 3.
            if (dyingTimer >= dyingTime) {
                GameLogic.instance.dying = false;
                dropStep = -10;
                dyingTimer = 0;
                ScreenController.instance.setScreen(106);
                MusicManager.instance.setState(3);
            }
        }
    }

    /**
     * Draws message as floating text near the bottom of the screen, only while showMessage is
     * true.
     */
    final void drawMessage(String message) {
        if (showMessage) {
            GameScreen.graphics.setColor(16777215);
            FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, message, GameScreen.screenHeight - 15, 1, 2, 0, GameScreen.screenWidth - 10, true, 0, false);
        }
    }

    /**
     * Runs the inventory screen while MusicManager's state is 4. It handles left and right
     * selection that skips empty items, and the use key. It then draws the arrows, the item icon
     * and the labels. Each key's consumed flag is set after it is handled, so holding a key acts
     * only once.
     */
    final void drawInventory() {
        if (MusicManager.instance.state == 4) {
            FontRenderer.instance.drawWrappedText(ScreenController.instance.backgroundImage, "", 5, 9, GameScreen.screenWidth - 3 - 2, GameScreen.screenHeight - 4 - 2, 1, 0, false);
            if (GameScreen.leftHeld && !GameScreen.leftConsumed) {
                --selectedItem;
                if (selectedItem < 0) {
                    // Wraps from the first item to the last.
                    selectedItem = GameLogic.instance.player.items.count - 1;
                }
                // Steps at most count-1 more times looking for a non-empty item, so the loop ends
                // even when every item is empty. The selection then rests wherever the steps stop.
                for (int i = 1; i < GameLogic.instance.player.items.count && GameLogic.instance.player.items.items[selectedItem].amount == 0; i++) {
                    if (--selectedItem < 0) {
                        selectedItem = GameLogic.instance.player.items.count - 1;
                    }
                }
                GameScreen.leftConsumed = true;
            }
            if (GameScreen.rightHeld && !GameScreen.rightConsumed) {
                ++selectedItem;
                if (selectedItem >= GameLogic.instance.player.items.count) {
                    selectedItem = 0;
                }
                for (int i = 1; i < GameLogic.instance.player.items.count && GameLogic.instance.player.items.items[selectedItem].amount == 0; i++) {
                    if (++selectedItem >= GameLogic.instance.player.items.count) {
                        selectedItem = 0;
                    }
                }
                GameScreen.rightConsumed = true;
            }
            if (GameScreen.keyOkHeld && !GameScreen.keyOkConsumed || GameScreen.key5Held && !GameScreen.key5Consumed) {
                // Item 0 heals by its power, with health capped at 100. Example: health 80 plus
                // power 30 becomes 100. The item is consumed; when its amount reaches zero,
                // heldCount drops and the selection moves forward to a held item.
                if (selectedItem == 0) {
                    GameLogic.instance.player.health += GameLogic.instance.player.items.items[selectedItem].power;
                    if (GameLogic.instance.player.health > 100) {
                        GameLogic.instance.player.health = 100;
                    }
                    --GameLogic.instance.player.items.items[selectedItem].amount;
                    if (GameLogic.instance.player.items.items[selectedItem].amount == 0) {
                        --GameLogic.instance.player.items.heldCount;
                    }
                    // This search has no step limit, so it relies on heldCount > 0 meaning some
                    // item's amount is nonzero.
                    if (GameLogic.instance.player.items.heldCount > 0) {
                        while (GameLogic.instance.player.items.items[selectedItem].amount == 0) {
                            if (++selectedItem >= GameLogic.instance.player.items.count) {
                                selectedItem = 0;
                            }
                        }
                    }
                } else if (selectedItem > 0 && selectedItem <= 10) {
                    switch (selectedItem) {
                        case 1: {
                            GameLogic.instance.player.animator.setWeapon(0, GameLogic.instance.player.root);
                            break;
                        }
                        case 2: {
                            GameLogic.instance.player.animator.setWeapon(1, GameLogic.instance.player.root);
                            break;
                        }
                        case 3: {
                            GameLogic.instance.player.animator.setWeapon(2, GameLogic.instance.player.root);
                            break;
                        }
                        case 4: {
                            GameLogic.instance.player.animator.setWeapon(3, GameLogic.instance.player.root);
                            break;
                        }
                    }
                }
                if (GameScreen.keyOkHeld) {
                    GameScreen.keyOkConsumed = true;
                }
                if (GameScreen.key5Held) {
                    GameScreen.key5Consumed = true;
                }
            }
            // Texts 12 and 13 are shown only when nothing is held.
            if (GameLogic.instance.player.items.heldCount == 0) {
                FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, FontRenderer.instance.texts[12], 85, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, FontRenderer.instance.texts[13], 95, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
            }
            // Arrows appear only when there is more than one item to move between; the two 6x11
            // regions side by side in arrowImage are the left and right arrows.
            if (GameLogic.instance.player.items.heldCount > 1) {
                blinkTimer += GameLoop.instance.frameDelta;
                if (blinkTimer > 1000) {
                    blinkTimer = 0;
                }
                if (blinkTimer > 500) {
                    blinkOffset = blinkBase - 1;
                } else {
                    blinkOffset = blinkBase;
                }
                GameScreen.graphics.drawRegion(ScreenController.instance.arrowImage, 0, 0, 6, 11, 0, blinkOffset, 45, Graphics.TOP | Graphics.LEFT);
                GameScreen.graphics.drawRegion(ScreenController.instance.arrowImage, 6, 0, 6, 11, 0, GameScreen.screenWidth - 6 - blinkOffset, 45, Graphics.TOP | Graphics.LEFT);
            }
            if (GameLogic.instance.player.items.items[selectedItem].amount > 0) {
                // Below 10, texts 14 or 15 depend on whether the equipped weapon equals
                // selectedItem-1. For item 0 that compares the weapon with -1.
                if (selectedItem < 10) {
                    if (GameLogic.instance.player.animator.weapon == selectedItem - 1) {
                        FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, FontRenderer.instance.texts[14], GameScreen.screenHeight - 55, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                    } else {
                        FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, FontRenderer.instance.texts[15], GameScreen.screenHeight - 55, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                    }
                }
                if (selectedItem == 0) {
                    GameScreen.graphics.drawImage(GameLogic.instance.player.items.medkitIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                }
                if (selectedItem > 0 && selectedItem < 10) {
                    if (selectedItem == 1) {
                        GameScreen.graphics.drawImage(GameLogic.instance.player.items.pistolIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (selectedItem == 2) {
                        GameScreen.graphics.drawImage(GameLogic.instance.player.items.pistolsIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (selectedItem == 3) {
                        GameScreen.graphics.drawImage(GameLogic.instance.player.items.shotgunIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (selectedItem == 4) {
                        GameScreen.graphics.drawImage(GameLogic.instance.player.items.rifleIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                // Among items 10 to 19, only 10, 12 and 13 have icons.
                if (selectedItem >= 10 && selectedItem < 20) {
                    if (selectedItem == 10) {
                        GameScreen.graphics.drawImage(GameLogic.instance.player.items.gunAmmoIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (selectedItem == 13) {
                        GameScreen.graphics.drawImage(GameLogic.instance.player.items.rifleAmmoIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (selectedItem == 12) {
                        GameScreen.graphics.drawImage(GameLogic.instance.player.items.shellsIcon, GameScreen.screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                // Item 13 puts its label and its /amount/ on two lines; every other item uses one
                // line.
                if (selectedItem == 13) {
                    FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, GameLogic.instance.player.items.items[selectedItem].label, 45, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                    FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, "/" + GameLogic.instance.player.items.items[selectedItem].amount + "/", 55, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                } else {
                    FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, new StringBuffer().append(GameLogic.instance.player.items.items[selectedItem].label).append(" /").append(GameLogic.instance.player.items.items[selectedItem].amount).append("/").toString(), 45, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
                }
            }
        }
    }

    /**
     * Reads /levels/<progress>/squares.bin. The layout is a short count, then for each square four
     * shorts (camera, priority, kind, cornerCount) followed by cornerCount pairs of floats.
     * Existing Marker objects are reused. A missing file sends the game to screen 1 with music
     * state 3. A read error is logged and leaves the squares read so far in place, with
     * squareCount still at the value read.
     */
    final void loadSquares() {
        resourceStream = null;
        resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/levels/").append(GameLogic.instance.progress).append("/squares.bin").toString());
        DataInputStream dataInputStream = new DataInputStream(resourceStream);
        if (resourceStream != null) {
            try {
                // The count is trusted as read; squares has room for 50.
                squareCount = dataInputStream.readShort();
                for (int i = 0; i < squareCount; i++) {
                    if (squares[i] == null) {
                        squares[i] = new Marker();
                    }
                    squares[i].camera = dataInputStream.readShort();
                    squares[i].priority = dataInputStream.readShort();
                    squares[i].kind = dataInputStream.readShort();
                    squares[i].cornerCount = dataInputStream.readShort();
                    for (int j = 0; j < squares[i].cornerCount; j++) {
                        squares[i].corners[j][0] = dataInputStream.readFloat();
                        squares[i].corners[j][1] = dataInputStream.readFloat();
                    }
                }
            }
            catch (IOException ioException) {
                System.out.println(new StringBuffer().append("While loading file /levels/").append(GameLogic.instance.progress).append("/squares.bin, was error!").toString());
                ioException.printStackTrace();
            }
            finally {
                try {
                    dataInputStream.close();
                }
                catch (IOException ioException) {
                }
            }
        } else {
            System.out.println(new StringBuffer().append("Can't load file /levels/").append(GameLogic.instance.progress).append("/squares.bin").toString());
            ScreenController.instance.setScreen(1);
            MusicManager.instance.setState(3);
        }
    }

    /**
     * Draws the overview map on top of the HUD. Mapped squares are filled and outlined, then
     * markers for the player, its heading, mode-1 entities and dynamic objects are drawn. A
     * square's second coordinate plays the role of world z here, matching the player's
     * position[2].
     */
    final void drawMap() {
        FontRenderer.instance.drawWrappedText(ScreenController.instance.backgroundImage, "", 5, 9, GameScreen.screenWidth - 3 - 2, GameScreen.screenHeight - 4 - 2, 1, 0, false);
        FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, new StringBuffer().append(FontRenderer.instance.texts[16]).append(" ").append(Integer.toString(GameLogic.instance.progress)).append(" ").append(FontRenderer.instance.texts[17]).toString(), 25, 1, 1, 0, GameScreen.screenWidth, false, 0, false);
        GameScreen.graphics.setColor(16777215);
        try {
            for (int index = 0; index < squareCount; index++) {
                if (!squares[index].mapped) {
                    continue;
                }
                GameScreen.graphics.setColor(0, 100, 0);
                // The fill always uses corners 0 to 3 as two triangles, (0,1,2) and (0,2,3), while
                // the outline below follows cornerCount.
                GameScreen.graphics.fillTriangle((int)(mapOffsetX + mapScale * squares[index].corners[0][0]), (int)(mapOffsetY + mapScale * squares[index].corners[0][1]), (int)(mapOffsetX + mapScale * squares[index].corners[1][0]), (int)(mapOffsetY + mapScale * squares[index].corners[1][1]), (int)(mapOffsetX + mapScale * squares[index].corners[2][0]), (int)(mapOffsetY + mapScale * squares[index].corners[2][1]));
                GameScreen.graphics.fillTriangle((int)(mapOffsetX + mapScale * squares[index].corners[0][0]), (int)(mapOffsetY + mapScale * squares[index].corners[0][1]), (int)(mapOffsetX + mapScale * squares[index].corners[2][0]), (int)(mapOffsetY + mapScale * squares[index].corners[2][1]), (int)(mapOffsetX + mapScale * squares[index].corners[3][0]), (int)(mapOffsetY + mapScale * squares[index].corners[3][1]));
                // The outline colour depends only on kind, 1 or anything else.
                if (squares[index].kind == 1) {
                    GameScreen.graphics.setColor(65280);
                } else {
                    GameScreen.graphics.setColor(16711680);
                }
                // Closes the outline from the last corner back to corner 0; the loop below joins
                // each corner to the next.
                GameScreen.graphics.drawLine((int)(mapOffsetX + mapScale * squares[index].corners[squares[index].cornerCount - 1][0]), (int)(mapOffsetY + mapScale * squares[index].corners[squares[index].cornerCount - 1][1]), (int)(mapOffsetX + mapScale * squares[index].corners[0][0]), (int)(mapOffsetY + mapScale * squares[index].corners[0][1]));
                for (int i = 0; i < squares[index].cornerCount - 1; i++) {
                    GameScreen.graphics.drawLine((int)(mapOffsetX + mapScale * squares[index].corners[i][0]), (int)(mapOffsetY + mapScale * squares[index].corners[i][1]), (int)(mapOffsetX + mapScale * squares[index].corners[i + 1][0]), (int)(mapOffsetY + mapScale * squares[index].corners[i + 1][1]));
                }
            }
            GameScreen.graphics.setColor(16776960);
            int playerX = (int)(mapOffsetX + mapScale * GameLogic.instance.player.position[0]);
            int playerY = (int)(mapOffsetY + mapScale * GameLogic.instance.player.position[2]);
            GameScreen.graphics.fillRect(playerX, playerY, 3, 3);
            // The heading line is drawn only if the heading has a nonzero x or z, and it ends 0.6
            // world units ahead along the normalized heading.
            if (GameLogic.instance.player.heading[0] != 0.0f || GameLogic.instance.player.heading[2] != 0.0f) {
                float[] facing = MathUtil.normalize(GameLogic.instance.player.heading);
                int headX = (int)(mapOffsetX + mapScale * (GameLogic.instance.player.position[0] + 0.6f * facing[0]));
                int headY = (int)(mapOffsetY + mapScale * (GameLogic.instance.player.position[2] + 0.6f * facing[2]));
                // These shifts start the line at the far edge of the 3x3 marker. Example: playerX
                // 50 and headX 55 start the line at 52 and end it at 56; a gap of only 1 moves
                // both ends by 1.
                if (playerX < headX) {
                    if (headX - playerX == 1) {
                        ++playerX;
                        ++headX;
                    } else {
                        playerX += 2;
                        ++headX;
                    }
                }
                if (playerY < headY) {
                    if (headY - playerY == 1) {
                        ++playerY;
                        ++headY;
                    } else {
                        playerY += 2;
                        headY += 2;
                    }
                }
                GameScreen.graphics.drawLine(playerX, playerY, headX, headY);
            }
            GameScreen.graphics.setColor(65535);
            for (int i = 0; i < GameLogic.instance.entityCount; i++) {
                if (GameLogic.instance.entities[i] == null) {
                	continue;
                }
                if (GameLogic.instance.entities[i].mode != 1) continue;
                GameScreen.graphics.fillRect((int)(mapOffsetX + mapScale * GameLogic.instance.entities[i].position[0]), (int)(mapOffsetY + mapScale * GameLogic.instance.entities[i].position[2]), 3, 3);
            }
            GameScreen.graphics.setColor(0, 255, 0);
            // Only slots 0 to 19 are shown, and only dynamic ones of type 1 to 50, each at its
            // group's x and z translation.
            for (int i = 0; i < 20; i++) {
                if (objectSlots[i] == null || objectSlots[i].type < 1 || objectSlots[i].type > 50 || objectSlots[i].dynamic != 1) continue;
                objectSlots[i].group.getTransform(transform);
                transform.get(matrix);
                GameScreen.graphics.fillRect((int)(mapOffsetX + mapScale * matrix[3]), (int)(mapOffsetY + mapScale * matrix[11]), 3, 3);
            }
        }
        catch (Exception ex) {
            System.out.println("Error in DrawSquaresMap()");
        }
    }
    
    /**
     * Reads /levels/<progress>/objects.bin in four sections: mesh slots, placed nodes, lights and
     * cameras, each headed by a short count. A missing file sends the game to screen 1 with music
     * state 3. A read error is logged and keeps whatever was already read. Entries not named in
     * the file keep their earlier contents.
     */
    final void loadObjects() {
        resourceStream = null;
        resourceStream = getClass().getResourceAsStream(
            "/levels/" + GameLogic.instance.progress + "/objects.bin");
        DataInputStream dataInputStream = new DataInputStream(resourceStream);
        Image image = null;
        Texture2D texture2D = null;
        instance.drawLoadingDots();
        float[] translation = new float[]{0.0f, 0.0f, 0.0f};
        float[] rotation = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        float[] attenuation = new float[]{0.0f, 0.0f, 0.0f};
        if (resourceStream != null) {
            try {
                meshGroupCount = dataInputStream.readShort();
                if (blockWorld == null) {
                    blockWorld = loadWorldFile("/block.m3g");
                }
                instance.drawLoadingDots();
                // Appearance user id 153 in block.m3g gets a texture made from stricks01.png. If
                // that image fails to load, image stays null when the texture is built.
                Appearance appearance = (Appearance)blockWorld.find(153);
                try {
                    image = Image.createImage("/stricks01.png");
                }
                catch (Exception exception) {
                    // empty catch block
                }
                instance.drawLoadingDots();
                texture2D = new Texture2D(new Image2D(100, image));
                texture2D.setBlending(224);
                appearance.setTexture(0, texture2D);
                instance.drawLoadingDots();
                for (loopIndex = 0; loopIndex < meshGroupCount; loopIndex++) {
                    // Each pair maps a meshGroups slot to the user id of a Group in block.m3g;
                    // find returns that object.
                    int slot = dataInputStream.readShort();
                    int objectId = dataInputStream.readShort();
                    meshGroups[slot] = new Group();
                    meshGroups[slot] = (Group)blockWorld.find(objectId);
                }
                instance.drawLoadingDots();
                // Each node record holds a short id, a short mesh index, three translation floats
                // and four quaternion floats.
                nodeCount = dataInputStream.readShort();
                for (loopIndex = 0; loopIndex < nodeCount; loopIndex++) {
                    int nodeId = dataInputStream.readShort();
                    nodeEntries[nodeId] = new SceneTransform();
                    nodeEntries[nodeId].index = dataInputStream.readShort();
                    translation[0] = dataInputStream.readFloat();
                    translation[1] = dataInputStream.readFloat();
                    translation[2] = dataInputStream.readFloat();
                    rotation[0] = dataInputStream.readFloat();
                    rotation[1] = dataInputStream.readFloat();
                    rotation[2] = dataInputStream.readFloat();
                    rotation[3] = dataInputStream.readFloat();
                    // Builds T·Rx(-90)·Q·Rx(90), which applies the quaternion about axes turned a
                    // quarter turn about X before placing the node.
                    nodeEntries[nodeId].transform.setIdentity();
                    nodeEntries[nodeId].transform.postTranslate(translation[0], translation[1], translation[2]);
                    nodeEntries[nodeId].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    nodeEntries[nodeId].transform.postRotateQuat(rotation[0], rotation[1], rotation[2], rotation[3]);
                    nodeEntries[nodeId].transform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                }
                lightCount = dataInputStream.readShort();
                instance.drawLoadingDots();
                for (loopIndex = 0; loopIndex < lightCount; loopIndex++) {
                    // Light ids are stored as 500 and up; subtracting 500 gives the slot in lights
                    // and lightTransforms.
                    int lightId = dataInputStream.readShort();
                    int slot = lightId - 500;
                    // Each light record holds a translation, three Euler angles in degrees, a
                    // short mode, an int colour, an intensity float and three attenuation
                    // coefficients.
                    translation[0] = dataInputStream.readFloat();
                    translation[1] = dataInputStream.readFloat();
                    translation[2] = dataInputStream.readFloat();
                    rotation[0] = dataInputStream.readFloat();
                    rotation[1] = dataInputStream.readFloat();
                    rotation[2] = dataInputStream.readFloat();
                    int mode = dataInputStream.readShort();
                    int color = dataInputStream.readInt();
                    float intensity = dataInputStream.readFloat();
                    attenuation[0] = dataInputStream.readFloat();
                    attenuation[1] = dataInputStream.readFloat();
                    attenuation[2] = dataInputStream.readFloat();
                    lightTransforms[slot] = new Transform();
                    lightTransforms[slot].setIdentity();
                    lightTransforms[slot].postTranslate(translation[0], translation[1], translation[2]);
                    lightTransforms[slot].postRotate(rotation[0], 1.0f, 0.0f, 0.0f);
                    lightTransforms[slot].postRotate(rotation[1], 0.0f, 1.0f, 0.0f);
                    lightTransforms[slot].postRotate(rotation[2], 0.0f, 0.0f, 1.0f);
                    lights[slot] = new Light();
                    lights[slot].setMode(mode);
                    lights[slot].setColor(color);
                    lights[slot].setIntensity(intensity);
                    lights[slot].setAttenuation(attenuation[0], attenuation[1], attenuation[2]);
                }
                instance.drawLoadingDots();
                cameraCount = dataInputStream.readShort();
                for (loopIndex = 0; loopIndex < cameraCount; loopIndex++) {
                    // Each camera record holds a short id, a position, a quaternion, a fov float,
                    // a short list count and then the list values.
                    int cameraId = dataInputStream.readShort();
                    cameras[cameraId] = new TileData();
                    cameras[cameraId].position[0] = dataInputStream.readFloat();
                    cameras[cameraId].position[1] = dataInputStream.readFloat();
                    cameras[cameraId].position[2] = dataInputStream.readFloat();
                    rotation[0] = dataInputStream.readFloat();
                    rotation[1] = dataInputStream.readFloat();
                    rotation[2] = dataInputStream.readFloat();
                    rotation[3] = dataInputStream.readFloat();
                    // Built as T·Rx(-90)·Q, without the closing +90 rotation that node transforms
                    // get.
                    cameras[cameraId].transform.setIdentity();
                    cameras[cameraId].transform.postTranslate(cameras[cameraId].position[0], cameras[cameraId].position[1], cameras[cameraId].position[2]);
                    cameras[cameraId].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    cameras[cameraId].transform.postRotateQuat(rotation[0], rotation[1], rotation[2], rotation[3]);
                    cameras[cameraId].fov = dataInputStream.readFloat();
                    cameras[cameraId].count = dataInputStream.readShort();
                    // Worked example: stored values 3, 1003, 20 with count 3 expand to 3, 4, 5, 6,
                    // 20. The 1003 writes three values after the 3 and adds 3-1 = 2 to extra, so
                    // count becomes 5.
                    int extra = 0;
                    for (innerIndex = 0; innerIndex < cameras[cameraId].count; innerIndex++) {
                        int entry;
                        if ((entry = dataInputStream.readShort()) < 1000) {
                            cameras[cameraId].indices[innerIndex + extra] = entry;
                            continue;
                        }
                        // values of 1000 and above encode a run of consecutive indices after the previous one
                        int step = 0;
                        for (step = 0; step < entry - 1000; step++) {
                            // Each value in the run is one more than the value just before it in
                            // the expanded list.
                            cameras[cameraId].indices[innerIndex + extra + step] = cameras[cameraId].indices[innerIndex + extra + step - 1] + 1;
                        }
                        extra += step - 1;
                    }
                    cameras[cameraId].count += extra;
                }
                instance.drawLoadingDots();
            }
            catch (IOException ioException) {
                System.out.println(new StringBuffer().append("While loading file /levels/")
                    .append(GameLogic.instance.progress).append("/objects.bin, was error!").toString());
                ioException.printStackTrace();
            }
            finally {
                try {
                    dataInputStream.close();
                }
                catch (IOException ioException) {
                }
            }
        } else {
            ScreenController.instance.setScreen(1);
            MusicManager.instance.setState(3);
        }
    }

    /**
     * Same file layout as loadObjects, read from /levels/99/objects.bin into the bg arrays. It
     * writes the shared meshGroups and meshGroupCount as well. It does not draw loading dots, and
     * a missing file is silently skipped.
     */
    final void loadLevel99Objects() {
        resourceStream = null;
        resourceStream = getClass().getResourceAsStream("/levels/99/objects.bin");
        DataInputStream dataInputStream = new DataInputStream(resourceStream);
        Image image = null;
        Texture2D texture2D = null;
        float[] translation = new float[]{0.0f, 0.0f, 0.0f};
        float[] rotation = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        float[] attenuation = new float[]{0.0f, 0.0f, 0.0f};
        if (resourceStream != null) {
            try {
                meshGroupCount = dataInputStream.readShort();
                if (blockWorld == null) {
                    blockWorld = loadWorldFile("/block.m3g");
                }
                Appearance appearance = (Appearance)blockWorld.find(153);
                try {
                    image = Image.createImage("/stricks01.png");
                }
                catch (Exception exception) {
                    // empty catch block
                }
                texture2D = new Texture2D(new Image2D(100, image));
                texture2D.setBlending(224);
                appearance.setTexture(0, texture2D);
                for (loopIndex = 0; loopIndex < meshGroupCount; loopIndex++) {
                    int slot = dataInputStream.readShort();
                    int objectId = dataInputStream.readShort();
                    meshGroups[slot] = new Group();
                    meshGroups[slot] = (Group)blockWorld.find(objectId);
                }
                bgNodeCount = dataInputStream.readShort();
                for (loopIndex = 0; loopIndex < bgNodeCount; loopIndex++) {
                    int nodeId = dataInputStream.readShort();
                    bgNodes[nodeId] = new SceneTransform();
                    bgNodes[nodeId].index = dataInputStream.readShort();
                    translation[0] = dataInputStream.readFloat();
                    translation[1] = dataInputStream.readFloat();
                    translation[2] = dataInputStream.readFloat();
                    rotation[0] = dataInputStream.readFloat();
                    rotation[1] = dataInputStream.readFloat();
                    rotation[2] = dataInputStream.readFloat();
                    rotation[3] = dataInputStream.readFloat();
                    bgNodes[nodeId].transform.setIdentity();
                    bgNodes[nodeId].transform.postTranslate(translation[0], translation[1], translation[2]);
                    bgNodes[nodeId].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    bgNodes[nodeId].transform.postRotateQuat(rotation[0], rotation[1], rotation[2], rotation[3]);
                    bgNodes[nodeId].transform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                }
                bgLightCount = dataInputStream.readShort();
                for (loopIndex = 0; loopIndex < bgLightCount; loopIndex++) {
                    int lightId = dataInputStream.readShort();
                    int slot = lightId - 500;
                    translation[0] = dataInputStream.readFloat();
                    translation[1] = dataInputStream.readFloat();
                    translation[2] = dataInputStream.readFloat();
                    rotation[0] = dataInputStream.readFloat();
                    rotation[1] = dataInputStream.readFloat();
                    rotation[2] = dataInputStream.readFloat();
                    int mode = dataInputStream.readShort();
                    int color = dataInputStream.readInt();
                    float intensity = dataInputStream.readFloat();
                    attenuation[0] = dataInputStream.readFloat();
                    attenuation[1] = dataInputStream.readFloat();
                    attenuation[2] = dataInputStream.readFloat();
                    bgLightTransforms[slot] = new Transform();
                    bgLightTransforms[slot].setIdentity();
                    bgLightTransforms[slot].postTranslate(translation[0], translation[1], translation[2]);
                    bgLightTransforms[slot].postRotate(rotation[0], 1.0f, 0.0f, 0.0f);
                    bgLightTransforms[slot].postRotate(rotation[1], 0.0f, 1.0f, 0.0f);
                    bgLightTransforms[slot].postRotate(rotation[2], 0.0f, 0.0f, 1.0f);
                    bgLights[slot] = new Light();
                    bgLights[slot].setMode(mode);
                    bgLights[slot].setColor(color);
                    bgLights[slot].setIntensity(intensity);
                    bgLights[slot].setAttenuation(attenuation[0], attenuation[1], attenuation[2]);
                }
                bgCameraCount = dataInputStream.readShort();
                for (loopIndex = 0; loopIndex < bgCameraCount; loopIndex++) {
                    int cameraId = dataInputStream.readShort();
                    bgCameras[cameraId] = new TileData();
                    bgCameras[cameraId].position[0] = dataInputStream.readFloat();
                    bgCameras[cameraId].position[1] = dataInputStream.readFloat();
                    bgCameras[cameraId].position[2] = dataInputStream.readFloat();
                    rotation[0] = dataInputStream.readFloat();
                    rotation[1] = dataInputStream.readFloat();
                    rotation[2] = dataInputStream.readFloat();
                    rotation[3] = dataInputStream.readFloat();
                    bgCameras[cameraId].transform.setIdentity();
                    bgCameras[cameraId].transform.postTranslate(bgCameras[cameraId].position[0], bgCameras[cameraId].position[1], bgCameras[cameraId].position[2]);
                    bgCameras[cameraId].transform.postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    bgCameras[cameraId].transform.postRotateQuat(rotation[0], rotation[1], rotation[2], rotation[3]);
                    bgCameras[cameraId].fov = dataInputStream.readFloat();
                    bgCameras[cameraId].count = dataInputStream.readShort();
                    int extra = 0;
                    for (innerIndex = 0; innerIndex < bgCameras[cameraId].count; innerIndex++) {
                        int entry;
                        if ((entry = dataInputStream.readShort()) < 1000) {
                            bgCameras[cameraId].indices[innerIndex + extra] = entry;
                            continue;
                        }
                        int step = 0;
                        for (step = 0; step < entry - 1000; step++) {
                            bgCameras[cameraId].indices[innerIndex + extra + step] = bgCameras[cameraId].indices[innerIndex + extra + step - 1] + 1;
                        }
                        extra += step - 1;
                    }
                    bgCameras[cameraId].count += extra;
                }
            }
            catch (IOException ioException) {
                System.out.println("While loading file /levels/99/objects.bin, was error!");
                ioException.printStackTrace();
            }
            finally {
                try {
                    dataInputStream.close();
                }
                catch (IOException ioException) {
                }
            }
        }
    }

    /**
     * Frees a level's data so that another can load. It disposes the player and drops the World,
     * lights, squares, mesh slots, nodes, cameras, triggers, entities, object slots and render
     * queue. It then resets GameLogic's camera, speed and animation state and this renderer's
     * message and map flags. blockWorld and the HUD icons are kept.
     */
    final void unloadLevel() {
        try {
            GameLogic.instance.player.dispose();
            GameLogic.instance.player = null;
        }
        catch (Exception exception) {
            // empty catch block
        }
        world = null;
        System.gc();
        for (loopIndex = 0; loopIndex < 40; loopIndex++) {
            lights[loopIndex] = null;
            lightTransforms[loopIndex] = null;
        }
        // Each Marker is zeroed and then dropped, so the next loadSquares allocates new ones.
        for (loopIndex = 0; loopIndex < squareCount; loopIndex++) {
            if (squares[loopIndex] == null) {
                squares[loopIndex] = new Marker();
            }
            squares[loopIndex].camera = 0;
            squares[loopIndex].priority = 0;
            squares[loopIndex].kind = 0;
            squares[loopIndex].cornerCount = 0;
            for (innerIndex = 0; innerIndex < squares[loopIndex].cornerCount; innerIndex++) {
                squares[loopIndex].corners[innerIndex][0] = 0.0f;
                squares[loopIndex].corners[innerIndex][1] = 0.0f;
            }
            if (squares[loopIndex] != null) {
                squares[loopIndex] = null;
            }
        }
        System.gc();
        System.gc();
        // Only slots below meshGroupCount are cleared; meshGroups is filled by slot number from
        // the file.
        for (loopIndex = 0; loopIndex < meshGroupCount; loopIndex++) {
            meshGroups[loopIndex] = null;
        }
        System.gc();
        System.gc();
        try {
            // Clears entries by position below nodeCount; entries are stored by node id.
            for (loopIndex = 0; loopIndex < nodeCount; loopIndex++) {
                if (nodeEntries[loopIndex] != null) {
                    nodeEntries[loopIndex].transform = null;
                    nodeEntries[loopIndex] = null;
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        System.gc();
        try {
            for (loopIndex = 0; loopIndex < cameraCount; loopIndex++) {
                if (cameras[loopIndex] != null) {
                    cameras[loopIndex].transform = null;
                    cameras[loopIndex] = null;
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        System.gc();
        for (loopIndex = 0; loopIndex < GameLogic.instance.triggerCount; loopIndex++) {
            GameLogic.instance.triggers[loopIndex] = null;
        }
        // The triggers array is dropped entirely and triggerCount set to -1.
        GameLogic.instance.triggers = null;
        GameLogic.instance.triggerCount = -1;
        System.gc();
        // Dropping the pointer makes the next loadWorld reload it from /pointer.m3g.
        pointerGroup = null;
        System.gc();
        // The first entityCount entries must all be non-null, because dispose is called on each
        // without a check.
        for (loopIndex = 0; loopIndex < GameLogic.instance.entityCount; loopIndex++) {
            GameLogic.instance.entities[loopIndex].dispose();
            GameLogic.instance.entities[loopIndex] = null;
        }
        System.gc();
        GameLogic.instance.entityCount = 0;
        for (loopIndex = 0; loopIndex < 60; loopIndex++) {
            if (objectSlots[loopIndex] == null) continue;
            objectSlots[loopIndex] = null;
        }
        System.gc();
        for (loopIndex = 0; loopIndex < 60; loopIndex++) {
            if (renderQueue[loopIndex] == null) continue;
            renderQueue[loopIndex].group = null;
            renderQueue[loopIndex].transform = null;
            renderQueue[loopIndex] = null;
        }
        queueSize = 0;
        System.gc();
        // The camera indices return to current 1 and previous 0, and walk and turn speeds to 1.3
        // and 270.
        GameLogic.instance.currentCamera = 1;
        GameLogic.instance.previousCamera = 0;
        GameLogic.instance.turnSpeed = 270.0f;
        GameLogic.instance.walkSpeed = 1.3f;
        GameLogic.instance.animLength = 0;
        GameLogic.instance.animIndex = 0;
        GameLogic.instance.animPhase = 0;
        GameLogic.instance.animEnd = 0;
        GameLogic.instance.animating = false;
        GameLogic.instance.animTime = 0;
        queueSize = 0;
        showMessage = false;
        messageIndex = 0;
        squareCount = 0;
        MusicManager.instance.levelLoaded = false;
        mapShown = false;
        System.gc();
    }

    /**
     * Advances and draws the loading indicator, unless MusicManager is starting. The dot count
     * cycles 1, 2, 3, 0. The bottom 20 pixels are cleared, texts[85] is written, texts[0] is
     * repeated once per dot, and the screen is flushed immediately so the change shows during a
     * long load.
     */
    final void drawLoadingDots() {
        if (!MusicManager.instance.starting) {
            ScreenController.instance.loadingDots++;
            if (ScreenController.instance.loadingDots > 3) {
                ScreenController.instance.loadingDots = 0;
            }
            String line = FontRenderer.instance.texts[85];
            String dots = "";
            for (int i = 0; i < ScreenController.instance.loadingDots; i++) {
                dots = dots + FontRenderer.instance.texts[0];
            }
            GameScreen.graphics.setColor(0, 0, 0);
            GameScreen.graphics.fillRect(0, GameScreen.screenHeight - 20, GameScreen.screenWidth, 20);
            FontRenderer.instance.showFloatText(ScreenController.instance.backgroundImage, line, GameScreen.screenHeight - 20, 2, 1, 0, GameScreen.screenWidth, false, 0, false);
            FontRenderer.instance.drawText(ScreenController.instance.backgroundImage, dots, GameScreen.screenWidth / 2 + 41, GameScreen.screenHeight - 17, 1, false, 0);
            GameScreen.instance.flushGraphics();
        }
    }

    /**
     * Drops every large reference and clears the 3D context's lights and camera. Rendering and
     * loading methods here use fields that become null, so none of them may run afterwards.
     */
    final void release() {
        world = null;
        blockWorld = null;
        backBuffer = null;
        camera = null;
        graphics.resetLights();
        graphics.setCamera(null, null);
        graphics = null;
        background = null;
        objectSlots = null;
        resourceStream = null;
        pointerGroup = null;
        squares = null;
        lights = null;
        lightTransforms = null;
        menuModel = null;
        renderQueue = null;
        heartIcon = null;
        gunAmmoIcon = null;
        rifleAmmoIcon = null;
        shotgunAmmoIcon = null;
        System.gc();
    }

    /**
     * Loads an M3G file and returns its first World: the first object if it is a World, otherwise
     * the first World found in the array. It returns null when the file has no World or loading
     * throws, which is logged.
     */
    public static final World loadWorldFile(String path) {
        Object3D[] objects = null;
        Object3D found = null;
        try {
            if ((objects = Loader.load(path))[0] instanceof World) {
                found = objects[0];
            }
            if (found == null) {
                int count = objects.length;
                for (int i = 0; i < count; i++) {
                    if (!(objects[i] instanceof World)) continue;
                    found = objects[i];
                    break;
                }
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("Can't load 3d wolrd from file ").append(path).append(". ").append(exception.toString()).append(" ").append(exception.getMessage()).toString());
        }
        return (World)found;
    }

    /**
     * Returns the first Group child of the first World in an M3G file, detached from that World.
     * An M3G node can have only one parent, so detaching lets the caller use it in another scene.
     * It returns null when no such Group exists.
     */
    final Group loadGroup(String path) {
        Object3D[] objects = null;
        try {
            objects = Loader.load(path);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        Group group = null;
        for (int i = 0; group == null && i < objects.length; ++i) {
            if (!(objects[i] instanceof World)) continue;
            for (int j = 0; j < ((World)objects[i]).getChildCount(); ++j) {
                if (!(((World)objects[i]).getChild(j) instanceof Group)) continue;
                // The break leaves the inner loop, and the group != null test ends the outer one.
                group = (Group)((World)objects[i]).getChild(j);
                ((World)objects[i]).removeChild(group);
                break;
            }
        }
        return group;
    }

}
