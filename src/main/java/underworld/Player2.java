/*
 * Moves a chasing entity over the level's cell grid toward the point passed to each update. When
 * it is far from that point and has no route, it scores each open neighbour cell, at most eight,
 * by the squared distance from the cell's grid point to the target. It then walks to the closest
 * one and undoes any step that lands in a blocked cell. A timed action sets busy until duration
 * milliseconds pass, then sets a cooldown that depends on the animation type. Variant 3 can walk a
 * fixed list of corner points while carrying.
 */
package underworld;

import javax.microedition.m3g.Group;

// A monster: follows the player across the level grid
final class Player2 extends Entity {
    // Movement
    float stepDistance;
    /**
     * Reference direction for yaw, which is measured by angleBetween(heading, forward) against -z.
     */
    float[] forward = { 0f, 0f, -1f };

    // AI mode
    int mode = 0;
    Animator animator;
    /**
     * Starts at the value given to the constructor; it becomes 50, 30 or 100 when an action of
     * animation type 1, 2 or 3 ends.
     */
    int cooldown = 0;

    // Pathfinding
    boolean routing = false;
    /**
     * Current waypoint in x and z; target[1] is never written and stays 0.
     */
    float[] target = { 0f, 0f, 0f };
    /**
     * Cell indices, found by rounding (coordinate - origin) / cellSize.
     */
    int gridX = 0;
    int gridZ = 0;
    /**
     * Chosen neighbour, where 0 to 7 run NW, N, NE, E, SE, S, SW and W, and -1 means none.
     */
    int moveDir = -1;

    // Scratch
    float bestDist = 0f;
    float tmpDist = 0f;
    float[] offset = { 0f, 0f, 0f };
    /**
     * When set, the next update that is not busy first pushes the entity 0.3 units away from the
     * player.
     */
    boolean knockedBack = false;
    float[] steer = { 0f, 0f, 0f };

    // State
    int variant = 0;
    boolean busy = false;
    /**
     * Length of the current action in milliseconds, compared with elapsed.
     */
    int duration = 0;
    float elapsed = 0f;
    boolean active = false;

    // Patrol waypoints
    float[][] cornerPoints = {
        { -0.416f, -5.355f },
        { -5.058f, -7.812f },
        { -5.107f, -14.185f },
        { 0.577f, -4.969f }
    };
    /**
     * Advanced by one whenever variant 3 reaches its waypoint while carrying.
     */
    int cornerIndex = 0;
    boolean carrying = false;

    Player2(Group sceneRoot, float x, float y, float z, float speed, float rotX,
                   float yaw, float rotZ, int slot, int index, int variant, int cooldown) {
        root = sceneRoot;
        position[0] = x;
        position[1] = y;
        position[2] = z;
        this.speed = speed;
        this.yaw = yaw;
        this.slot = slot;
        this.variant = variant;

        animator = new Animator(root, variant, 1.0f, true);
        gridX = 0;
        gridZ = 0;
        this.cooldown = cooldown;
        // Example: with origin 0 and cellSize 2, x = 3.1 gives 3.1 / 2 + 0.5 = 2.05, which is
        // column 2. The +0.5 and the cast round to the nearest cell only when the position is at
        // or past the origin, since the cast truncates toward zero.
        gridX = (int) (((position[0] - GameLogic.instance.originX) / GameLogic.instance.cellSize) + 0.5f);
        gridZ = (int) (((position[2] - GameLogic.instance.originZ) / GameLogic.instance.cellSize) + 0.5f);
        busy = false;
    }

