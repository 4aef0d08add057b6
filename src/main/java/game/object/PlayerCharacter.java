/*
 * Drives the player-controlled actor. Each frame, update lets the base Actor advance, applies
 * incoming hits in checkDamage, then dispatches on actionId to one handler per state, and finally
 * runs physics and clamps the actor to the camera's limit rectangle. Handlers read KeyState and
 * move between states through changeState, which pairs an action number with its entry pose from
 * actionTable. Contact with other actors is found by walking the GameCanvas active list, using the
 * shared rectBuffer and rectBufferB scratch rectangles. Power-up timers and the effect sprite are
 * static, so every instance shares them, and rope swinging runs a small pendulum model around an
 * anchor point.
 */
package game.object;

import javax.microedition.lcdui.Graphics;
import game.GameCanvas;
import game.GameUtils;
import game.key.KeyState;
import game.res.ResourceTable;
import game.render.ScreenEffects;
import game.render.Camera;

/**
 * Positions and velocities are fixed-point with eight fractional bits: posX >> 8 gives a pixel,
 * and tiles are 16 pixels, found by dividing that pixel by 16.
 */
public final class PlayerCharacter extends Actor implements Actionable {

    Actor nearestLeft;
    Actor nearestRight;
    /**
     * Counts down once per frame in updateBoostRun. While it is above zero, tryRun picks the boost
     * run (action 2) instead of the plain run (action 1).
     */
    public static int boostTimer;
    /**
     * Decremented in paint, so it counts painted frames; here it only keeps the effect sprite
     * alive.
     */
    public static int shieldTimer;
    /**
     * Decremented at the start of checkDamage. While it is still positive, every other overlapping
     * actor not in action 4 or 124 has stats[1] zeroed and gets flag bits 0x40100000.
     */
    public static int stunTimer;
    /**
     * Drawn above the hero while any of the three timers is positive, and set to null once all of
     * them reach zero. It must already be assigned whenever a timer is raised.
     */
    public static com.valvotia.mdl.ani.AnimPlayer effectSprite;
    private boolean controlReversed;
    /**
     * A single save slot for stepX and stepY, used by advance and restoreOffset, so those two
     * calls must be paired and never nested.
     */
    private int savedStepX;
    private int savedStepY;
    /**
     * The pose updateLaunch switches to when its start pose finishes.
     */
    public static int launchPose;
    /**
     * Upper limit for ropeLength; climbing down until ropeLength reaches it drops the player off
     * the rope.
     */
    int maxRopeLength;
    /**
     * When false, the up and down keys leave ropeLength unchanged.
     */
    boolean ropeClimbable;
    /**
     * Rope length in pixels. It is shifted left by 8 before being used as the polar radius, and
     * climbing keeps it at 5 or more.
     */
    int ropeLength;
    /**
     * Added to swingAngle each frame and clamped to plus or minus maxSwingSpeed. A value reaching
     * zero, or one whose sign goes against swingLeft, is treated as a turn.
     */
    int swingVelocity;
    /**
     * Per-frame change applied to swingVelocity; its sign flips each time the pendulum passes the
     * centre angle.
     */
    int swingAccel = 2;
    /**
     * Fixed-point rope anchor. initSwing, and the stop at rest, put posX exactly here.
     */
    int anchorX;
    int anchorY;
    /**
     * Pendulum angle, clamped to 0..128. initSwing pairs 64 with a position straight below the
     * anchor, so 64 acts as the centre.
     */
    int swingAngle;
    /**
     * Cleared at the end of every updateState, so a true value counts only for the tryGrabRope
     * check made in that same frame.
     */
    boolean ropeGrabPending;
    int reserved;
    /**
     * True while the pendulum is at rest. updateSwingPhysics does nothing then, and the first left
     * or right pump restarts it at speed 8.
     */
    boolean swingIdle = true;
    /**
     * Allow one pump per half-swing: each flag is cleared when its key is used and set again when
     * the swing turns or stops.
     */
    boolean leftKeyReady;
    boolean rightKeyReady;
    /**
     * Current swing direction. A pump from rest sets it true with key mask 4 and false with key
     * mask 8.
     */
    boolean swingLeft;
    /**
     * Set at each turn and cleared when the centre is crossed, so the centre handling runs once
     * per half-swing.
     */
    boolean swingTurned;
    /**
     * Also the clamp for swingVelocity. Together with swingStep it sets how fast a swing builds up
     * and dies down.
     */
    int maxSwingSpeed = 15;
    int swingStep = 2;
    int anchorId; // 所挂绳索的 actorId
    boolean hooked;
    public static int comboCount, hitCount, killCount;

    /**
     * Sets the move flags and gravity before changeState, so the first state starts with them in
     * place; the true argument also applies the standing pose.
     */
    @Override
    public final void enter() {
        super.enter();
        moveFlags |= 0x1000001;
        applyGravity();
        changeState(0, -1, true);
    }

