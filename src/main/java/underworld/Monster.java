/*
 * Moves the controlled entity through the level's zone polygons. Each update steps it along its
 * yaw by speed times the frame delta and finds the highest-priority walkable zone that contains
 * the new point. When that zone's camera differs from the current one, it switches the camera and
 * redraws. If no zone contains the point, the step becomes a slide along the crossed edge of the
 * last known zone, or it is undone. The constructor fills the inventory and shows only the pistol
 * node. attachToNearest picks the closest kind-0 entity inside a view cone that widens with
 * nearness and hangs the shared pointer group under it.
 */
package underworld;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

// The player: walks the level's zones, carries the inventory and aims at the monster in front
final class Monster extends Entity {
    // Movement and collision
    float[] hitPoint = { 0f, 0f, 0f };
    /**
     * Index of the last zone found to contain the entity; it survives frames where no zone
     * matches, so edge collision then tests the zone the entity was last inside.
     */
    int segment = 0;
    /**
     * Direction of the crossed edge in x and z, taken from corner i to corner j.
     */
    float[] edgeDir = { 0f, 0f, 0f };
    /**
     * Distance for this frame: speed in units per second times frameDelta converted to seconds.
     */
    float stepSize;

    // Inventory
    Inventory items;

    // Combat
    int zoneCamera;
    /**
     * Zone chosen by the latest scan; it stays 0 when no zone matched.
     */
    int hitIndex = 0;
    /**
     * Highest priority seen in the scan; only priorities above 0 are ever accepted, so 0 means no
     * zone matched.
     */
    int bestPriority = 0;
    /**
     * One-based index of the aim target in the entity list, with 0 meaning no target.
     */
    int nearestIndex = 0;

    // Scratch variables
    float[] offset = { 0f, 0f, 0f };
    float[] toNearest = { 0f, 0f, 0f };
    float angle = 0f;
    Transform pointerTransform = null;

    // Teleportation
    boolean pushPending = false;
    /**
     * Entity index that the next update pushes away from, used only while pushPending is set.
     */
    int pushTarget = 0;
    int health = 100;

    Animator animator;

    // Intersects the edge (ax,az)-(bx,bz) with the path (px0,pz0)-(px1,pz1);
    // stores where they cross in hitPoint. Returns 1 on hit, -1 on miss, 0 if parallel.
    public final int segmentIntersect(float ax, float az, float bx, float bz,
                                      float px0, float pz0, float px1, float pz1) {
        float edgeX = bx - ax;
        float pathX = px0 - px1;
        float startX = px0 - ax;
        float edgeZ = bz - az;
        float pathZ = pz0 - pz1;
        float startZ = pz0 - az;
        float det;
        // det is the cross product of the edge and the reversed path; it is zero when the lines
        // are parallel or a segment has no length.
        if ((det = edgeX * pathZ - pathX * edgeZ) == 0f) {
            return 0;
        }
        // Solves edgeT*edge + pathT*(p0-p1) = p0-a by Cramer's rule, so edgeT runs along the edge
        // from a and pathT along the path from p0.
        float edgeNum = startX * pathZ - startZ * pathX;
        float pathNum = edgeX * startZ - startX * edgeZ;
        float edgeT = edgeNum / det;
        float pathT = pathNum / det;
        // The bounds are strict, so touching an endpoint counts as a miss. Example: edge
        // (0,0)-(2,0) and path (1,-1)-(1,1) give det = 2*(-2) = -4, edgeNum = -2 and pathNum = -2;
        // both fractions are 0.5, and hitPoint becomes (1, 0).
        if (0f < pathT && pathT < 1f && 0f < edgeT && edgeT < 1f) {
            // Only x and z are written, and hitPoint[1] keeps its old value.
            hitPoint[0] = ax * (1f - edgeT) + bx * edgeT;
            hitPoint[2] = az * (1f - edgeT) + bz * edgeT;
            return 1;
        }
        return -1;
    }

