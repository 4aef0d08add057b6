/*
 * Runs the per-frame behaviour of many kinds of scripted level object from one Actor subclass:
 * springs, moving platforms, timed traps, lasers, ropes, camera zones, auto-scrollers, coins,
 * pickups, breakables, timers and screen triggers. update() runs the base Actor update and then
 * dispatches on the class's behaviour code in ResourceTable.classBehaviours to a single handler.
 * Most handlers work in two phases: while the setup flag 0x40080000 added by enter() is present
 * they read per-instance parameters through readStatus into statTable or the velocity fields and
 * clear the flag, and on later frames they run a small state machine keyed on actionId. Handlers
 * act on the shared hero in GameCanvas and on static camera state in Camera and Actor, and three
 * static actor references are shared by every instance.
 */
package game.object;

import javax.microedition.lcdui.Graphics;

public final class ScriptedObject extends Actor {
    /**
     * Spring launch velocities, read at setup as parameters shifted left by 8 into the same
     * fixed-point scale as positions, which are turned into pixels with >> 8; the alt pair is used
     * when the hero's previous action was 17.
     */
    private int velocityX;
    private int altVelocityX;
    private int velocityY;
    private int altVelocityY;

    /**
     * Animation indices for the patrol states: row 0 is the resting animation (0) and row 1 the
     * moving animation (1).
     */
    private static final byte[][] frameTable = { { 0 }, { 1 } };
    /**
     * Coin animation captured at setup and restored when the coin leaves its collect animation and
     * starts flying to the score position.
     */
    private int savedAnim;

    /**
     * Step count for advanceCounter; -1 means not started and is turned into 0 on the first call.
     */
    public int counter = -1;

    /**
     * Shared by every linked object: the actor spawned by the most recent updateLinked trigger,
     * which is removed before another one is spawned.
     */
    private static Actor spawnedEntity;
    /**
     * Shared by every linked object and cleared when any of them runs setup; once set, no linked
     * object wakes another target until that happens again.
     */
    private static Actor linkedTarget;
    /**
     * Actor spawned by an auto-scroller; reset to null at the scroller's setup, so each setup
     * spawns at most one through this path while the reference stays set.
     */
    public static Actor chainedEntity;

    /**
     * When attribute 8 is present, collision is reset and bits 0 and 24 of moveFlags are set
     * before the base enter runs; the setup flag is then added so the next update takes each
     * handler's setup branch.
     */
    public final void enter() {
        if (hasAttribute(8)) {
            resetCollision();
            moveFlags |= (1 << 24) | (1 << 0);
        }

        super.enter();
        // request the type-specific setup on the next update
        addFlags(0x40080000);
    }

    /**
     * Returns false without running any behaviour when the base update returns false; behaviour
     * codes not listed in the switch get only the base update, and every other path returns true.
     * updatePatrol is not dispatched here but reached through updateMoving.
     */
    public final boolean update() {
        if (!super.update()) { return false; }

        switch (game.res.ResourceTable.classBehaviours[classId]) {
            case 3:
                updateCameraZone();
                break;
            case 4:
                updateAutoScroll();
                break;
            case 5:
                updateLinked();
                break;
            case 31:
                updateTimedTrap();
                break;
            case 32:
                updateLaser();
                break;
            case 33:
                updateMoving();
                break;
            case 34:
                updateSpring();
                break;
            case 36:
                updateRope();
                break;
            case 37:
                updateLaunchPad();
                break;
            case 42:
                updateBreakable();
                break;
            case 44:
                updateCoin();
                break;
            case 60:
                updateTimer();
                break;
            case 81:
                updateEffectSpawner();
                break;
            case 103:
                updateTrigger();
                break;
            case 104:
                updateWait();
                break;
        }

        return true;
    }

    /**
     * Action 0 waits for the hero to land on the spring; action 2 plays the spring animation until
     * it ends and then returns to action 0.
     */
    private void updateSpring() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            velocityX = readStatus(16399) << 8;
            velocityY = readStatus(16400) << 8;
            altVelocityX = readStatus(16401) << 8;
            altVelocityY = readStatus(16402) << 8;