    /**
     * Zeroes every stat before initStats(1) rebuilds them, so no value from an earlier run
     * survives.
     */
    @Override
    public final void reset() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        initStats(1);
    }

    /**
     * A null source is ignored. Otherwise position and stats are copied, so the source's stats
     * array must be at least as long as this one's.
     */
    public final void copyFrom(PlayerCharacter other) {
        if (other == null) {
            return;
        }
        posX = other.posX;
        posY = other.posY;
        System.arraycopy(other.stats, 0, stats, 0, stats.length);
    }

    /**
     * Move flag bit 0 is set only for actions 0, 1, 2 and 10 while target is null, and cleared
     * otherwise; action 26 also rebuilds the swing from the anchor.
     */
    public final boolean setAction(int action) {
        super.setAction(action);
        // Because && binds tighter than ||, a non-null target clears the bit whatever the action
        // is.
        if (action != 1 && action != 0 && action != 2 && action != 10 || target != null) {
            moveFlags &= ~1;
        } else {
            moveFlags |= 1;
        }
        cameraFlags = 1547;
        switch (action) {
            case 26:
                initSwing();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Wraps setAction and resets airborne, then applies animFlags unless it is -1, and sets the
     * action's entry pose when applyPose is true. Actions missing from the switch, such as 4 or
     * 21, keep the current animation.
     */
    public final boolean changeState(int action, int animFlags, boolean applyPose) {
        setAction(action);
        airborne = false;
        if (animFlags != -1) {
            animation.setFlag(animFlags);
        }
        if (applyPose) {
            switch (action) {
                case 0:
                    setAnimation(actionTable[0][0]);
                    break;

                case 1:
                    setAnimation(actionTable[1][0]);
                    break;

                case 2:
                    setAnimation(actionTable[2][0]);
                    break;

                case 3:
                    setAnimation(actionTable[3][0]);
                    break;

                case 5:
                    setAnimation(actionTable[5][0]);
                    break;

                case 6:
                    setAnimation(actionTable[6][1]);
                    break;

                case 7:
                    setAnimation(actionTable[7][0]);
                    break;

                case 9:
                    setAnimation(actionTable[9][0]);
                    break;

                case 10:
                    // Landing from the slide pose (actionTable[6][12]) uses the second landing
                    // pose; any other pose uses the first.
                    if (animIndex == actionTable[6][12]) {
                        nudgeAnimation(actionTable[10][1], 8, -1);
                    } else {
                        nudgeAnimation(actionTable[10][0], 8, -1);
                    }
                    break;

                case 11:
                    setAnimation(actionTable[11][0]);
                    break;

                case 12:
                    setAnimation(actionTable[12][1]);
                    break;

                case 17:
                    setAnimation(actionTable[17][1]);
                    break;

                case 26:
                    initSwing();
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Returns the key mask for forward or backward. With flag -2147483647 clear, forward gives 8
     * and backward gives 4; with it set they swap, so directionMask(true) gives 4.
     */
    public final int directionMask(boolean forward) {
        if (forward ^ hasFlag(-2147483647)) {
            return 8;
        } else {
            return 4;
        }
    }

    /**
     * Same rule as directionMask, using masks 64 and 32.
     */
    public final int diagonalMask(boolean forward) {
        if (forward != hasFlag(-2147483647)) {
            return 64;
        } else {
            return 32;
        }
    }

    /**
     * A hit that lands starts cooldown at 20, which paint reads to make the sprite blink.
     */
    public final boolean takeDamage(int amount) {
        if (super.takeDamage(amount)) {
            cooldown = 20;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exactly one handler runs per frame. The default label sits in the middle of the switch, but
     * Java still matches the later cases by value, so actions such as 6 and 26 are reached.
     */
    private void updateState() {
        awardExtraLife();
        switch (actionId) {
            case 0:
                updateIdle();
                break;

            case 2:
                updateBoostRun();
                break;

            case 3:
                updateSlash();
                break;

            case 10:
                updateLanding();
                break;

            default:
                break;

            case 6:
                updateJump();
                break;

            case 9:
                updateHang();
                break;

            case 1:
                updateRun();
                break;

            case 7:
                updateTurn();
                break;

            case 11:
                updateSkid();
                break;

            case 5:
                updateHurt();
                break;

            case 26:
                updateSwing();
                break;

            case 4:
                updateDeath();
                break;

            case 21:
                updateLaunch();
                break;

            case 17:
                updateStrike();
                break;

            case 12:
                updateStompBounce();
                break;
        }
        ropeGrabPending = false;
    }

    /**
     * Converts at most 1000 of stats[11] into one stats[8] per frame. For example, 2350 becomes
     * 1350 with one increment, and the next thousand is converted on the following frame.
     */
    private void awardExtraLife() {
        if (stats[11] >= 1000) {
            stats[11] -= 1000;
            stats[8]++;
        }
    }

    /**
     * Once the death pose reports flag 4, switches to screen 23. From then on update returns false
     * before running physics.
     */
    private void updateDeath() {
        if (animIndex == actionTable[4][0] && animation.hasFlag(4)) {
            GameCanvas.switchScreen(23);
            KeyState.reset();
        }
    }

    /**
     * Needs the forward key held and isLocked false. It picks action 2 while boostTimer is
     * positive, and action 1 otherwise.
     */
    private boolean tryRun() {
        if (KeyState.isHeld(directionMask(true)) && !isLocked()) {
            if (boostTimer > 0) {
                changeState(2, -1, true);
            } else {
                changeState(1, -1, true);
            }
            return true;
        } else {
            return false;
        }
    }

    public final boolean isControlReversed() {
        return controlReversed;
    }

    /**
     * Either a held key or a fresh backward press flips facing. directionMask is evaluated before
     * mirror, so the test uses the old facing.
     */
    private boolean tryTurnBack() {
        if (!KeyState.isHeld(directionMask(false)) && !KeyState.isPressed(directionMask(false))) {
            return false;
        }
        mirror();
        return true;
    }

    /**
     * Key 1 jumps straight up. A forward diagonal jumps with horizontal speed, and a backward
     * diagonal turns first so the same speed points the new way. Since * binds tighter than <<,
     * velX is (8 * facing) << 8, which is 2048 or -2048.
     */
    private boolean tryJump() {
        if (KeyState.isPressed(1) || KeyState.isHeld(1)) {
            changeState(6, -1, true);
            return true;
        }
        if (KeyState.isPressed(diagonalMask(true))) {
            changeState(6, -1, true);
            velX = 8 * getFacing() << 8;
            return true;
        }
        if (KeyState.isPressed(diagonalMask(false))) {
            mirror();
            changeState(6, -1, true);
            velX = 8 * getFacing() << 8;
            return true;
        } else {
            return false;
        }
    }

    private boolean tryGuard() {
        return false;
    }

    /**
     * Leaving the ground starts a fall in action 6 with pose actionTable[6][10]. Standing on a
     * tile with id 17 while key 2 is pressed also starts a fall.
     */
    private boolean tryFall() {
        if (!onGround) {
            airborne = true;
            setAction(6);
            setAnimation(actionTable[6][10]);
            return true;
        }
        // The foot pixel is one below posY, converted to 16-pixel tile coordinates. For example,
        // posY 8192 is pixel 32, so the tile row is 33 / 16 = 2.
        int tileX = (posX >> 8) / 16;
        int tileY = ((posY >> 8) + 1) / 16;
        if (GameCanvas.mapManager.tileMap.tileAt(tileX, tileY) == 17 && KeyState.isPressed(2)) {
            movingDown = false;
            // 4096 is 16 << 8, one whole tile, which moves the player below that tile before the
            // fall begins.
            posY += 4096;
            airborne = true;
            setAction(6);
            setAnimation(actionTable[6][10]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fall and slash are checked before anything else. In the stand pose, idleTimer grows by
     * getLayer each frame and the idle pose takes over once it reaches 30.
     */
    private void updateIdle() {
        int standPose = actionTable[0][0];
        int idlePose = actionTable[0][1];
        if (ScreenEffects.paused) {
            ScreenEffects.paused = false;
        }
        if (tryFall()) {
            return;
        }
        if (trySlash()) {
            return;
        }
        if (animIndex == standPose) {
            idleTimer += getLayer();
            if (tryTurnBack() || tryGuard()) {
                return;
            }
            tryJump();
            tryRun();
            if (idleTimer >= 30) {
                idleTimer = 0;
                setAnimation(idlePose);
                return;
            }
        } else if (animIndex == idlePose) {
            if (!tryTurnBack() && !tryGuard()) {
                tryJump();
                tryRun();
                if (idleTimer >= 30) {
                    idleTimer = 0;
                    setAnimation(idlePose);
                }
            }
            // When the idle pose reports flag 4, the stand pose comes back.
            if (animation.hasFlag(4)) {
                setAnimation(standPose);
            }
        }
    }

    /**
     * chargePose moves on to fallPose when its animation reports flag 4. fallPose hits every
     * qualifying actor each frame until tryLand succeeds.
     */
    private void updateStrike() {
        int chargePose = actionTable[17][0];
        int fallPose = actionTable[17][1];
        if (animIndex == chargePose) {
            if (animation.hasFlag(4)) {
                setAnimation(fallPose);
            }
        } else if (animIndex == fallPose) {
            for (int slot = GameCanvas.activeHead; slot != -1; slot = GameCanvas.actorNext[slot]) {
                Actor other = GameCanvas.actors[slot];
                // Behaviour-42 actors only get flag bits 0x40100000. Other actors need attributes
                // 1 and 4, must not be in action 4 or 124, and must be reached by next frame's
                // motion according to canHitTarget.
                if (ResourceTable.classBehaviours[other.classId] == 42) {
                    if (canHitTarget(other, 2)) {
                        other.addFlags(0x40100000);
                    }
                } else if (other.hasAttribute(1) && other.hasAttribute(4) && other.actionId != 4 && other.actionId != 124 && canHitTarget(other, 2)) {
                    // Each hit shakes the screen, deals 6 damage and restarts this actor's
                    // cooldown; several actors can be hit in the same frame.
                    ScreenEffects.setShake(2, 1000);
                    other.takeDamage(6);
                    cooldown = 20;
                }
            }
            tryLand();
        }
    }

    private boolean tryCounter() {
        return false;
    }

    /**
     * Jump, fall, slash and guard are tried first. Holding forward keeps running, holding backward
     * turns and restarts the run, and holding neither returns to standing.
     */
    private void updateRun() {
        int runPose = actionTable[1][0];
        if (tryJump()) {
            return;
        }
        if (tryFall()) {
            return;
        }
        if (trySlash()) {
            return;
        }
        if (tryGuard()) {
            return;
        }
        if (animIndex == runPose) {
            if (KeyState.isHeld(directionMask(true))) {
            } else if (KeyState.isHeld(directionMask(false))) {
                mirror();
                changeState(1, -1, true);
                return;
            } else {
                changeState(0, -1, true);
                return;
            }
        }
    }

    /**
     * Ends the skid only once velX points against the facing. For example, with facing 1 and velX
     * -300, velX is zeroed and the player stands unless a fall starts.
     */
    private void updateSkid() {
        if (velX > 0 && getFacing() == -1 || velX < 0 && getFacing() == 1) {
            velX = 0;
            if (!tryFall()) changeState(0, -1, true); // 滑行停下后恢复站立
        }
    }

    /**
     * Counts idleTimer the way the stand pose does, and after the early exits spends one
     * boostTimer tick per frame.
     */
    private void updateBoostRun() {
        idleTimer += getLayer();
        int boostRunPose = actionTable[2][0];
        if (tryFall()) {
            return;
        }
        if (tryJump()) {
            return;
        }
        if (trySlash()) {
            return;
        }
        if (tryJump()) {
            return;
        }
        // The timer reaches -1 before the boost run gives way to a plain run. Starting from 1,
        // this frame leaves 0 and nothing changes; the next frame leaves -1 and, with forward
        // held, switches to action 1.
        boostTimer--;
        if (animIndex == boostRunPose) {
            if (!KeyState.isHeld(directionMask(true))) {
                changeState(0, -1, true);
                return;
            }
            if (boostTimer < 0 && KeyState.isHeld(directionMask(true))) {
                changeState(1, -1, true);
                return;
            }
            // A backward press while boost time remains turns around and restarts the boost run.
            if (boostTimer > 0 && KeyState.isHeld(directionMask(false))) {
                mirror();
                changeState(2, -1, true);
                return;
            }
        }
    }

    /**
     * Key 1 ends the hang through beginReturn, then forces action 0 and calls KeyState.reset so
     * the press is used up.
     */
    private boolean tryRelease() {
        if (KeyState.isPressed(1)) {
            beginReturn();
            changeState(0, -1, true);
            KeyState.reset();
            return true;
        } else {
            return false;
        }
    }

    private void updateTurn() {
        if (animation.hasFlag(4)) {
            mirror();
            changeState(0, -1, true);
        }
    }

    /**
     * The grab, pull, attack and climb poses return to the hang pose when their animation reports
     * flag 4; the drop pose calls beginReturn instead.
     */
    private void updateHang() {
        int hangPose = actionTable[9][0];
        int dropPose = actionTable[9][1];
        int grabPose = actionTable[9][2];
        int pullPose = actionTable[9][4];
        int attackPose = actionTable[9][5];
        int climbPose = actionTable[9][7];
        if (tryFall()) {
            return;
        }
        if (animIndex == grabPose) {
            if (animation.hasFlag(4)) {
                setAnimation(hangPose);
            }
        } else if (animIndex == dropPose) {
            if (animation.hasFlag(4)) {
                beginReturn();
            }
        } else if (animIndex == hangPose) {
            if (animIndex == hangPose) {
                animation.clearFlag(1);
            }
            if (tryRelease()) {
                return;
            }
            if (KeyState.isPressed(directionMask(false))) {
                mirror();
                return;
            }
            // A forward double tap starts the climb pose, while a single backward press only turns
            // around.
            if (KeyState.isDoubleTapped(directionMask(true))) {
                animation.clearFlag(1);
                setAnimation(climbPose);
            }
        } else if (animIndex == pullPose) {
            if (animation.hasFlag(4)) {
                setAnimation(hangPose);
            }
        } else if (animIndex == attackPose || animIndex == attackPose + 1) {
            if (animation.hasFlag(4)) {
                setAnimation(hangPose);
            }
            // Attack poses strike on every frame they are shown, not just when they end.
            attackNearby();
        } else if (animIndex == climbPose) {
            if (animation.hasFlag(4)) {
                setAnimation(hangPose);
            }
        }
    }

    /**
     * Key mask 0x4000 starts a slash from any state whose handler calls this.
     */
    private boolean trySlash() {
        if (KeyState.isPressed(0x4000)) {
            changeState(3, -1, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the slash animation reports flag 4, the player stands and clears bits 0x40010000, which
     * attackNearby sets on a hit that lands.
     */
    private void updateSlash() {
        if (tryFall()) {
            return;
        }
        if (animation.hasFlag(4)) {
            changeState(0, -1, true);
            clearFlags(0x40010000);
        }
        attackNearby();
    }

    private void updateHurt() {
        if (tryJump()) {
            return;
        }
        if (animation.hasFlag(4)) {
            changeState(0, -1, true);
        }
    }

    /**
     * Applies hits marked with flag bits 0x40100000, and starts death once stats[1] is used up or
     * fallen is set.
     */
    final void checkDamage() {
        if (stunTimer > 0) {
            stunTimer--;
        }
        // The stun reaches every other live actor whose body rect overlaps this one, wiping its
        // stats[1] and flagging it.
        if (stunTimer > 0) {
            readOffsetBounds(1, rectBuffer);
            for (int slot = GameCanvas.activeHead; slot != -1; slot = GameCanvas.actorNext[slot]) {
                Actor other;
                if ((other = GameCanvas.actors[slot]) != this && other.actionId != 4 && other.actionId != 124) {
                    other.readOffsetBounds(1, rectBufferB);
                    if (GameUtils.rectsIntersect(rectBuffer, rectBufferB)) {
                        other.stats[1] = 0;
                        other.addFlags(0x40100000);
                        other.visible = true;
                    }
                }
            }
        }
        // && binds tighter than ||. With health left and fallen false, or when already in action
        // 4, only a flagged hit is handled; otherwise the player enters action 4.
        if (stats[1] > 0 && !fallen || actionId == 4) {
            if (!hasFlag(0x40100000)) {
                return;
            }
            moveFlags |= 0x1000000;
            moveFlags &= ~0x20;
            addFlags(0x40400000);
            setAction(5);
            setAnimation(actionTable[5][0]);
            readOffsetBounds(1, rectBuffer);
            Actor spawnedEffect;
            // The effect spawns at the centre of the body rect, converted back to fixed point. For
            // example, left 10 and right 30 give pixel 20, which is 5120.
            if ((spawnedEffect = spawn(readStatus(16399), (rectBuffer[0] + rectBuffer[2]) / 2 << 8, (rectBuffer[1] + rectBuffer[3]) / 2 << 8, getFacing() == -1)) != null) {
                spawnedEffect.setAnimation(4);
                spawnedEffect.depth = 100;
            }
            cooldown = 20;
        } else {
            // Sets action 4 and its pose. Because actionId is then 4, later frames take the first
            // branch, so this branch runs only once.
            setAction(4);
            setAnimation(actionTable[4][0]);
            moveFlags |= 0x1000000;
            moveFlags &= ~0x20;
            ropeGrabPending = false;
        }
        // Reached only after a handled hit or the start of death. Clearing the flag keeps the same
        // hit from being applied again on the next frame.
        clearFlags(0x40100000);
        KeyState.reset();
    }

    private boolean updateGuardCheck() {
        return false;
    }

    /**
     * In the air, a backward press turns around, and any forward input sets extraX to 3072 (12 <<
     * 8) in the facing direction. onMove uses extraX only while testing contact.
     */
    private void updateAim() {
        if (KeyState.isPressed(directionMask(false))) {
            mirror();
            extraX = getFacing() * 3072;
        }
        if (KeyState.isPressed(directionMask(true)) || KeyState.isHeld(directionMask(true))) {
            extraX = getFacing() * 3072;
        }
    }

    /**
     * Each frame first runs checkWaiting, which can land, stomp, grab a rope or steer. The pose
     * checks below run only if none of those took over.
     */
    private void updateJump() {
        int risePose = actionTable[6][1];
        int fallPose = actionTable[6][2];
        int divePose = actionTable[6][4];
        int dropPose = actionTable[6][9];
        int slidePose = actionTable[6][12];
        int leapPose = actionTable[6][3];
        idleTimer += getLayer();
        if (checkWaiting()) {
            return;
        }
        // The rising poses switch to the fall pose once velY is no longer negative, clearing bits
        // 0x40400000 on the way down.
        if (animIndex == risePose || animIndex == leapPose) {
            if (animIndex != actionTable[6][0]) {
                airborne = true;
            }
            if (velY >= 0) {
                clearFlags(0x40400000);
                setAnimation(fallPose);
            }
        } else if (animIndex == dropPose) {
            if (animation.hasFlag(4)) {
                tryFall();
            }
            airborne = true;
        } else if (animIndex == fallPose || animIndex == divePose) {
            tryLand();
        } else if (animIndex == slidePose) {
            tryLand();
        }
    }

    /**
     * Bounces can chain: tryStomp is checked before the poses, so landing on another enemy bounces
     * again.
     */
    private void updateStompBounce() {
        int bouncePose = actionTable[12][0];
        int bounceRisePose = actionTable[12][1];
        int fallPose = actionTable[6][2];
        if (tryStomp()) {
            return;
        }
        if (tryCounter()) {
            return;
        }
        updateAim();
        if (animIndex == bouncePose) {
            if (animation.hasFlag(4)) {
                clearFlags(0x40400000);
                setAnimation(bounceRisePose);
            }
            airborne = true;
        } else if (animIndex == bounceRisePose) {
            // Uses stepY, this frame's step, rather than velY to decide when to switch to the fall
            // pose.
            if (stepY >= 0) {
                setAnimation(fallPose);
            }
        } else {
            tryLand();
        }
    }

    /**
     * Only onGround is checked. Success clears airborne and enters landing action 10.
     */
    private boolean tryLand() {
        if (onGround) {
            airborne = false;
            changeState(10, -1, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing on the ground. In the air the checks run in a fixed priority order, and the
     * first one that takes over stops the rest.
     */
    private boolean checkWaiting() {
        if (airborne) {
            if (tryLand()) {
                return true;
            }
            if (tryStomp()) {
                return true;
            }
            if (tryCounter()) {
                return true;
            }
            if (tryGrabRope()) {
                return true;
            }
            if (!updateGuardCheck()) {
                updateAim();
            }
            // Hitting a ceiling while rising reverses the vertical speed, so the jump turns into a
            // fall at the same speed.
            if (velY <= 0 && hitCeiling) {
                velY = -velY;
            }
        }
        return false;
    }

    /**
     * Run, jump, fall or slash can each cancel the landing; otherwise the player stands once the
     * landing animation reports flag 4.
     */
    private void updateLanding() {
        if (tryFall()) {
            return;
        }
        if (tryRun()) {
            return;
        }
        if (tryJump()) {
            return;
        }
        if (tryFall()) {
            return;
        }
        if (trySlash()) {
            return;
        }
        if (animation.hasFlag(4)) {
            changeState(0, -1, true);
        }
    }

    /**
     * Uses the attack rect (slot 2). A rect with zero width or height stops the check, and hits
     * are tested only when isActiveFrameStart is true.
     */
    public final void attackNearby() {
        readOffsetBounds(2, rectBuffer);
        if (rectBuffer[0] == rectBuffer[2] || rectBuffer[1] == rectBuffer[3]) {
            return;
        }
        if (!isActiveFrameStart()) {
            return;
        }
        for (int slot = GameCanvas.activeHead; slot != -1; slot = GameCanvas.actorNext[slot]) {
            Actor other = GameCanvas.actors[slot];
            // Behaviours 40, 42 and 57 are only flagged, and only in the states listed. Any other
            // actor must have classFlags bit 1, stats[1] above 0, no cooldown and flag
            // -2147483640, must not be in action 4 or 124, and must not have behaviour 56.
            if (ResourceTable.classBehaviours[other.classId] == 40 && other.actionId == 0) {
                if (touches(other)) {
                    other.addFlags(0x40100000);
                }
            } else if (ResourceTable.classBehaviours[other.classId] == 42 && other.actionId != 4) {
                if (touches(other)) {
                    other.addFlags(0x40100000);
                }
            } else if (ResourceTable.classBehaviours[other.classId] == 57 && (other.animIndex == 0 || other.animIndex == 1)) {
                if (touches(other)) {
                    other.addFlags(0x40100000);
                }
            } else if ((ResourceTable.classFlags[other.classId] & 1) != 0 && other.stats[1] > 0 && other.cooldown <= 0 && other.hasFlag(-2147483640) && other.actionId != 4 && other.actionId != 124 && ResourceTable.classBehaviours[other.classId] != 56 && touches(other)) {
                // On a hit, this actor gets bits 0x40010000 and the target gets 0x40800000 plus a
                // copy of this actor's stats. The effect is placed at the centre of rectBufferB,
                // as the preceding calls left it.
                addFlags(0x40010000);
                applyAnimValue();
                other.addFlags(0x40800000);
                other.copyStatsFrom(this);
                Actor spawnedEffect;
                if ((spawnedEffect = spawn(readStatus(16399), (rectBufferB[0] + rectBufferB[2]) / 2 << 8, (rectBufferB[1] + rectBufferB[3]) / 2 << 8, getFacing() == -1)) != null) {
                    spawnedEffect.setAnimation(2);
                    spawnedEffect.depth = 100;
                }
            }
        }

    }

    /**
     * Skipped while scriptMoving is set. Otherwise every active actor with attribute 32 that
     * isOutside(30, 30) does not reject is tested for contact, and applyContact runs for each
     * latch.
     */
    public final void onMove() {
        if (scriptMoving) {
            return;
        }
        int slot = GameCanvas.activeHead;
        Actor other;
        while (slot != -1) {
            if ((other = GameCanvas.actors[slot]).hasAttribute(32)) {
                if (other.isOutside(30, 30)) {
                    slot = GameCanvas.actorNext[slot];
                    continue;
                }
                // extraX is added to stepX only around latchTo, and taken off again afterwards
                // only when stepX is non-zero.
                if (extraX != 0) {
                    stepX += extraX;
                }
                if (other != this && latchTo(other)) {
                    applyContact();
                }
                if (extraX != 0 && stepX != 0) {
                    stepX -= extraX;
                }
            }
            slot = GameCanvas.actorNext[slot];
        }
    }

    /**
     * Keeps or sets target and hitMask depending on the other actor's behaviour. An existing latch
     * is dropped as soon as the two body rects stop overlapping.
     */
    public final boolean latchTo(Actor other) {
        switch (ResourceTable.classBehaviours[other.classId]) {
            case 31:
            case 33:
            case 34:
            case 37:
            // These behaviours latch only on side bit 2 of collidesSides(other, 2).
            case 41: {
                if (target == other && target != null) {
                    target.readOffsetBounds(1, rectBuffer);
                    readOffsetBounds(1, rectBufferB);
                    if (target == other && !GameUtils.rectsIntersect(rectBuffer, rectBufferB)) {
                        hitMask = 0;
                        target = null;
                        return false;
                    }
                    break;
                }
                int hitBits;
                if (((hitBits = collidesSides(other, 2)) & 2) != 0) {
                    hitMask = hitBits;
                    target = other;
                    return true;
                }
                break;
            }

            // Behaviour 42 latches on any of the four bits of collidesSides(other, 15), and the
            // latch ends once the other actor enters action 4.
            case 42:
                if (target == other && target != null || other.actionId == 4) {
                    if (target == other) {
                        target.readOffsetBounds(1, rectBuffer);
                        readOffsetBounds(1, rectBufferB);
                        if (!GameUtils.rectsIntersect(rectBuffer, rectBufferB)) {
                            hitMask = 0;
                            target = null;
                            return false;
                        }
                    }
                } else {
                    int hitBits;
                    if (((hitBits = collidesSides(other, 15)) & 0xf) != 0) {
                        hitMask = hitBits;
                        target = other;
                        return true;
                    }
                }
                if (other.actionId == 4 && target == other) {
                    hitMask = 0;
                    target = null;
                    return false;
                }
                break;

            // Behaviour 57 can be latched only while its animIndex is 3; in any other pose, an
            // existing latch on it is released.
            case 57:
                if (other.animIndex == 3) {
                    int hitBits;
                    if (target == other && target != null || ((hitBits = collidesSides(other, 2)) & 2) == 0) {
                        if (target != null && target == other) {
                            target.readOffsetBounds(1, rectBuffer);
                            readOffsetBounds(1, rectBufferB);
                            if (target == other && !GameUtils.rectsIntersect(rectBuffer, rectBufferB)) {
                                hitMask = 0;
                                target = null;
                                return false;
                            }
                        }
                        break;
                    }
                    hitMask = hitBits;
                    target = other;
                    return true;
                }
                if (target == other) {
                    hitMask = 0;
                    target = null;
                    return false;
                }
                break;

            default:
                break;
        }
        // Returns true whenever any target is held, even one other than the actor just tested. For
        // example, while latched to A, testing an untouched B still returns true.
        if (target != null) {
            return true;
        }
        return false;
    }

    /**
     * Hit handling and the state handlers run only when the base update returns true. In screens 2
     * and 23 the method returns false, skipping physics and clamping.
     */
    public final boolean update() {
        if (super.update()) {
            checkDamage();
            updateState();
            if (GameCanvas.screenId == 2 || GameCanvas.screenId == 23) {
                return false;
            }
            updatePhysics();
            if (Camera.useLimitRect) {
                clampToBounds(Camera.viewRect);
            }
        }
        return true;
    }

    public final void paint(javax.microedition.lcdui.Graphics graphics) {
        if (animation == null) {
            return;
        }
        paintBubble(graphics);
        // Blinks while cooldown is positive by drawing only on even values: 20, 18 and 16 draw,
        // while 19 and 17 don't.
        if (cooldown <= 0 || cooldown % 2 == 0) {
            animation.setPosition(posX >> 8, posY >> 8);
            animation.draw(graphics, null);
        }
        // shieldTimer runs down here, once per paint call.
        if (shieldTimer > 0) {
            shieldTimer--;
        }
        if (boostTimer <= 0 && shieldTimer <= 0 && stunTimer <= 0) {
            effectSprite = null;
        } else {
            // Positions the effect on GameCanvas.hero rather than this instance, using the hero's
            // posY plus bounds[1], minus 20 pixels.
            int x = GameCanvas.hero.posX >> 8;
            int y = (GameCanvas.hero.posY >> 8) + GameCanvas.hero.animation.bounds[1] - 20;
            effectSprite.setPosition(x, y);
            effectSprite.facing = getFacing();
            effectSprite.update();
            effectSprite.draw(graphics, null);
        }
    }

    /**
     * Saves only the base actor fields, with an empty second field list.
     */
    public final byte[][] getSavedFields() {
        return (new byte[][]{
            Actor.defaultSavedFields, new byte[0]
        });
    }

    /**
     * Picks pose 22 when leaving pose actionTable[9][8] and the stand pose otherwise, then tests
     * the body rect against the tiles. A ceiling hit sends the player back to action 9.
     */
    private void beginReturn() {
        if (actionId == 15) {
            nudgeAnimation(actionTable[0][0], 8, -1);
        }
        if (animIndex == actionTable[9][8]) {
            setAnimation(actionTable[22][0]);
        } else {
            setAnimation(actionTable[0][0]);
        }
        readOffsetBounds(1, rectBuffer);
        // hitCeiling is read right after checkTileCollision, so this call must come before the
        // choice below it.
        checkTileCollision(rectBuffer, getFacing(), 0);
        if (hitCeiling) {
            changeState(9, -1, true);
        } else if (animIndex == actionTable[22][0]) {
            changeState(22, -1, true);
            playAnimation(animIndex, 1, 1);
        } else {
            changeState(0, -1, true);
        }
    }

    /**
     * Scans for the first live actor with attributes 1 and 4 that next frame's motion reaches.
     * Behaviour 57 in pose 3 ends the scan with no stomp at all.
     */
    private boolean tryStomp() {
        for (int slot = GameCanvas.activeHead; slot != -1; slot = GameCanvas.actorNext[slot]) {
            Actor other;
            if ((other = GameCanvas.actors[slot]).hasAttribute(1) && other.actionId != 4 && other.actionId != 124 && other.hasAttribute(4) && canHitTarget(other, 2)) {
                if (ResourceTable.classBehaviours[other.classId] == 57 && other.animIndex == 3) {
                    return false;
                }
                other.visible = true;
                // Snaps the player to the target's posY plus its bounds[1], shifted into fixed
                // point.
                posY = other.posY + (other.animation.bounds[1] << 8);
                int oldVelX = velX;
                int oldVelY = velY;
                if (actionId != 17) {
                    clearFlags(0x40400000);
                    changeState(12, -1, true);
                    // Below a falling speed of 3840, the bounce speed is a fixed -2560; faster
                    // falls keep two thirds of their speed, so 4500 gives -3000. In action 17
                    // there is no bounce, only the damage.
                    if (oldVelY < 3840) {
                        velY = -2560;
                    } else {
                        velY = -(oldVelY * 2 / 3);
                    }
                    velX = oldVelX;
                    Actor spawnedEffect;
                    if ((spawnedEffect = spawn(readStatus(16399), posX, posY, getFacing() == -1)) != null) {
                        spawnedEffect.setAnimation(0);
                    }
                }
                // Every stomp, whether it bounced or not, deals 3 damage and ends the scan.
                other.takeDamage(3);
                return true;
            }
        }

        return false;
    }

    /**
     * Tests the other actor against this actor's next-frame step. advance fills stepX and stepY,
     * collidesSides runs the check, and restoreOffset puts the old steps back. Only side bit 2
     * counts.
     */
    public final boolean canHitTarget(Actor other, int flags) {
        advance();
        int hitBits = collidesSides(other, flags);
        restoreOffset();
        if ((hitBits & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the current steps, then predicts the next ones as velocity plus scaled acceleration.
     * Every call must be followed by restoreOffset.
     */
    public final void advance() {
        savedStepX = stepX;
        savedStepY = stepY;
        stepX = velX + scaleSpeed(accelX);
        stepY = velY + scaleSpeed(accelY);
    }

    public final void restoreOffset() {
        stepX = savedStepX;
        stepY = savedStepY;
    }

    /**
     * The start pose hands over to launchPose. In flight, touching the ground stands the player
     * up, descending sets bit 8 and tries a fall, and left or right keys steer at 768 (3 << 8).
     */
    private void updateLaunch() {
        int startPose = actionTable[21][3];
        int flightPose = actionTable[21][0];
        int endPose = actionTable[21][1];
        if (animIndex == startPose) {
            if (animation.hasFlag(4)) {
                animation.setFlag(8);
                setAnimation(launchPose);
            }
        } else if (animIndex == flightPose) {
            if (onGround) {
                changeState(0, -1, true);
                return;
            }
            if (velY >= 0) {
                addFlags(8);
                tryFall();
            }
            if (KeyState.isHeld(directionMask(false))) {
                mirror();
                velX = 768 * getFacing();
                return;
            }
            if (KeyState.isHeld(directionMask(true))) {
                velX = 768 * getFacing();
            }
        } else if (animIndex == endPose && velY >= 0) {
            tryFall();
        }
    }

    /**
     * Grabs when a rope was flagged this frame. If the previous action was the swing (26), it also
     * needs idleTimer above 5.
     */
    private boolean tryGrabRope() {
        if (ropeGrabPending && (prevAction != 26 || idleTimer > 5)) {
            nudgeAnimation(actionTable[26][0], -1, 1);
            setAction(26);
            animation.clearFlag(8);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each frame handles release, jumping off, climbing, pumping and the pendulum physics, then
     * places the player ropeLength pixels from the anchor at swingAngle.
     */
    private void updateSwing() {
        if (animation.hasFlag(4)) {
            // Once a directional pose finishes, the neutral pose returns unless that pose's key is
            // still held.
            if (animIndex == actionTable[26][1] && !KeyState.isHeld(4) || animIndex == actionTable[26][2] && !KeyState.isHeld(8) || animIndex == actionTable[26][4] && !KeyState.isHeld(2) || animIndex == actionTable[26][3] && !KeyState.isHeld(1)) {
                setAnimation(actionTable[26][0]);
            }
        }
        // Key 0x4000 jumps off in action 6 with velX of (8 * facing) << 8, and clears any pending
        // grab.
        if (KeyState.isPressed(0x4000)) {
            setAction(6);
            nudgeAnimation(actionTable[6][1], 0, 1);
            addFlags(8);
            velX = 8 * getFacing() << 8;
            moveFlags |= 0x1000000;
            moveFlags &= ~0x20;
            ropeGrabPending = false;
            return;
        }
        if (ropeClimbable && (KeyState.isPressed(1) || KeyState.isHeld(1))) {
            // Climbing up shortens the rope by 2 per frame with a floor of 5, so 6 becomes 5
            // rather than 4.
            ropeLength -= 2;
            if (ropeLength < 5) {
                ropeLength = 5;
            }
            if (animIndex != actionTable[26][3]) {
                setAnimation(actionTable[26][3]);
                animation.clearFlag(8);
            }
        }
        if (ropeClimbable && (KeyState.isPressed(2) || KeyState.isHeld(2))) {
            // Climbing down lengthens the rope by 5 per frame and lets go once ropeLength reaches
            // maxRopeLength.
            ropeLength += 5;
            if (animIndex != actionTable[26][4]) {
                setAnimation(actionTable[26][4]);
                animation.clearFlag(8);
            }
            if (ropeLength >= maxRopeLength) {
                tryFall();
                nudgeAnimation(actionTable[6][2], -1, 3);
                moveFlags |= 0x1000000;
                moveFlags &= ~0x20;
                return;
            }
        }
        // A pump from rest starts at speed 8. Later pumps make a non-positive speed half again as
        // large (-6 becomes -9) and add 4 to a positive one.
        if (KeyState.isHeld(4) && leftKeyReady) {
            if (animIndex != actionTable[26][1]) {
                setAnimation(actionTable[26][1]);
                addFlags(8);
            }
            if (swingIdle) {
                swingVelocity = 8;
                swingIdle = false;
                swingLeft = true;
                swingTurned = false;
                swingAccel = -swingStep;
            } else if (swingVelocity <= 0) {
                swingVelocity += -Math.abs(swingVelocity / 2);
            } else {
                swingVelocity += 4;
            }
            leftKeyReady = false;
        }
        // Mirrors the left pump: from rest the speed starts at -8, a non-negative speed grows by
        // half, and a negative one has 4 taken off.
        if (KeyState.isHeld(8) && rightKeyReady) {
            if (animIndex != actionTable[26][2]) {
                setAnimation(actionTable[26][2]);
                addFlags(8);
            }
            if (swingIdle) {
                swingVelocity = -8;
                swingIdle = false;
                swingLeft = false;
                swingTurned = false;
                swingAccel = swingStep;
            } else if (swingVelocity >= 0) {
                swingVelocity += Math.abs(swingVelocity / 2);
            } else {
                swingVelocity -= 4;
            }
            rightKeyReady = false;
        }
        updateSwingPhysics();
        // place the player on the arc around the anchor point
        int dx = com.valvotia.Tools.MathUtil.polarX(ropeLength << 8, swingAngle);
        int dy = com.valvotia.Tools.MathUtil.polarY(ropeLength << 8, swingAngle);
        posX = anchorX + dx;
        posY = anchorY + dy;
    }

    /**
     * Pendulum step. A speed reaching zero, or crossing against swingLeft, counts as a turn.
     * Crossing the centre angle 64 flips swingAccel, or stops the swing if the speed is 2 or less.
     */
    public final void updateSwingPhysics() {
        if (swingIdle) {
            return;
        }
        // Trace from initSwing facing left: speed 8, accel 2. At the centre, accel becomes -2 and
        // the angle runs 70, 74, 76; then the speed hits 0 and the direction flips. The next
        // centre crossing, at speed -6, flips accel again, and the swings shrink until a centre
        // crossing at speed 2 stops the rope.
        if (!swingLeft && swingVelocity >= 0 || swingLeft && swingVelocity <= 0) {
            swingLeft = !swingLeft;
            swingVelocity = 0;
            swingTurned = true;
            rightKeyReady = true;
            leftKeyReady = true;
        } else if ((swingLeft && swingAngle >= 64 || !swingLeft && swingAngle <= 64) && swingTurned) {
            if (Math.abs(swingVelocity) <= 2) {
                swingIdle = true;
                swingVelocity = 0;
                if (actionId == 26) {
                    posX = anchorX;
                }
                rightKeyReady = true;
                leftKeyReady = true;
                return;
            }
            swingAccel = -swingAccel;
            swingTurned = false;
            swingAngle = 64;
        }
        swingVelocity += swingAccel;
        // The speed is clamped to maxSwingSpeed in either direction, and the angle to 0..128.
        if (Math.abs(swingVelocity) >= maxSwingSpeed) {
            swingVelocity = swingVelocity <= 0 ? -maxSwingSpeed : maxSwingSpeed;
        }
        swingAngle += swingVelocity;
        if (swingAngle < 0) {
            swingAngle = 0;
        } else if (swingAngle > 128) {
            swingAngle = 128;
        }
    }

    /**
     * Starts at the centre, straight below the anchor, with speed 8 and accel swingStep when
     * facing -1, and negated values otherwise. Move flag 0x20 is set here and cleared again when
     * the player leaves the rope.
     */
    private void initSwing() {
        posX = anchorX;
        posY = anchorY + (ropeLength << 8);
        swingLeft = getFacing() == -1;
        swingAngle = 64;
        swingTurned = true;
        swingIdle = false;
        rightKeyReady = true;
        leftKeyReady = true;
        swingVelocity = getFacing() == -1 ? 8 : -8;
        swingAccel = getFacing() == -1 ? swingStep : -swingStep;
        moveFlags |= 0x20;
    }

    // 脱离过场动画
    public final void endCinematic() {
        cinematicIndex = -1;
    }
}