    public Monster(Group sceneRoot, float x, float y, float z, float speed, float rotX,
               float yaw, float rotZ, int slot) {
        // Fills ids 1 through 19 into a 20-slot inventory. Ids 6 to 10 get 16 to 20 as their third
        // argument, and ids 15 to 19 share one label text.
        items = new Inventory(20);
        items.addItem(1, FontRenderer.instance.texts[1], 100, 0, 0);
        items.addItem(2, FontRenderer.instance.texts[2], 5, 0, 1);
        items.addItem(3, FontRenderer.instance.texts[3], 10, 0, 0);
        items.addItem(5, FontRenderer.instance.texts[4], 20, 0, 0);
        items.addItem(4, FontRenderer.instance.texts[5], 15, 0, 0);
        for (int i = 6; i <= 10; i++) {
            items.addItem(i, FontRenderer.instance.texts[6], 10 + i, 0, 0);
        }
        items.addItem(11, FontRenderer.instance.texts[7], 5, 0, 100);
        items.addItem(12, FontRenderer.instance.texts[7], 5, 0, 0);
        items.addItem(14, FontRenderer.instance.texts[8], 5, 0, 0);
        items.addItem(13, FontRenderer.instance.texts[9], 5, 0, 0);
        for (int i = 15; i < 20; i++) {
            items.addItem(i, FontRenderer.instance.texts[10], 10, 0, 0);
        }
        // Marks four entries as held and selects item 1; of the four weapon nodes, only the pistol
        // stays rendered.
        items.heldCount = 4;
        SceneRenderer.instance.selectedItem = 1;
        ((Group) sceneRoot.find(GameLogic.instance.pistolNode)).setRenderingEnable(true);
        ((Group) sceneRoot.find(GameLogic.instance.pistolsNode)).setRenderingEnable(false);
        ((Group) sceneRoot.find(GameLogic.instance.shotgunNode)).setRenderingEnable(false);
        ((Group) sceneRoot.find(GameLogic.instance.rifleNode)).setRenderingEnable(false);
        // The passed group replaces the one Entity created, so update moves this whole group.
        root = sceneRoot;
        position[0] = x;
        position[1] = y;
        position[2] = z;
        this.speed = speed;
        this.yaw = yaw;
        this.slot = slot;
        // Reused by attachToNearest each time it places the pointer.
        pointerTransform = new Transform();
        animator = new Animator(root, 0, 1f, false);
    }