            setAction(0);
            setAnimation(0);
        } else {
            switch (actionId) {
                case 0:
                    // The hero is put into state 6 with animation 10 and mirrored when its facing
                    // sign differs from the chosen horizontal velocity; for example facing -1 with
                    // velocityX 512 gives a negative product, so the hero turns. Previous action
                    // 17 selects the alt pair.
                    if (game.GameCanvas.hero.landedOnTarget && game.GameCanvas.hero.target == this) {
                        setAction(2);
                        setAnimation(1);

                        PlayerCharacter hero = game.GameCanvas.hero;
                        Actor h = hero;
                        hero.changeState(6, -1, false);
                        h.setAnimation(10);
                        h.animation.setFlag(8);

                        if (h.prevAction == 17) {
                            if (h.getFacing() * altVelocityX < 0) { h.mirror(); }
                        } else {
                            if (h.getFacing() * velocityX < 0) { h.mirror(); }
                        }

                        if (h.prevAction == 17) {
                            setAnimation(1);
                            h.velX = altVelocityX;
                            h.velY = altVelocityY;
                        } else {
                            h.velX = velocityX;
                            h.velY = velocityY;
                        }

                        // Whichever pair was used for velocity, the vertical acceleration always
                        // comes from altVelocityY, and hero flags 0x40400000 are cleared.
                        h.accelY = altVelocityY;
                        h.clearFlags(0x40400000);
                    }
                    break;
                case 2:
                    // Animation flag 4 is the condition this class uses throughout to leave a
                    // one-shot animation state.
                    if (animation.hasFlag(4)) {
                        setAction(0);
                        setAnimation(0);
                    }
                    break;
            }
        }
    }

    /**
     * Uses the statTable layout built by updateMoving: [0] start mode (1 timed, 0 on contact or
     * displacement), [1] speed, [3] axis (0 or 1 vertical, 2 or 3 horizontal), [4] wait, [5] and
     * [6] the pixel bounds for the positive and negative directions, [7] the current direction of
     * +1 or -1.
     */
    private void updatePatrol() {
        switch (actionId) {
            case 0:
                // The timer grows by getLayer() each frame and is compared with statTable[4] times
                // getLayer(), so the wait is statTable[4] frames for any positive layer; with [4]
                // = 30 and layer 2 the timer first exceeds 60 on the 31st frame.
                idleTimer += getLayer();

                if (statTable[0] == 1) {
                    if (idleTimer > statTable[4] * getLayer()) {
                        setAction(1);
                        setAnimation(frameTable[1][0]);

                        if (statTable[3] == 1 || statTable[3] == 0) {
                            // Multiplication binds tighter than the shift, so speed 3 with
                            // direction -1 gives velY = -3 << 8 = -768.
                            velY = Math.abs(statTable[1]) * statTable[7] << 8;
                        } else {
                            velX = Math.abs(statTable[1]) * statTable[7] << 8;
                        }
                    }
                } else if (statTable[0] == 0) {
                    // Contact mode starts moving when the hero stands on the platform or when the
                    // platform's position differs from its recorded previous position.
                    if (game.GameCanvas.hero.target == this || prevPosY != posY || prevPosX != posX) {
                        setAction(1);
                        setAnimation(frameTable[1][0]);

                        if (statTable[3] == 1 || statTable[3] == 0) {
                            velY = Math.abs(statTable[1]) * statTable[7] << 8;
                        } else {
                            velX = Math.abs(statTable[1]) * statTable[7] << 8;
                        }
                    }
                }
                break;
            case 1:
                // After each step the position is checked against the bound for the current
                // direction; on reaching it the position is clamped, the direction flips and the
                // platform rests again, so it shuttles between the two bounds.
                advance();

                if (statTable[7] == 1) {
                    // Positive direction (down/right)
                    if (statTable[3] == 1 || statTable[3] == 0) {
                        // Bounds are kept in pixels and shifted into fixed point only for the
                        // comparison.
                        if (posY >= statTable[5] << 8) {
                            posY = statTable[5] << 8;
                            statTable[7] *= -1;
                            setAction(0);
                            setAnimation(frameTable[0][0]);
                        }
                    } else if (posX >= statTable[5] << 8) {
                        posX = statTable[5] << 8;
                        statTable[7] *= -1;
                        setAction(0);
                        setAnimation(frameTable[0][0]);
                    }
                } else {
                    // Negative direction (up/left)
                    if (statTable[3] == 1 || statTable[3] == 0) {
                        if (posY <= statTable[6] << 8) {
                            posY = statTable[6] << 8;
                            statTable[7] *= -1;
                            setAction(0);
                            setAnimation(frameTable[0][0]);
                        }
                    } else if (posX <= statTable[6] << 8) {
                        posX = statTable[6] << 8;
                        statTable[7] *= -1;
                        setAction(0);
                        setAnimation(frameTable[0][0]);
                    }
                }
                break;
        }
    }

    /**
     * Mode 2 in statTable[0] is a waypoint shuttle handled here; every other mode is handed to
     * updatePatrol. Setup reads nine parameters, and steps after it rely on prevPosX and prevPosY
     * being set first.
     */
    private void updateMoving() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            statTable[0] = readStatus(16399);
            statTable[1] = readStatus(16400);
            statTable[2] = readStatus(16401);
            statTable[3] = readStatus(16402);
            statTable[4] = readStatus(16403);
            statTable[9] = readStatus(16404);
            statTable[10] = readStatus(16405);
            statTable[11] = readStatus(16406);
            statTable[12] = readStatus(16407);

            if (statTable[0] == 2) {
                if (statTable[9] != -1 && statTable[10] != -1) {
                    // Tile coordinates become the fixed-point centre of the tile, as (tile * 16 +
                    // 8) << 8; tile 5 gives 88 pixels, stored as 22528. A value of -1 in either
                    // coordinate keeps the placed position.
                    statTable[9] = statTable[9] * 16 + 8 << 8;
                    statTable[10] = statTable[10] * 16 + 8 << 8;

                    posX = statTable[9];
                    posY = statTable[10];
                    prevPosX = posX;
                    prevPosY = posY;
                }

                if (statTable[11] != -1 && statTable[12] != -1) {
                    statTable[11] = statTable[11] * 16 + 8 << 8;
                    statTable[12] = statTable[12] * 16 + 8 << 8;

                    // Slots 13 and 14 hold the current destination, which starts at the end point.
                    statTable[13] = statTable[11];
                    statTable[14] = statTable[12];
                }
            }

            // Bounds are derived from the start position, which mode 2 may have just moved. Axis 0
            // (up) with start y 100 pixels and distance 40 gives [5] = 100 and [6] = 60; axis 1
            // (down) gives [6] = 100 and [5] = 140. Axes 2 and 3 do the same on x.
            if (statTable[3] == 0) {
                statTable[7] = -1;
                statTable[5] = prevPosY >> 8;
                statTable[6] = (prevPosY >> 8) + statTable[2] * statTable[7];
            } else if (statTable[3] == 1) {
                statTable[7] = 1;
                statTable[6] = prevPosY >> 8;
                statTable[5] = (prevPosY >> 8) + statTable[2] * statTable[7];
            } else if (statTable[3] == 2) {
                statTable[7] = -1;
                statTable[5] = prevPosX >> 8;
                statTable[6] = (prevPosX >> 8) + statTable[2] * statTable[7];
            } else if (statTable[3] == 3) {
                statTable[7] = 1;
                statTable[6] = prevPosX >> 8;
                statTable[5] = (prevPosX >> 8) + statTable[2] * statTable[7];
            }

            setAction(0);
            setAnimation(frameTable[0][0]);
        } else {
            readOffsetBounds(1, Actor.rectBuffer);

            if (statTable[0] == 2) {
                switch (actionId) {
                    case 0:
                        // Unlike the patrol wait, the threshold here is statTable[4] itself, not
                        // multiplied by getLayer().
                        idleTimer += getLayer();

                        if (idleTimer >= statTable[4]) {
                            setAction(1);

                            // On leaving, a hero standing on this platform is snapped to its top
                            // and given the platform's horizontal velocity in extraX.
                            if (game.GameCanvas.hero.target != null && game.GameCanvas.hero.target == this) {
                                game.GameCanvas.hero.posY = posY + (animation.bounds[1] << 8);
                                game.GameCanvas.hero.extraX = velX;
                            }
                        }
                        break;
                    case 1:
                        // Steps toward the destination at speed statTable[1] and reports
                        // completion.
                        boolean complete = game.GameUtils.moveTowards(this, statTable[13], statTable[14], statTable[1]);

                        if (complete) {
                            setAction(0);

                            // On arrival the platform snaps exactly onto the point it reached and
                            // the destination swaps to the other end, so it ping-pongs between
                            // start and end. The early return skips the hero-carry block below for
                            // this frame.
                            if (statTable[13] == prevPosX && statTable[14] == prevPosY) {
                                posX = prevPosX;
                                posY = prevPosY;
                                statTable[13] = statTable[11];
                                statTable[14] = statTable[12];

                                if (game.GameCanvas.hero.target != null && game.GameCanvas.hero.target == this) {
                                    game.GameCanvas.hero.posY = posY + (animation.bounds[1] << 8);
                                }
                            } else {
                                posX = statTable[13];
                                posY = statTable[14];
                                statTable[13] = prevPosX;
                                statTable[14] = prevPosY;

                                if (game.GameCanvas.hero.target != null && game.GameCanvas.hero.target == this) {
                                    game.GameCanvas.hero.posY = posY + (animation.bounds[1] << 8);
                                }
                            }
                            return;
                        } else {
                            updatePhysics();
                        }
                        break;
                }
            } else {
                updatePatrol();
            }

            // Each frame a hero standing on the platform is kept on its top and carried by its
            // horizontal velocity; extraX is zeroed while the platform rests so the hero is not
            // pushed.
            if (game.GameCanvas.hero.target != null && game.GameCanvas.hero.target == this) {
                game.GameCanvas.hero.posY = posY + (animation.bounds[1] << 8);
                game.GameCanvas.hero.extraX = velX;

                if (actionId == 0) {
                    game.GameCanvas.hero.extraX = 0;
                }
            }
        }
    }

    /**
     * Parameters: [0] arming delay, [1] reset delay, [2] active delay, [3] mode, where 1 counts
     * only while the hero overlaps the trap and 0 counts always. Actions run 0, 1, 2, 3 and back
     * to 0.
     */
    private void updateTimedTrap() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            statTable[0] = readStatus(16400);
            statTable[1] = readStatus(16401);
            statTable[2] = readStatus(16402);
            statTable[3] = readStatus(16399);

            setAction(0);
        } else {
            PlayerCharacter h = game.GameCanvas.hero;

            switch (actionId) {
                case 0:
                    if (statTable[3] == 1) {
                        if (overlaps(h)) {
                            idleTimer += getLayer();

                            if (idleTimer > statTable[0] * getLayer()) {
                                setAction(1);
                                setAnimation(1);
                                animation.setFlag(8);
                            }
                        }
                    } else if (statTable[3] == 0) {
                        idleTimer += getLayer();

                        if (idleTimer > statTable[0] * getLayer()) {
                            setAction(1);
                            setAnimation(1);
                            animation.setFlag(8);
                        }
                    }
                    break;
                case 1:
                    // In mode 1 leaving the trap during action 1 resets the count, so the hero
                    // must stay inside for the whole active delay.
                    if (statTable[3] == 1) {
                        if (overlaps(h)) {
                            idleTimer += getLayer();

                            if (idleTimer > statTable[2] * getLayer()) {
                                idleTimer = 0;
                                setAction(2);
                                setAnimation(1);
                                animation.setFlag(8);
                            }
                        } else {
                            idleTimer = 0;
                        }
                    } else if (statTable[3] == 0) {
                        idleTimer += getLayer();

                        if (idleTimer > statTable[2] * getLayer()) {
                            idleTimer = 0;
                            setAction(2);
                            setAnimation(1);
                            animation.setFlag(8);
                        }
                    }
                    break;
                case 2:
                    idleTimer += getLayer();

                    // Action 2 lasts a fixed 10 frames' worth of layer steps before the trap
                    // enters its retract state with animation 2.
                    if (idleTimer > 10 * getLayer()) {
                        setAction(3);
                        setAnimation(2);
                    }
                    break;
                case 3:
                    idleTimer += getLayer();

                    // Action 3 keeps running physics until the reset delay passes, then puts the
                    // trap back at its placed position and idles.
                    if (idleTimer > statTable[1] * getLayer()) {
                        setAction(0);
                        setAnimation(0);

                        posX = prevPosX;
                        posY = prevPosY;
                    }

                    updatePhysics();
                    animation.setFlag(8);
                    break;
            }
        }
    }

    /**
     * Walks the active actor list from activeHead through actorNext until -1 and reports whether
     * any active camera-zone actor (behaviour 3) exists, this one included. When none is found it
     * also clears Camera.useWorldRect as a side effect.
     */
    private boolean checkTriggered() {
        Actor a;
        for (int i = game.GameCanvas.activeHead; i >= 0; i = game.GameCanvas.actorNext[i]) {
            a = game.GameCanvas.actors[i];
            if (game.res.ResourceTable.classBehaviours[a.classId] == 3 && a.active) {
                return true;
            }
        }
        game.render.Camera.useWorldRect = false;
        return false;
    }

    /**
     * The three indices name a spawn channel: the actor type, a call counter and a limit. Nothing
     * happens when the type is negative or actorCount has reached the cap in statTable[22]. With
     * limit 3, calls 1 and 2 only count and call 3 spawns and resets the counter.
     */
    private void spawnEvery(int typeIdx, int cntIdx, int limitIdx) {
        if (statTable[typeIdx] >= 0 && Actor.actorCount < statTable[22]) {
            statTable[cntIdx]++;
            if (statTable[cntIdx] < statTable[limitIdx]) return;

            statTable[cntIdx] = 0;
            Actor.actorCount++;
            Actor.spawn(statTable[typeIdx], -1, -1, false);

            // After a spawn the actor in playerActor is put into action 8 unless it is in action 4
            // or 124.
            if (Actor.playerActor != null && Actor.playerActor.actionId != 4 && Actor.playerActor.actionId != 124) {
                Actor.playerActor.setAction(8);
            }
        }
    }


    /**
     * Three modes: statTable[4] non-zero sets a camera world rectangle, else statTable[5] non-zero
     * locks an arena, else the zone locks camera axes. Setup reads 21 parameters into slots that
     * are not in read order, and [24] names the slot of the actor stored as Actor.playerActor.
     */
    final void updateCameraZone() {
        int i;

        if (hasFlag(0x40080000)) {
            statTable[0] = readStatus(16399);
            statTable[1] = readStatus(16400);
            statTable[2] = readStatus(16401);
            statTable[3] = readStatus(16402);
            statTable[4] = readStatus(16403);
            statTable[5] = readStatus(16406);
            statTable[6] = readStatus(16404);
            statTable[7] = readStatus(16405);
            statTable[8] = readStatus(16407);
            statTable[9] = readStatus(16408);
            statTable[10] = readStatus(16409);
            statTable[11] = readStatus(16410);
            statTable[12] = readStatus(16411);
            statTable[13] = readStatus(16412);
            statTable[16] = readStatus(16413);
            statTable[14] = readStatus(16414);
            statTable[17] = readStatus(16415);
            statTable[15] = readStatus(16416);
            statTable[18] = readStatus(16417);
            statTable[22] = readStatus(16418);
            statTable[24] = readStatus(16419);

            // actorSlots maps a slot id to an index in actors and holds a negative value when the
            // slot is empty.
            if (statTable[24] >= 0 && game.GameCanvas.actorSlots[statTable[24]] >= 0) {
                Actor.playerActor = game.GameCanvas.actors[game.GameCanvas.actorSlots[statTable[24]]];
            }

            clearFlags(0x40080000);
        }

        // The zone is deactivated when the world rectangle is in use and the hero no longer
        // touches it. While any active zone remains, checkTriggered returns true and nothing else
        // happens, so a new world rectangle is taken only after every zone has gone inactive.
        if (statTable[4] != 0) {
            Actor.readBounds(actorId, Actor.rectBuffer);
            game.GameCanvas.hero.readOffsetBounds(1, Actor.rectBufferB);

            if (game.render.Camera.useWorldRect && !game.GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB)) {
                active = false;
            }

            if (checkTriggered()) return;

            Actor.readBounds(actorId, Actor.rectBuffer);
            game.GameCanvas.hero.readOffsetBounds(1, Actor.rectBufferB);
            if (!game.render.Camera.useWorldRect && game.GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB)) {
                game.render.Camera.useWorldRect = true;
                active = true;

                Actor.readBounds(actorId, Actor.rectBuffer);
                System.arraycopy(Actor.rectBuffer, 0, game.render.Camera.worldRect, 0, 4);

                // Each of parameters 8 to 11 that is zero opens the matching edge to the map: [8]
                // left to 0, [9] right to map width - 1, [10] top to 0, [11] bottom to map height
                // - 1.
                if (statTable[8] == 0) game.render.Camera.worldRect[0] = 0;
                if (statTable[9] == 0) game.render.Camera.worldRect[2] = (short)(game.GameCanvas.mapManager.tileMap.width - 1);
                if (statTable[10] == 0) game.render.Camera.worldRect[1] = 0;
                if (statTable[11] == 0) game.render.Camera.worldRect[3] = (short)(game.GameCanvas.mapManager.tileMap.height - 1);

                if (statTable[12] == 1) {
                    game.render.Camera.updateCamera(true);
                } else {
                    game.render.Camera.updateCamera(false);
                }
            }
        } else if (statTable[5] != 0) {
            // The first overlap copies the current view into limitRect and widens it horizontally
            // by statTable[6]; a view from x 100 to 340 with [6] = 20 gives 80 to 360. Later
            // overlaps keep the captured rectangle.
            if (overlaps(game.GameCanvas.hero)) {
                if (!game.render.Camera.useLimitRect) {
                    System.arraycopy(game.render.Camera.viewRect, 0, game.render.Camera.limitRect, 0, 4);
                    game.render.Camera.limitRect[0] -= statTable[6];
                    game.render.Camera.limitRect[2] += statTable[6];
                }

                game.render.Camera.useLimitRect = true;
            }
        } else {
            // Leaving an axis-lock zone clears cameraOverride; a zone with neither axis flag
            // instead ORs the low 4 bits of [2] into bits 8 to 11 and of [3] into bits 0 to 3.
            Actor.readBounds(actorId, Actor.rectBuffer);
            game.GameCanvas.hero.readOffsetBounds(1, Actor.rectBufferB);

            if (!game.GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB)) {
                if (statTable[5] == 0 && (statTable[0] != 0 || statTable[1] != 0)) {
                    Actor.cameraOverride = 0;
                }
                return;
            }

            if (statTable[0] == 0 && statTable[1] == 0) {
                Actor.cameraOverride |= (statTable[2] & 0x00f) << 8;
                Actor.cameraOverride |= statTable[3] & 0x00f;
            } else if (statTable[0] != 0 && statTable[1] != 0) {
                Actor.cameraLockX = posX >> 8;
                Actor.cameraLockY = posY >> 8;
                Actor.cameraOverride |= 1 << 27;
            } else if (statTable[0] != 0) {
                Actor.cameraOverride |= 1 << 25;
                Actor.cameraLockX = posX >> 8;
            } else if (statTable[1] != 0) {
                Actor.cameraOverride |= 1 << 26;
                Actor.cameraLockY = posY >> 8;
            }
        }

        // The animation index is ORed into the override from bit 24 upward on every mode's path
        // that reaches here.
        Actor.cameraOverride |= animIndex << 24;

        // The rest only runs for an arena zone whose limit rectangle is active: three spawn
        // channels, then a check whether the arena is cleared.
        if (statTable[5] == 0 || !game.render.Camera.useLimitRect) return;

        if (statTable[23] <= statTable[22]) {
            spawnEvery(13, 19, 16);
            spawnEvery(14, 20, 17);
            spawnEvery(15, 21, 18);
        }

        // The arena stays locked while any actor with attribute 1 and an animation, whose bounds
        // moved to its pixel position intersect limitRect, has flag 0x80000040 without 0x80000020
        // and is paused.
        Actor a;
        boolean clear = true;
        i = game.GameCanvas.activeHead;
        while (i != -1) {
            a = game.GameCanvas.actors[i];
            if (a != null && a.hasAttribute(1) && a.animation != null) {
                System.arraycopy(a.animation.bounds, 0, Actor.rectBuffer, 0, 4);
                game.GameUtils.offsetRect(Actor.rectBuffer, a.posX >> 8, a.posY >> 8);
                boolean inArena = game.GameUtils.rectsIntersect(game.render.Camera.limitRect, Actor.rectBuffer);
                if (inArena && a.hasFlag(0x80000040) && !a.hasFlag(0x80000020)
                    && a.paused) {
                    clear = false;
                    break;
                }
            }
            i = game.GameCanvas.actorNext[i];
        }

        // Once no such actor remains the lock is released, the spawn count resets and the zone
        // removes itself.
        if (clear && game.render.Camera.useLimitRect) {
            game.render.Camera.useLimitRect = false;
            Actor.actorCount = 0;
            remove(false);
            Actor.cameraOverride = 0;
            statTable[0] = 0;
            statTable[1] = 0;
        }
    }

    /**
     * Modes in statTable[0]: 0 and 1 sweep one beam back and forth, 2 rotates evenly spaced beams,
     * 3 and 4 pulse a fixed horizontal or vertical beam. Setup also reads the damage into stats[5]
     * for hurtHero.
     */
    private void updateLaser() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            statTable[0] = readStatus(16399);
            statTable[1] = readStatus(16400);
            statTable[2] = readStatus(16401);
            statTable[5] = readStatus(16402);
            statTable[7] = readStatus(16403);
            statTable[6] = readStatus(16404);
            statTable[8] = readStatus(16405);
            statTable[9] = readStatus(16406);
            stats[5] = readStatus(16407);

            setAnimation(1);
        } else {
            int axis0, axis1;

            if (animIndex == 0) {
                setAnimation(1);
            }

            if (statTable[0] == 0 || statTable[0] == 1) {
                // In modes 0 and 1, statTable[4] runs between -[1] and +[1]. At either end the
                // pending animation is released and the beam holds with animation 2 until
                // advanceCounter([2]) fires; it then switches to animation 3 and reverses,
                // decrementing when it sat at the positive end. With [1] = 10 the value runs 10
                // down to -10 and back.
                if (statTable[4] == -statTable[1] || statTable[4] == statTable[1]) {
                    if (pendingAnim != null) {
                        pendingAnim.release();
                        pendingAnim = null;
                    }

                    if (advanceCounter(statTable[2])) {
                        if (animIndex != 3) {
                            setAnimation(3);
                        }
                        statTable[3] = statTable[4] > 0 ? 1 : 0;
                    } else {
                        if (animIndex != 2) {
                            setAnimation(2);
                        }
                        return;
                    }
                } else {
                    // The ray uses the sweep position and statTable[7] as its two direction
                    // arguments; when the hit actor is the hero, damage is applied.
                    Actor a = castRay(statTable[4], statTable[7], true, 65280, statTable[0]);
                    if (a == game.GameCanvas.hero) { hurtHero(); }
                }

                if (statTable[3] == 1) {
                    statTable[4]--;
                } else {
                    statTable[4]++;
                }
            } else if (statTable[0] == 2) {
                if (statTable[5] <= 0) return;

                // Spokes are spaced a whole turn of 360 divided by the spoke count apart, so 4
                // spokes are 90 apart; each direction comes from the two trig components at the
                // rotating base angle plus the spoke offset.
                int increment = 360 / statTable[5];

                for (int i = 0; i < statTable[5]; i++) {
                    axis1 = com.valvotia.Tools.MathUtil.trig(1, statTable[4] + increment * i);
                    axis0 = -com.valvotia.Tools.MathUtil.trig(0, statTable[4] + increment * i);
                    Actor a = castRay(axis1, axis0, true, 16737677, statTable[0]);
                    if (a == game.GameCanvas.hero) { hurtHero(); }
                }

                // The base angle advances by statTable[6] per frame and is kept in 0 to 359: -5
                // becomes 355, 365 becomes 5, and 0 becomes 360 and then 0 again.
                statTable[4] += statTable[6];

                if (statTable[4] <= 0) {
                    statTable[4] += 360;
                }
                if (statTable[4] >= 360) {
                    statTable[4] -= 360;
                }
            } else if (statTable[0] == 3 || statTable[0] == 4) {
                // The pulse cycles animation 1 (off for [8] frames), animation 2 (warm-up until it
                // ends) and animation 3 (firing for [9] frames). The early returns mean the ray is
                // cast only outside animations 1 and 2, including the frame on which firing times
                // out.
                idleTimer++;

                if (animIndex == 1) {
                    if (pendingAnim != null) {
                        pendingAnim.release();
                        pendingAnim = null;
                    }

                    if (idleTimer > statTable[8]) {
                        setAnimation(2);
                    }

                    return;
                } else if (animIndex == 2) {
                    if (animation.hasFlag(4)) {
                        idleTimer = 0;
                        setAnimation(3);
                    }

                    return;
                } else if (animIndex == 3) {
                    if (idleTimer > statTable[9]) {
                        idleTimer = 0;
                        setAnimation(1);
                    }
                }

                axis0 = 0;
                axis1 = 0;
                int direction;

                // Mode 3 uses a horizontal unit of 256 and mode 4 a vertical one; flag 0x80000001
                // flips the sign in both.
                if (statTable[0] == 3) {
                    if (hasFlag(0x80000001)) {
                        direction = -256;
                    } else {
                        direction = 256;
                    }

                    axis0 = 256; // 朝右为基准，下面按朝向镜像
                    axis1 = 0;
                } else if (statTable[0] == 4) {
                    axis0 = 0;

                    if (hasFlag(0x80000001)) {
                        direction = -256;
                    } else {
                        direction = 256;
                    }

                    axis1 = direction;
                }

                if (hasFlag(0x80000001)) {
                    axis0 = -axis0;
                }

                Actor a = castRay(axis0, axis1, true, 16711680, statTable[0]);
                if (a == game.GameCanvas.hero) { hurtHero(); }
            }
        }
    }

    /**
     * Applies stats[5] damage to the hero and resets the hero's animation to 0 when takeDamage
     * reports true.
     */
    private boolean hurtHero() {
        if (game.GameCanvas.hero.takeDamage(stats[5])) {
            game.GameCanvas.hero.setAnimation(0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true on every target-th call: with target 3 the calls return false, false, true and
     * the counter restarts at 0. A target of 1 or less returns true on every call.
     */
    public final boolean advanceCounter(int target) {
        if (counter < 0) {
            counter = 0;
        }

        counter++;

        if (counter < target) {
            return false;
        } else {
            counter = 0;
            return true;
        }
    }

    /**
     * Every frame after setup in which the hero's bounds touch this object's bounds, the game
     * switches to screen 24; the setup frame only clears the flag.
     */
    private void updateTrigger() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);
        } else {
            PlayerCharacter hero = game.GameCanvas.hero;
            Actor.readBounds(actorId, Actor.rectBuffer);
            hero.readOffsetBounds(1, Actor.rectBufferB);

            if (game.GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB)) {
                game.GameCanvas.switchScreen(24);
            }
        }
    }

    /**
     * statTable[0] is the coin's value. Touch starts the collect animation (action 3); when it
     * ends the coin flies (action 2) and pays out on arrival. Setup leaves a coin that is already
     * flying in that state.
     */
    private void updateCoin() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            statTable[0] = readStatus(16399);

            if (actionId != 2) {
                setAction(0);
                savedAnim = animIndex;
            }
        } else {
            switch (actionId) {
                case 0:
                    readOffsetBounds(1, Actor.rectBuffer);
                    game.GameCanvas.hero.readOffsetBounds(1, Actor.rectBufferB);

                    if (game.GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB)) {
                        setAction(3);
                        setAnimation(1);
                    }
                    break;
                case 2:
                    // The destination is a fixed offset from the camera in pixels, (201, 2),
                    // shifted into fixed point; the shift applies to the whole sum, so the coin
                    // follows the camera at speed 30.
                    boolean complete = game.GameUtils.moveTowards(this,
                        201 + game.render.Camera.cameraX << 8,
                        2 + game.render.Camera.cameraY << 8,
                        30
                    );

                    if (complete) {
                        // Arrival adds the value to both the hero's stats[11] and the game's total
                        // score before the coin removes itself.
                        game.GameCanvas.hero.stats[11] += statTable[0];
                        game.GameCanvas.totalScore += statTable[0];
                        remove(false);
                    }
                    updatePhysics();
                    break;
                case 3:
                    if (animation.hasFlag(4)) {
                        setAction(2);
                        setAnimation(savedAnim);
                    }
                    break;
            }
        }
    }

    /**
     * Kind in statTable[0]: 0, 1 and 3 are one-shot pickups that remove themselves and start a
     * hero timer from statTable[1]; kind 2 is not removed and pushes the hero on every frame of
     * overlap. Each pickup replaces the shared effect sprite.
     */
    private void updateEffectSpawner() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            statTable[0] = readStatus(16399);
            statTable[1] = readStatus(16400);
            statTable[2] = readStatus(16401);
            statTable[3] = readStatus(16402);
        } else {
            readOffsetBounds(1, Actor.rectBuffer);
            game.GameCanvas.hero.readOffsetBounds(1, Actor.rectBufferB);

            if (game.GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB)) {
                if (statTable[0] == 0) {
                    remove(false);

                    // Kind 0 cancels a running shield timer, puts the hero in state 2 and starts
                    // the boost timer.
                    if (PlayerCharacter.shieldTimer > 0) { PlayerCharacter.shieldTimer = 0; }

                    game.GameCanvas.hero.changeState(2, -1, true);

                    PlayerCharacter.boostTimer = statTable[1];

                    PlayerCharacter.effectSprite = new com.valvotia.mdl.ani.AnimPlayer(game.res.ResourceTable.animations[26]);
                    int x = game.GameCanvas.hero.posX >> 8;
                    // The effect sprite sits at the hero's x and 5 pixels above the top of the
                    // hero's animation bounds.
                    int y = (game.GameCanvas.hero.posY >> 8) + game.GameCanvas.hero.animation.bounds[1] - 5;
                    PlayerCharacter.effectSprite.setPosition(x, y);
                    PlayerCharacter.effectSprite.facing = game.GameCanvas.hero.getFacing();
                } else if (statTable[0] == 1) {
                    remove(false);

                    // Kind 1 cancels a running boost timer and sets both the hero's cooldown and
                    // the shield timer to the duration.
                    if (PlayerCharacter.boostTimer > 0) { PlayerCharacter.boostTimer = 0; }

                    game.GameCanvas.hero.cooldown = statTable[1];
                    PlayerCharacter.shieldTimer = statTable[1];

                    PlayerCharacter.effectSprite = new com.valvotia.mdl.ani.AnimPlayer(game.res.ResourceTable.animations[27]);
                    int x = game.GameCanvas.hero.posX >> 8;
                    int y = (game.GameCanvas.hero.posY >> 8) + game.GameCanvas.hero.animation.bounds[1] - 5;
                    PlayerCharacter.effectSprite.setPosition(x, y);
                    PlayerCharacter.effectSprite.facing = game.GameCanvas.hero.getFacing();
                } else if (statTable[0] == 2) {
                    // Kind 2 does nothing while the hero is in action 26; otherwise it sets state
                    // 11 and velocity and acceleration in the hero's facing direction, so [2] = 4
                    // facing -1 gives velX = -1024.
                    if (game.GameCanvas.hero.actionId == 26) return;
                    game.GameCanvas.hero.changeState(11, -1, true);
                    game.GameCanvas.hero.velX = (statTable[2] << 8) * game.GameCanvas.hero.getFacing();
                    game.GameCanvas.hero.accelX = (statTable[3] << 8) * game.GameCanvas.hero.getFacing();
                } else if (statTable[0] == 3) {
                    remove(false);

                    if (PlayerCharacter.stunTimer > 0) { PlayerCharacter.stunTimer = 0; }

                    // Kind 3 sets the stun timer and the hero's cooldown to the same duration.
                    PlayerCharacter.stunTimer = statTable[1];
                    game.GameCanvas.hero.cooldown = statTable[1];

                    PlayerCharacter.effectSprite = new com.valvotia.mdl.ani.AnimPlayer(game.res.ResourceTable.animations[29]);
                    int x = game.GameCanvas.hero.posX >> 8;
                    int y = (game.GameCanvas.hero.posY >> 8) + game.GameCanvas.hero.animation.bounds[1] - 5;
                    PlayerCharacter.effectSprite.setPosition(x, y);
                    PlayerCharacter.effectSprite.facing = game.GameCanvas.hero.getFacing();
                }
            }
        }
    }

    /**
     * statTable[0] is the period and [1] the slot of a target actor that each period wakes: flag
     * 0x80000020 is cleared, status 2 is set from its flags, it resets to action 0 and animation
     * 0, and it is updated at once.
     */
    private void updateTimer() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            statTable[0] = readStatus(16399);
            statTable[1] = readStatus(16400);

            setAction(0);
        } else if (actionId == 0) {
            Actor target = null;
            if (statTable[1] >= 0 && game.GameCanvas.actorSlots[statTable[1]] >= 0) {
                target = game.GameCanvas.actors[game.GameCanvas.actorSlots[statTable[1]]];
            }

            // With period 50 and layer 1 the timer fires when it reaches 50 and restarts from 0.
            idleTimer += getLayer();

            if (idleTimer >= statTable[0] * getLayer()) {
                idleTimer = 0;
                setAction(3);
                setAnimation(1);

                if (target != null) {
                    target.clearFlags(0x80000020);
                    target.setStatus((short) 2, target.flags);
                    target.setAction(0);
                    target.setAnimation(0);
                    target.update();
                }
            }
        } else if (actionId == 3) {
            // Action 3 plays animation 1 to its end, then the timer idles again.
            if (animation.hasFlag(4)) {
                setAction(0);
                setAnimation(0);
            }

            updateAnimation();
        }
    }

    /**
     * Setup takes the link height from the offset bounds into [3] and the number of links, the
     * full bounds height divided by it and rounded down, into [1]; height 100 with links of 16
     * gives 6 links and a maximum rope length of 96. The rest angle 64 goes into [0], and the rest
     * of the method still runs on the setup frame.
     */
    final void updateRope() {
        if (hasFlag(0x40080000)) {
            readOffsetBounds(1, Actor.rectBuffer);
            statTable[3] = Actor.rectBuffer[3] - Actor.rectBuffer[1];

            Actor.readBounds(actorId, Actor.rectBuffer);
            int ropeHeight = Actor.rectBuffer[3] - Actor.rectBuffer[1];
            statTable[1] = ropeHeight / statTable[3];

            statTable[0] = 64;
            clearFlags(0x40080000);
        }

        PlayerCharacter h = game.GameCanvas.hero;

        // Flag 0x80000200 is held while the hero swings (action 26) or is not swing-idle.
        if (h.actionId == 26 || !h.swingIdle) {
            addFlags(0x80000200);
        } else {
            clearFlags(0x80000200);
        }

        // A grab is registered only once per pending grab, and only when the hero overlaps the
        // rope in action 6; it records the anchor, whether parameter 16399 makes the rope
        // climbable and the maximum length.
        if (h.ropeGrabPending || !overlaps(h) || h.actionId != 6) { return; }

        h.ropeGrabPending = true;
        h.anchorId = actorId;
        h.ropeClimbable = (readStatus(16399) == 1);
        h.maxRopeLength = statTable[1] * statTable[3];

        h.anchorX = posX; h.anchorY = posY;
        h.hooked = true;

        int dy;

        // No rope length is set when the hero left action 26 less than 5 frames earlier.
        if (h.actionId == 26 || (h.prevAction == 26 && h.idleTimer < 5)) {
            return;
        }

        // A plain rope hangs the hero at full length; a climbable rope rounds the distance from
        // the anchor down to whole links, so 50 pixels with 16-pixel links gives 3 links and
        // length 48.
        if (readStatus(16399) == 0) {
            h.ropeLength = h.maxRopeLength;
        } else {
            h.readOffsetBounds(1, Actor.rectBuffer);
            dy = Actor.rectBuffer[1] - (posY >> 8);
            statTable[2] = dy / statTable[3];
            h.ropeLength = statTable[2] * statTable[3];
        }
    }

    /**
     * statTable[0] is the actor type spawned on first contact, [2] the slot of a target woken on
     * contact and [1] the one-shot marker that stops the spawn from repeating once it is 1.
     */
    private void updateLinked() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            linkedTarget = null;
            statTable[0] = readStatus(16399);
            statTable[2] = readStatus(16400);
        } else {
            if (overlaps(game.GameCanvas.hero) && statTable[1] == 0) {
                Actor a;

                addFlags(0x80000200);
                statTable[1] = 1;

                // The previous shared spawn is removed first, the new actor is placed at this
                // object's position with flag 0x80000008 cleared, and the camera focuses here.
                if (spawnedEntity != null) { spawnedEntity.remove(false); }

                a = Actor.spawn(statTable[0], posX, posY, false);

                if (a != null) { a.clearFlags(0x80000008); }

                if (a != null) { spawnedEntity = a; }

                game.render.Camera.setFocus(posX >> 8, posY >> 8);
            }

            // The target is woken the same way updateTimer wakes its target, and additionally
            // loses flag 0x80000008.
            if (overlaps(game.GameCanvas.hero) && statTable[2] > 0 && linkedTarget == null && game.GameCanvas.actorSlots[statTable[2]] >= 0) {
                linkedTarget = game.GameCanvas.actors[game.GameCanvas.actorSlots[statTable[2]]];
                linkedTarget.clearFlags(0x80000020);
                linkedTarget.setStatus((short) 2, linkedTarget.flags);
                linkedTarget.clearFlags(0x80000008);
            }
        }
    }

    /**
     * Parameters: [0] starting action (-1 means 0), [2] horizontal and [1] vertical speed in fixed
     * point, [3] type of the chained actor. Action 0 ends any scroll and removes the scroller, 1
     * locks the camera on it, 2 scrolls vertically and 3 horizontally.
     */
    private void updateAutoScroll() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            statTable[0] = readStatus(16399);
            statTable[2] = readStatus(16400) << 8;
            statTable[1] = readStatus(16401) << 8;
            statTable[3] = readStatus(16402);
            chainedEntity = null;

            if (statTable[0] == -1) {
                setAction(0);
            } else {
                setAction(statTable[0]);
            }

            addFlags(0x80000004);
            setStatus((short) 2, flags);
        } else {
            if (actionId == 0) {
                Actor.cameraOverride = 0;
                remove(false);
            } else if (actionId == 1) {
                game.render.Camera.setFocus(game.render.Camera.focusX, posY >> 8);
                Actor.cameraLockX = posX >> 8;
                Actor.cameraLockY = posY >> 8;
                Actor.cameraOverride |= 1 << 27;
            } else if (actionId == 2) {
                if (statTable[1] != 0) {
                    // When the camera focus is above the scroller, the scroller is pulled up to it
                    // before moving, so the scroll never lags behind the focus.
                    if (game.render.Camera.focusY < posY >> 8) {
                        posY = game.render.Camera.focusY << 8;
                    }

                    posY += statTable[1];
                    game.render.Camera.setFocus(game.render.Camera.focusX, posY >> 8);
                    Actor.cameraOverride |= 1 << 29;
                }

                if (statTable[3] > 0 && chainedEntity == null) {
                    // The chained actor is placed 120 pixels right of the camera x and 370 pixels
                    // below the camera y, since the shift applies to the whole sum.
                    int x = 240 / 2 + game.render.Camera.cameraX << 8;
                    int y = 320 + game.render.Camera.cameraY + 64 - 14 << 8;
                    chainedEntity = Actor.spawn(statTable[3], x, y, false);
                    Actor.readBounds(statTable[3], rectBuffer);
                }

                checkPlayerBounds();
            } else if (actionId == 3) {
                if (statTable[2] != 0) {
                    if (game.render.Camera.focusX < posX >> 8) {
                        posX = game.render.Camera.focusX << 8;
                    }

                    // Horizontal speed drops to 0 when the view's left edge, focus minus 120,
                    // reaches 0 while moving left, or reaches the right limit derived from the map
                    // width while moving right.
                    if (game.render.Camera.focusX - (240 / 2) <= 0 && statTable[2] < 0) {
                        statTable[2] = 0;
                    } else if (game.render.Camera.focusX - (240 / 2) >= game.GameCanvas.mapManager.tileMap.width - 240 - 1
                        && statTable[2] > 0) {
                        statTable[2] = 0;
                    }

                    posX += statTable[2];
                    game.render.Camera.setFocus(posX >> 8, game.render.Camera.focusY);
                    Actor.cameraOverride |= 1 << 30;
                }

                if (statTable[3] > 0 && chainedEntity == null) {
                    int x = 240 / 2 + game.render.Camera.cameraX << 8;
                    int y = 295 + game.render.Camera.cameraY + 25 << 8;
                    chainedEntity = Actor.spawn(statTable[3], x, y, false);
                }

                checkPlayerBounds();
            }
        }
    }

    /**
     * The placed animation index picks the launch pose from action table row 21 and the facing: 0
     * gives -1, 2 gives +1 and 4 gives 0, for which a mirrored pad uses -1. Pad animations come in
     * pairs, with the next index as the pressed state.
     */
    private void updateLaunchPad() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);

            if (animIndex == 0) {
                statTable[0] = Actionable.actionTable[21][1];
                statTable[1] = -1;
            } else if (animIndex == 2) {
                statTable[0] = Actionable.actionTable[21][1];
                statTable[1] = 1;
            } else if (animIndex == 4) {
                statTable[0] = Actionable.actionTable[21][0];
                statTable[1] = 0;
            }

            setAction(0);
        } else {
            PlayerCharacter h = game.GameCanvas.hero;

            switch (actionId) {
                case 0:
                    // The hero is aligned to the pad's x and put into action 21 with the table's
                    // animation and launch pose, while the pad plays its pressed animation until
                    // it ends and steps back.
                    if (game.GameCanvas.hero.isTarget(this)) {
                        h.posX = posX;
                        h.setFacing(statTable[1]);

                        if (statTable[1] == 0 && hasFlag(0x80000001)) {
                            h.setFacing(-1);
                        }

                        h.setAction(21);
                        h.animation.setFlag(8);
                        h.setAnimation(Actionable.actionTable[21][3]);
                        PlayerCharacter.launchPose = statTable[0];

                        setAnimation(animIndex + 1);
                        setAction(1);
                    }
                    break;
                case 1:
                    if (animation.hasFlag(4)) {
                        setAnimation(animIndex - 1);
                        setAction(0);
                    }
                    break;
            }
        }
    }

    /**
     * Removes itself as soon as its animation ends; the setup frame only clears the flag.
     */
    private void updateWait() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);
        } else {
            if (animation.hasFlag(4)) {
                remove(false);
            }
        }
    }

    private void updateBreakable() {
        if (hasFlag(0x40080000)) {
            clearFlags(0x40080000);
            setAction(0);
            setAnimation(0);
        } else {
            // Flag 0x40100000 asks the block to break from outside; it is honoured only while idle
            // and cleared in every case.
            if (hasFlag(0x40100000)) {
                if (actionId == 0) {
                    setAction(4);
                    setAnimation(1);
                }
                clearFlags(0x40100000);
            }

            switch (actionId) {
                case 0:
                    Actor h;
                    // A hero hitting this block from below loses its vertical motion and the block
                    // breaks, then removes itself when the break animation ends.
                    if ((h = game.GameCanvas.hero).hitTargetFromBelow && h.target == this) {
                        h.stepY = 0;
                        h.velY = 0;

                        setAction(4);
                        setAnimation(1);
                    }
                    break;
                case 4:
                    if (animation.hasFlag(4)) {
                        remove(false);
                    }
                    break;
            }
        }
    }

    /**
     * Draws statTable[1] + 1 copies of the link animation: the first at the anchor, links up to
     * statTable[2] along angle statTable[0], each one link height from the previous, and the rest
     * straight down. Positions stay in fixed point and are shifted to pixels only for drawing.
     */
    private void drawRope(Graphics g) {
        int x, y, endX, endY;

        if (animation == null) { return; }

        // While the hero swings on this rope the angle and the angled link count follow the hero;
        // while the hero is anchored here and not idle, the hero's swing physics is advanced here
        // during drawing; otherwise the angle rests at 64.
        if (game.GameCanvas.hero.actionId == 26 && game.GameCanvas.hero.anchorId == actorId) {
            statTable[0] = game.GameCanvas.hero.swingAngle;
            statTable[2] = game.GameCanvas.hero.ropeLength / statTable[3];
        } else if (!game.GameCanvas.hero.swingIdle && game.GameCanvas.hero.actionId != 26) {
            if (game.GameCanvas.hero.anchorId == actorId) {
                game.GameCanvas.hero.updateSwingPhysics();
                statTable[0] = game.GameCanvas.hero.swingAngle;
            }
        } else {
            statTable[0] = 64;
        }

        g.setColor(0x00ff00);

        x = posX;
        y = posY;
        endX = 0;
        endY = 0;

        for (int i = 0; i <= statTable[1]; i++) {
            if (i == 0) {
                endX = x;
                endY = y;
            } else if (i <= statTable[2]) {
                endX = x + com.valvotia.Tools.MathUtil.polarX(statTable[3] << 8, statTable[0]);
                endY = y + com.valvotia.Tools.MathUtil.polarY(statTable[3] << 8, statTable[0]);
            } else {
                endX = x;
                endY = y + (statTable[3] << 8);
            }

            animation.setPosition(endX >> 8, endY >> 8);
            animation.draw(g, null);

            x = endX;
            y = endY;
        }
    }

    /**
     * Rope objects draw only their links. Everything else draws through the base class, then the
     * screen-effect lines, then any pending animation at the ray end point, which advances one
     * step per paint.
     */
    public final void paint(Graphics g) {
        short type = game.res.ResourceTable.classBehaviours[classId];

        if (type == 36) {
            drawRope(g);
        } else {
            super.paint(g);

            game.render.ScreenEffects.drawLines(g);

            if (pendingAnim != null) {
                pendingAnim.setPosition(rayX >> 8, rayY >> 8);
                pendingAnim.update();
                pendingAnim.draw(g, null);
            }
        }

    }

    /**
     * The second array is empty, so only the default Actor fields are listed.
     */
    public final byte[][] getSavedFields() {
        return new byte[][] {
            Actor.defaultSavedFields, new byte[0]
        };
    }

    /**
     * Sets hero.fallen when the hero's sprite lies completely beyond the view edge the scroll
     * leaves behind: with [1] < 0 a top at or below the view bottom, with [1] > 0 a bottom at or
     * above the view top, and the same for x with [2]. A hero top of 370 against a view bottom of
     * 400 does not count. The flag is never cleared here.
     */
    private void checkPlayerBounds() {
        PlayerCharacter h = game.GameCanvas.hero;

        if (game.render.Camera.viewRect[3] <= h.animation.bounds[1] + (h.posY >> 8)
            && statTable[1] < 0) {
            h.fallen = true;
        } else if (game.render.Camera.viewRect[1] >= h.animation.bounds[3] + (h.posY >> 8)
            && statTable[1] > 0) {
            h.fallen = true;
        } else if (game.render.Camera.viewRect[0] >= h.animation.bounds[2] + (h.posX >> 8)
            && statTable[2] > 0) {
            h.fallen = true;
        } else if (game.render.Camera.viewRect[2] <= h.animation.bounds[0] + (h.posX >> 8)
            && statTable[2] < 0) {
            h.fallen = true;
        }
    }
}