    final void update(float[] targetPos) {
        // Handle ongoing action
        if (busy) {
            // elapsed adds frame deltas in ms. Example: duration 600 with 40 ms frames ends on the
            // fifteenth frame, because the test uses >=.
            elapsed += GameLoop.instance.frameDelta;
            if (elapsed >= duration) {
                elapsed = 0f;
                busy = false;

                // The cooldown follows the animation type that ran; the frame that ends the action
                // only plays animation 9 and returns without moving.
                if (animator.type == 1) {
                    cooldown = 50;
                }
                if (animator.type == 2) {
                    cooldown = 30;
                }
                if (animator.type == 3) {
                    cooldown = 100;
                }

                animator.play(9);
                return;
            }
        } else {
            if (knockedBack) {
                steerAway();
                knockedBack = false;
            }

            // Check if we should move
            if (!carrying) {
                // Unless carrying, the entity moves only in mode 1 or while active, and never
                // during animation state 5 or 9.
                if (mode != 1 && !active) return;
                if (animator.state == 5 && !carrying) return;
                if (animator.state == 9) return;
            }

            // Calculate direction to target
            float[] toTarget = { 0f, 0f, 0f };
            // The full three-axis offset to the target is later used both for the close-enough
            // test and for the keep-moving test.
            toTarget[0] = targetPos[0] - position[0];
            toTarget[1] = targetPos[1] - position[1];
            toTarget[2] = targetPos[2] - position[2];

            // Close enough - go to target
            if (MathUtil.lengthSquared(toTarget) < 2.0f && !carrying) {
                // Within squared distance 2, about 1.41 units, and not carrying, the waypoint is
                // the target itself; moveDir keeps its last value.
                target[0] = targetPos[0];
                target[2] = targetPos[2];
            }
            // Need new route
            else if (!routing) {
                // Special patrol for variant 3
                if (variant == 3 && animator.state == 5) {
                    // Variant 3 in animation state 5 with no route heads for the current corner
                    // point, and moveDir is forced to 1 so the steering below uses that point.
                    moveDir = 1;
                    target[0] = cornerPoints[cornerIndex][0];
                    target[2] = cornerPoints[cornerIndex][1];
                } else {
                    // bestDist 0 means no candidate yet, so the first open neighbour is always
                    // taken, and later ones replace it only when strictly closer.
                    bestDist = 0;
                    tmpDist = 0;
                    moveDir = -1;

                    // Try to find a path around obstacles
                    // North-West
                    if (gridX > 0 && gridZ > 0 && !GameLogic.instance.blocked[gridX - 1][gridZ - 1]) {
                        // Score is the squared distance in x and z from targetPos to the
                        // neighbour's grid point, with offset[1] staying 0. Example: origin 0,
                        // cellSize 1, cell (2,2) and target (0,0) give NW (1,1) a score of 2 and N
                        // (2,1) a score of 5, so NW is chosen.
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + ((gridX - 1) * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + ((gridZ - 1) * GameLogic.instance.cellSize));
                        bestDist = MathUtil.lengthSquared(offset);
                        moveDir = 0;
                    }

                    // North
                    if (gridZ > 0 && !GameLogic.instance.blocked[gridX][gridZ - 1]) {
                        // Each neighbour is checked against 0..gridWidth-1 and 0..gridHeight-1
                        // before blocked is read.
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + (gridX * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + ((gridZ - 1) * GameLogic.instance.cellSize));
                        tmpDist = MathUtil.lengthSquared(offset);
                        if (bestDist == 0 || tmpDist < bestDist) {
                            bestDist = tmpDist;
                            moveDir = 1;
                        }
                    }

                    // North-East
                    if (gridX < GameLogic.instance.gridWidth - 1 && gridZ > 0 &&
                        !GameLogic.instance.blocked[gridX + 1][gridZ - 1]) {
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + ((gridX + 1) * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + ((gridZ - 1) * GameLogic.instance.cellSize));
                        tmpDist = MathUtil.lengthSquared(offset);
                        if (bestDist == 0 || tmpDist < bestDist) {
                            bestDist = tmpDist;
                            moveDir = 2;
                        }
                    }

                    // East
                    if (gridX < GameLogic.instance.gridWidth - 1 && !GameLogic.instance.blocked[gridX + 1][gridZ]) {
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + ((gridX + 1) * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + (gridZ * GameLogic.instance.cellSize));
                        tmpDist = MathUtil.lengthSquared(offset);
                        if (bestDist == 0 || tmpDist < bestDist) {
                            bestDist = tmpDist;
                            moveDir = 3;
                        }
                    }

                    // South-East
                    if (gridX < GameLogic.instance.gridWidth - 1 && gridZ < GameLogic.instance.gridHeight - 1 &&
                        !GameLogic.instance.blocked[gridX + 1][gridZ + 1]) {
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + ((gridX + 1) * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + ((gridZ + 1) * GameLogic.instance.cellSize));
                        tmpDist = MathUtil.lengthSquared(offset);
                        if (bestDist == 0 || tmpDist < bestDist) {
                            bestDist = tmpDist;
                            moveDir = 4;
                        }
                    }

                    // South
                    if (gridZ < GameLogic.instance.gridHeight - 1 && !GameLogic.instance.blocked[gridX][gridZ + 1]) {
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + (gridX * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + ((gridZ + 1) * GameLogic.instance.cellSize));
                        tmpDist = MathUtil.lengthSquared(offset);
                        if (bestDist == 0 || tmpDist < bestDist) {
                            bestDist = tmpDist;
                            moveDir = 5;
                        }
                    }

                    // South-West
                    if (gridX > 0 && gridZ < GameLogic.instance.gridHeight - 1 &&
                        !GameLogic.instance.blocked[gridX - 1][gridZ + 1]) {
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + ((gridX - 1) * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + ((gridZ + 1) * GameLogic.instance.cellSize));
                        tmpDist = MathUtil.lengthSquared(offset);
                        if (bestDist == 0 || tmpDist < bestDist) {
                            bestDist = tmpDist;
                            moveDir = 6;
                        }
                    }

                    // West
                    if (gridX > 0 && !GameLogic.instance.blocked[gridX - 1][gridZ]) {
                        offset[0] = targetPos[0] - (GameLogic.instance.originX + ((gridX - 1) * GameLogic.instance.cellSize));
                        offset[2] = targetPos[2] - (GameLogic.instance.originZ + (gridZ * GameLogic.instance.cellSize));
                        tmpDist = MathUtil.lengthSquared(offset);
                        // Because only a strictly smaller distance replaces the best, ties keep
                        // the earlier direction in the order NW, N, NE, E, SE, S, SW, W.
                        if (bestDist == 0 || tmpDist < bestDist) {
                            bestDist = tmpDist;
                            moveDir = 7;
                        }
                    }

                    // Set waypoint
                    if (moveDir != -1) {
                        // routing stays true until the waypoint is reached, so no new neighbour is
                        // picked on the frames in between.
                        routing = true;
                    } else {
                        // With every neighbour blocked, the waypoint is the current spot and
                        // moveDir stays -1.
                        target[0] = position[0];
                        target[2] = position[2];
                    }

                    // The waypoint is the chosen neighbour's grid point; -1 matches no case and
                    // leaves target as set above.
                    switch (moveDir) {
                        case 0: // NW
                            target[0] = GameLogic.instance.originX + ((gridX - 1) * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + ((gridZ - 1) * GameLogic.instance.cellSize);
                            break;
                        case 1: // N
                            target[0] = GameLogic.instance.originX + (gridX * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + ((gridZ - 1) * GameLogic.instance.cellSize);
                            break;
                        case 2: // NE
                            target[0] = GameLogic.instance.originX + ((gridX + 1) * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + ((gridZ - 1) * GameLogic.instance.cellSize);
                            break;
                        case 3: // E
                            target[0] = GameLogic.instance.originX + ((gridX + 1) * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + (gridZ * GameLogic.instance.cellSize);
                            break;
                        case 4: // SE
                            target[0] = GameLogic.instance.originX + ((gridX + 1) * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + ((gridZ + 1) * GameLogic.instance.cellSize);
                            break;
                        case 5: // S
                            target[0] = GameLogic.instance.originX + (gridX * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + ((gridZ + 1) * GameLogic.instance.cellSize);
                            break;
                        case 6: // SW
                            target[0] = GameLogic.instance.originX + ((gridX - 1) * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + ((gridZ + 1) * GameLogic.instance.cellSize);
                            break;
                        case 7: // W
                            target[0] = GameLogic.instance.originX + ((gridX - 1) * GameLogic.instance.cellSize);
                            target[2] = GameLogic.instance.originZ + (gridZ * GameLogic.instance.cellSize);
                            break;
                        case 8: // move to target
                            target[0] = targetPos[0];
                            target[2] = targetPos[2];
                            break;
                    }
                }
            }

            // Navigate to waypoint
            if (moveDir != -1) {
                // heading is refreshed only when moveDir is not -1; otherwise it keeps the value
                // from an earlier frame.
                heading[0] = target[0] - position[0];
                heading[1] = target[1] - position[1];
                heading[2] = target[2] - position[2];
            }

            // Reached waypoint
            if (MathUtil.lengthSquared(heading) < 0.01f) {
                // Within 0.1 units of the waypoint, where the squared length is under 0.01, the
                // route ends so the next frame picks a new neighbour. A carrying variant 3 also
                // plays animation 9, stops carrying and moves on to the next corner.
                routing = false;
                if (variant == 3 && carrying) {
                    animator.play(9);
                    carrying = false;
                    cornerIndex++;
                }
            }

            // Calculate rotation
            yaw = MathUtil.angleBetween(heading, forward);

            // Update movement
            stepDistance = speed * (GameLoop.instance.frameDelta / 1000f);
            transform.setIdentity();
            transform.postRotate(yaw, 0f, 1f, 0f);
            transform.get(matrix);

            // The rendered transform always takes y = 0, whatever position[1] holds.
            matrix[3] = position[0];
            matrix[7] = 0f;
            matrix[11] = position[2];

            // Moving towards target
            if (((MathUtil.lengthSquared(toTarget) > 1.5f && variant == 1) ||
                 (MathUtil.length(toTarget) > 1.2f && variant == 2) ||
                 (MathUtil.length(toTarget) > 1.2f && variant == 3) ||
                 (carrying && variant == 3)) &&
                !GameLogic.instance.inDuel) {

                // Movement continues while variant 1 is over squared distance 1.5, variants 2 and
                // 3 are over distance 1.2, or variant 3 is carrying, but never during a duel.
                // Animation 2 starts unless state 3 or 9 is running or the animator is locked.
                if (animator.state != 3 && !animator.locked && animator.state != 9) {
                    animator.play(2);
                }

                if (moveDir != -1 && !animator.locked) {
                    // Own state 4 together with any nonzero player state leads here; in this
                    // branch only variant 2 ever steps.
                    if (animator.state == 4 && GameLogic.instance.player.animator.state != 0) {
                        // While the player acts, only variant 2 keeps moving, at reduced speed
                        if ((GameLogic.instance.player.animator.state == 3 ||
                             GameLogic.instance.player.animator.state == 2) && variant == 2) {
                            // The step is divided by 2.5, so a 0.1-unit step becomes 0.04.
                            float[] backup = { 0f, 0f, 0f };
                            int origGridX = gridX;
                            int origGridZ = gridZ;
                            backup[0] = position[0];
                            backup[1] = position[1];
                            backup[2] = position[2];
                            position[0] = position[0] + (matrix[8] * stepDistance) / 2.5f;
                            position[1] = position[1] + (matrix[9] * stepDistance) / 2.5f;
                            position[2] = position[2] + ((-matrix[10]) * stepDistance) / 2.5f;
                            // The cell is recomputed; if it is blocked, both the position and the
                            // cell are restored, so the step is undone.
                            gridX = (int) (((position[0] - GameLogic.instance.originX) / GameLogic.instance.cellSize) + 0.5f);
                            gridZ = (int) (((position[2] - GameLogic.instance.originZ) / GameLogic.instance.cellSize) + 0.5f);
                            if (GameLogic.instance.blocked[gridX][gridZ]) {
                                position[0] = backup[0];
                                position[1] = backup[1];
                                position[2] = backup[2];
                                gridX = origGridX;
                                gridZ = origGridZ;
                            }
                        }
                    } else {
                        // A full step along heading, with the same blocked-cell rollback.
                        float[] backup = { 0f, 0f, 0f };
                        backup[0] = position[0];
                        backup[1] = position[1];
                        backup[2] = position[2];
                        int origGridX = gridX;
                        int origGridZ = gridZ;
                        position[0] = position[0] + (matrix[8] * stepDistance);
                        position[1] = position[1] + (matrix[9] * stepDistance);
                        position[2] = position[2] + ((-matrix[10]) * stepDistance);
                        gridX = (int) (((position[0] - GameLogic.instance.originX) / GameLogic.instance.cellSize) + 0.5f);
                        gridZ = (int) (((position[2] - GameLogic.instance.originZ) / GameLogic.instance.cellSize) + 0.5f);
                        if (GameLogic.instance.blocked[gridX][gridZ]) {
                            position[0] = backup[0];
                            position[1] = backup[1];
                            position[2] = backup[2];
                            gridX = origGridX;
                            gridZ = origGridZ;
                        }
                    }
                }

                // The translation is written again because position may have changed above.
                matrix[3] = position[0];
                matrix[7] = 0f;
                matrix[11] = position[2];
            } else if (animator.state != 4 && !GameLogic.instance.dying &&
                       animator.state != 9) {
                // When not moving, the entity plays animation 3 unless it is in state 4 or 9 or
                // dying is set.
                animator.play(3);
            }

            // The transform is applied on every frame that gets this far, even without a step, so
            // turning still shows.
            transform.set(matrix);
            root.setTransform(transform);
        }
    }

    // Push away from player
    final void steerAway() {
        // Pushes 0.3 units straight away from the player in all three axes. No blocked check or
        // grid update follows, so gridX and gridZ keep the old cell until the next step.
        steer = MathUtil.subtract(position, GameLogic.instance.player.position);
        steer = MathUtil.normalize(steer);
        steer = MathUtil.scale(0.3f, steer);
        position = MathUtil.add(position, steer);
    }

    /**
     * Releases the Entity fields, then the animator and this class's arrays, so no update may
     * follow.
     */
    final void dispose() {
        release();
        forward = null;
        animator.release();
        target = null;
        offset = null;
        steer = null;
    }
}