    /**
     * Runs only while the game is not dying. It saves lastPosition before moving because the zone
     * test and the edge test both compare the new point with that saved one.
     */
    final void update() {
        if (!GameLogic.instance.dying) {
            // Example: speed 3 and a 40 ms frame give 3 * 0.04 = 0.12 units.
            stepSize = speed * (GameLoop.instance.frameDelta / 1000f);

            lastPosition[0] = position[0];
            lastPosition[1] = position[1];
            lastPosition[2] = position[2];

            // Calculate movement direction
            transform.setIdentity();
            // Elements 8 to 10 are the third row of the row-major rotation about y. For yaw 0 they
            // are (0, 0, 1), so heading becomes (0, 0, -1); for yaw 90 heading becomes (-1, 0, 0).
            transform.postRotate(yaw, 0f, 1f, 0f);
            transform.get(matrix);
            heading[0] = matrix[8];
            heading[1] = matrix[9];
            heading[2] = -matrix[10];

            // A pending push takes the place of this frame's walk step.
            if (pushPending) {
                pushAwayFrom(pushTarget);
                pushPending = false;
            } else {
                // The step follows the same vector as heading, scaled by stepSize.
                position[0] = position[0] + (matrix[8] * stepSize);
                position[1] = position[1] + (matrix[9] * stepSize);
                position[2] = position[2] + ((-matrix[10]) * stepSize);
            }

            // Collision detection with level geometry
            zoneCamera = GameLogic.instance.currentCamera;
            // The reset lets a frame with no matching zone end with hitIndex 0 and bestPriority 0.
            hitIndex = 0;
            bestPriority = 0;

            for (int i = 0; i < SceneRenderer.instance.squareCount; i++) {
                // Only zones of kind 1 are candidates.
                if (SceneRenderer.instance.squares[i].kind != 1) continue;

                // A zone must contain the point and strictly beat the best priority so far, so on
                // equal priority the earlier index stays. Only zones that become the new best are
                // flagged mapped.
                if (GameLogic.instance.isInsidePolygon(position, lastPosition,
                        SceneRenderer.instance.squares[i].corners,
                        SceneRenderer.instance.squares[i].cornerCount) &&
                    SceneRenderer.instance.squares[i].priority > bestPriority) {
                    bestPriority = SceneRenderer.instance.squares[i].priority;
                    zoneCamera = SceneRenderer.instance.squares[i].camera;
                    hitIndex = i;
                    segment = i;
                    SceneRenderer.instance.squares[i].mapped = true;
                }
            }

            // bestPriority is nonzero only when some zone matched; the camera then follows that
            // zone's camera.
            if (SceneRenderer.instance.squares[hitIndex].kind != 0 && bestPriority != 0) {
                // On a camera change, each kind-1 entity whose object slot is dynamic gets
                // setRenderState(slot, 1, 0), and the scene is redrawn once.
                if (zoneCamera != GameLogic.instance.currentCamera) {
                    GameLogic.instance.currentCamera = zoneCamera;
                    for (int i = 0; i < GameLogic.instance.entityCount; i++) {
                        if (GameLogic.instance.entities[i].kind == 1 &&
                            SceneRenderer.instance.objectSlots[GameLogic.instance.entities[i].slot].dynamic != 0) {
                            TriggerActions.setRenderState(GameLogic.instance.entities[i].slot, 1, 0);
                        }
                    }
                    SceneRenderer.instance.redrawScene();
                }
            } else if (position[0] != lastPosition[0] || position[2] != lastPosition[2]) {
                // Edge collision response
                int edgeIndex = 0;
                int i = 0;

                // Edges run from corner i to corner i+1, and the last corner wraps back to 0; each
                // corner holds x in [0] and z in [1].
                for (i = 0; i < SceneRenderer.instance.squares[segment].cornerCount; i++) {
                    int j = i + 1;
                    if (j >= SceneRenderer.instance.squares[segment].cornerCount) j = 0;

                    edgeIndex = segmentIntersect(
                        SceneRenderer.instance.squares[segment].corners[i][0],
                        SceneRenderer.instance.squares[segment].corners[i][1],
                        SceneRenderer.instance.squares[segment].corners[j][0],
                        SceneRenderer.instance.squares[segment].corners[j][1],
                        lastPosition[0], lastPosition[2], position[0], position[2]);

                    if (edgeIndex > 0) {
                        edgeDir[0] = SceneRenderer.instance.squares[segment].corners[j][0] -
                                     SceneRenderer.instance.squares[segment].corners[i][0];
                        edgeDir[2] = SceneRenderer.instance.squares[segment].corners[j][1] -
                                     SceneRenderer.instance.squares[segment].corners[i][1];
                        // Stops at the first crossed edge. edgeIndex holds the result of the last
                        // test, so after the loop it is positive only on a hit.
                        break;
                    }
                }

                if (edgeIndex > 0) {
                    float[] tempVec = { 0f, 0f, 0f };
                    float[] toTarget = null;
                    float[] slideVec = { 0f, 0f, 0f };
                    float[] edgeNormal = null;

                    // Normally toTarget points from the crossing point to the new position; with
                    // the down key held it is reversed.
                    if (GameScreen.downHeld) {
                        toTarget = MathUtil.subtract(hitPoint, position);
                    } else {
                        toTarget = MathUtil.subtract(position, hitPoint);
                    }

                    // The offset is projected on the edge, normalized and rescaled to one frame's
                    // step in x and z, so the entity slides along the edge at full speed.
                    slideVec = MathUtil.project(toTarget, edgeDir);
                    slideVec = MathUtil.normalize(slideVec);
                    slideVec[0] *= speed * (GameLoop.instance.frameDelta / 1000f);
                    slideVec[2] *= speed * (GameLoop.instance.frameDelta / 1000f);

                    // The slide starts again from lastPosition, and position now refers to the
                    // array that add returns.
                    position = MathUtil.add(lastPosition, slideVec);

                    // If the slid point still lies outside the zone, the whole move for this frame
                    // is undone.
                    if (!GameLogic.instance.isInsidePolygon(position, lastPosition,
                            SceneRenderer.instance.squares[segment].corners,
                            SceneRenderer.instance.squares[segment].cornerCount)) {
                        position[0] = lastPosition[0];
                        position[1] = lastPosition[1];
                        position[2] = lastPosition[2];
                    }
                } else {
                    // No crossed edge was found, so the entity stays where it was.
                    position[0] = lastPosition[0];
                    position[1] = lastPosition[1];
                    position[2] = lastPosition[2];
                }
            }

            // Apply transform
            matrix[3] = position[0];
            matrix[7] = position[1];
            matrix[11] = position[2];
            // Elements 3, 7 and 11 are the translation column of the row-major matrix and were
            // just filled from position.
            transform.set(matrix);
            root.setTransform(transform);
        }
    }

    /**
     * Moves half a unit straight away from the given entity, in all three axes, and leaves
     * position referring to the array that add returns.
     */
    final void pushAwayFrom(int targetEntity) {
        offset = MathUtil.subtract(position, GameLogic.instance.entities[targetEntity].position);
        offset = MathUtil.normalize(offset);
        offset = MathUtil.scale(0.5f, offset);
        position = MathUtil.add(position, offset);
    }

    /**
     * Removes the shared pointer group from every entity root, ignoring any failure where it is
     * not a child. It then keeps the closest kind-0 entity within 5 units whose angle from heading
     * is inside a tolerance that widens as the entity gets nearer.
     */
    final void attachToNearest() {
        nearestIndex = 0;
        int tolerance = 20;

        for (int i = 0; i < GameLogic.instance.entityCount; i++) {
            try {
                GameLogic.instance.entities[i].root.removeChild(SceneRenderer.instance.pointerGroup);
            } catch (Exception ex) {
                // Ignore
            }

            if (GameLogic.instance.entities[i].kind == 0) {
                offset[0] = GameLogic.instance.entities[i].position[0] - position[0];
                offset[1] = GameLogic.instance.entities[i].position[1] - position[1];
                offset[2] = GameLogic.instance.entities[i].position[2] - position[2];
                angle = MathUtil.angleBetween(offset, heading);

                // Half-width is 20 beyond 2 units, 45 above 1 up to 2 units, and 90 at 1 unit or
                // less. Example: an entity 1.5 units away at angle 30 passes, but one 3 units away
                // at the same angle does not.
                if (MathUtil.length(offset) <= 5f) {
                    if (MathUtil.length(offset) > 2f)
                        tolerance = 20;
                    else if (MathUtil.length(offset) > 1f)
                        tolerance = 45;
                    else
                        tolerance = 90;

                    // Angles on either side of heading are accepted up to the tolerance.
                    if ((angle < 0f && angle >= -tolerance) ||
                        (angle > 0f && angle <= tolerance)) {
                        // The index is stored one-based so that 0 can mean no candidate yet. A
                        // later candidate wins only when its squared distance is strictly smaller.
                        if (nearestIndex == 0) {
                            nearestIndex = i + 1;
                        } else {
                            toNearest[0] = GameLogic.instance.entities[nearestIndex - 1].position[0] - position[0];
                            toNearest[1] = GameLogic.instance.entities[nearestIndex - 1].position[1] - position[1];
                            toNearest[2] = GameLogic.instance.entities[nearestIndex - 1].position[2] - position[2];

                            if (MathUtil.lengthSquared(offset) < MathUtil.lengthSquared(toNearest)) {
                                nearestIndex = i + 1;
                            }
                        }
                    }
                }
            }
        }

        if (nearestIndex == 0) {
            SceneRenderer.instance.pointerGroup.setRenderingEnable(false);
        } else if (!GameLogic.instance.entities[nearestIndex - 1].busy) {
            offset[0] = GameLogic.instance.entities[nearestIndex - 1].position[0];
            offset[1] = GameLogic.instance.entities[nearestIndex - 1].position[1];
            offset[2] = GameLogic.instance.entities[nearestIndex - 1].position[2];
            pointerTransform.setIdentity();
            pointerTransform.postTranslate(offset[0], offset[1], offset[2]);
            GameLogic.instance.entities[nearestIndex - 1].root.addChild(SceneRenderer.instance.pointerGroup);
            SceneRenderer.instance.pointerGroup.setRenderingEnable(true);
        }
    }

    /**
     * Releases the Entity fields, then this class's arrays, inventory and animator, so no update
     * may follow.
     */
    final void dispose() {
        release();
        hitPoint = null;
        edgeDir = null;
        items.release();
        items = null;
        offset = null;
        toNearest = null;
        pointerTransform = null;
        animator.release();
        animator = null;
    }
}
