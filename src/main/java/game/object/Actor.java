/*
 * Actor is a game entity that ties a record in the shared short table ResourceTable.actorData
 * (found at actorOffsets[id] plus an attribute index) to a live AnimPlayer. It moves that entity
 * in fixed point with 8 fraction bits, so posX >> 8 is a pixel, and it tests collision against
 * 16-pixel map tiles. A slot is claimed with activate, which reads class, position, script and
 * animation from the record, and enter then resets motion and attaches animation and script;
 * remove writes the status back and frees the slot. Each tick, update handles cooldown, script
 * triggers and pending hits, and updatePhysics resolves movement through computeSlide,
 * resolveEdge, findGround and checkTileCollision before paint draws. All actors share the static
 * scratch rectangles rectBuffer and rectBufferB, so their contents last only until the next bounds
 * read.
 */
package game.object;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.valvotia.mdl.ani.AnimPlayer;

import game.GameUtils;

/**
 * Flag words keep only their low 30 bits: addFlags, clearFlags and hasFlag mask the argument with
 * 0x3FFFFFFF, so 0x80000001 and 0x40000001 both act on bit 0x1.
 */
public class Actor {
	public boolean visible;

	public boolean active;

	/**
	 * Copied from flag bit 0x40 in activate and spawn, and cleared by setAction(4) while that bit
	 * is set.
	 */
	public boolean paused = false;

	/**
	 * Shared by all actors; setAction(4) decrements it only while it is zero or more, so it can
	 * stop at -1.
	 */
	public static int actorCount = 0;

	public static Actor playerActor;

	public AnimPlayer animation;

	/**
	 * Index of the slot in the GameCanvas actor tables while active; a negative value marks a free
	 * slot, which activate requires and release restores.
	 */
	public int state;

	/**
	 * Record index into actorOffsets; a negative id means no record, so setStatus does nothing and
	 * readStatus falls back to sceneIndex.
	 */
	public int actorId;

	public int classId;

	public int scriptId;

	/**
	 * Record used for status reads when actorId is negative; enter resets it to -1, so spawn sets
	 * it only after enter.
	 */
	public int sceneIndex = -1;

	/**
	 * Fixed point with 8 fraction bits: a value of 25600 is pixel 100.
	 */
	public int posX;

	public int posY;

	/**
	 * Taken from posX and posY in enter.
	 */
	public int prevPosX;

	public int prevPosY;

	/**
	 * Per-tick displacement in the same fixed point as posX; every integration step passes it
	 * through scaleSpeed first.
	 */
	public int velX;

	public int velY;

	public int accelX;

	public int accelY;

	public int depth;

	public int actionId;

	public int animResId;

	public int animIndex;

	/**
	 * While above zero, takeDamage and damage refuse hits; decrementCooldown lowers it by one per
	 * update and floors it at 0.
	 */
	public int cooldown;

	public boolean airborne;

	/**
	 * Static scratch boxes for the whole class; a result written here is overwritten by the next
	 * bounds call from any actor.
	 */
	public static short[] rectBuffer = new short[4];

	public static short[] rectBufferB = new short[4];

	public int flags;

	public int idleTimer;

	/**
	 * Set while a script move runs; runScriptMove consumes slideX and slideY by the absolute
	 * velocity each tick.
	 */
	public boolean scriptMoving;

	public int slideX;

	public int slideY;

	public boolean scriptActing;

	/**
	 * Animation restored by runScriptAction when restoreAnim is set once actionRepeats reaches
	 * zero.
	 */
	public int animBeforeAction;

	public int actionAnim;

	/**
	 * Ticks to wait before actionAnim starts; runScriptAction sets it to -1 once the animation has
	 * been started.
	 */
	public int actionDelay;

	public int actionRepeats;

	public boolean restoreAnim;

	/**
	 * Set by resolveEdge when the last sweep went down; checkTileCollision then also counts tile
	 * code 17 as ground.
	 */
	public boolean movingDown;

	/**
	 * Indices used here: 1 is current health, 2 is its cap, 3 and 4 and 6 are set by initStats, 5
	 * is added to outgoing damage, 15 is set by initStats, 19 holds the level, and 25 and 26 hold
	 * the current and previous action.
	 */
	public short[] stats = new short[38];

	public int[] statTable = new int[27];

	public int prevAction;

	/**
	 * Row of cinematicData for the running cinematic, or -1 when none; release refuses while both
	 * it and GameCanvas.cinematicId are set.
	 */
	public int cinematicIndex;

	/**
	 * Index of the 9-byte key in that row that runCinematicStep last matched; it persists between
	 * ticks so the search starts near the right key.
	 */
	public int cinematicKey = 0;

	public byte[][] frameData;

	public byte[][] frameCollision;

	public short savedPose0;

	public short savedPose1 = 0;

	public byte[] tileData;

	public boolean scriptTriggered;

	/**
	 * Shared override for updateCamera: its low byte and second byte replace cameraFlags when
	 * non-zero, and bits above 0xFFFFFF select lock modes; it is cleared after a call that uses no
	 * lock bit.
	 */
	public static int cameraOverride;

	public int cameraFlags;

	public static int cameraLockX;

	public static int cameraLockY;

	/**
	 * Camera y target kept between calls, because modes 0x10000000 and 0x20000000 skip recomputing
	 * it.
	 */
	int targetY;

	/**
	 * Resolved displacement for this tick in fixed point, written by computeSlide or copied from
	 * velocity, and read by applyVelocity and by collidesSides and pushAgainst to predict contact.
	 */
	int stepX;

	int stepY;

	short[] boundsNow = new short[4];

	/**
	 * Clamp box for one resolveEdge call; setBoundsLimit(null) widens it to the short range and
	 * clears hasLimit.
	 */
	short[] boundsLimit = new short[4];

	boolean hasLimit;

	/**
	 * Bit 0x1000000 routes updatePhysics through tile resolution, 0x20 freezes applyVelocity, and
	 * 0x1 makes computeSlide probe vertically when velY is zero.
	 */
	public int moveFlags;

	/**
	 * Added to velocity for one computeSlide call only; updatePhysics zeroes both afterwards.
	 */
	public int extraX;

	public int extraY;

	boolean facingLeft;

	/**
	 * Bits gathered by computeSlide and findGround: 0x1 marks the forced probe, 0x4 and 0x8 come
	 * from resolveEdge, 0x8 also marks a ground snap, and 64, 128 and 256 record which slope
	 * branch was taken.
	 */
	int contactFlags;

	public boolean fallen;

	/**
	 * checkTileCollision sets blockedLeft for the side the actor moves towards and blockedRight
	 * for the side behind it; at the left map edge with dir > 0 it is blockedRight that gets set.
	 */
	public boolean blockedLeft;

	public boolean blockedRight;

	public boolean hitCeiling;

	public boolean onGround;

	/**
	 * Ground found under the leading column sets blockedTop, and ground under the rear column sets
	 * blockedBottom.
	 */
	public boolean blockedTop;

	public boolean blockedBottom;

	/**
	 * Set by applyContact when pushAgainst landed this actor on top of its target or stopped it
	 * from below.
	 */
	public boolean landedOnTarget;

	public boolean hitTargetFromBelow;

	boolean edgeNearby;

	int wallDir;

	/**
	 * Tile bit sets tested with 1 << tileValue in tileFlags: WALL_TILES holds codes 10, 11, 15 and
	 * 16, FLOOR_TILES adds code 7, and PLATFORM_TILES holds code 17.
	 */
	public static int PLATFORM_TILES = 0x20000;

	public static int FLOOR_TILES = 0x18C80;

	public static int WALL_TILES = 0x18C00;

	/**
	 * Indexed by box edge (0 left, 1 top, 2 right, 3 bottom), these give the blocked edge
	 * position: for edges 2 and 3 it is tile * 16 - 1, the last pixel before the tile, and for
	 * edges 0 and 1 it is (tile + 1) * 16, the first pixel after it; row 5 hit while moving down
	 * gives 79.
	 */
	private static final short[] edgeTileStep = { 1, 1, 0, 0 };

	private static final short[] edgePixelStep = { 0, 0, -1, -1 };

	/**
	 * Hit record copied from an attacker by copyStatsFrom: 0 frame animation, 1 frame value, 2
	 * push in pixels, 3 damage, 4 attacker facing; unset entries hold 255.
	 */
	public int[] animValues = new int[5];

	/**
	 * Direction used by applyVelocityWith in place of the facing when it is non-zero; setAnimation
	 * resets it to 0.
	 */
	int pushDir;

	/**
	 * pushAgainst sets these to 10 for the side that was hit and to -1 otherwise.
	 */
	byte hitLeft;

	byte hitUp;

	byte hitRight;

	byte hitDown;

	/**
	 * Sides on which the target blocks in pushAgainst: 1 when moving up, 2 when moving down, and 4
	 * or 8 for horizontal placement.
	 */
	public int hitMask;

	public Actor target;

	/**
	 * Status attribute indices returned by getSavedFields.
	 */
	public static final byte[] defaultSavedFields = { 2, 3, 8, 9, 7 };

	/**
	 * Each element is a String[8] of text, age, kind, x, y, offy, speedY and speedX, as stored by
	 * paintTexts.
	 */
	Vector textQueue = new Vector();

	AnimPlayer bubbleAnim;

	public boolean stunned;

	/**
	 * Percent chance, compared with randomRange(0, 100) in damage, that a hit stuns instead of
	 * hurting.
	 */
	public short dodgeChance;

	public static byte slotCount = 5;

	/**
	 * Scene slots that fireSlot spawns once health falls below healthThreshold; -1 marks a used or
	 * empty entry.
	 */
	public int[] spawnSlots = new int[slotCount];

	public short healthThreshold;

	AnimPlayer pendingAnim;

	/**
	 * End point in fixed point of the last sweepCollide, either where it hit or where it stopped.
	 */
	int rayX;

	int rayY;

	private int[] endBounds = new int[4];

	private int[] startBounds = new int[4];

	private short[] movedBounds = new short[4];

	/**
	 * Resets motion, timers and script state, builds the AnimPlayer at the pixel position when
	 * missing and animResId allows it, then calls setAnimation and attaches the script. Because
	 * flag 0x400000 is added before setAnimation, the zeroed velocity is at once replaced by the
	 * current frame's motion.
	 */
	public void enter() {
		velX = 0;
		velY = 0;
		accelX = 0;
		accelY = 0;
		cooldown = 0;
		idleTimer = 0;
		addFlags(0x40400000);
		prevPosX = posX;
		prevPosY = posY;
		airborne = false;
		sceneIndex = -1;
		scriptMoving = false;
		scriptActing = false;
		movingDown = false;
		if (animation == null && animResId != -1) {
			animation = new AnimPlayer(
					game.res.ResourceTable.animations[animResId],
					posX >> 8, posY >> 8);
		}
		for (int idx = 0; idx < statTable.length; idx++) {
			statTable[idx] = 0;
		}
		cinematicIndex = -1;
		target = null;
		textQueue.removeAllElements();
		setAnimation(animIndex);
		com.valvotia.script.ScriptEngine.attach(this);
		addFlags(0x40080000);
	}

	/**
	 * Frees the slot by setting state to -1. It refuses, returning false, when the slot is already
	 * free, when a cinematic is running and this actor has a cinematic row, or when flag bit 0x200
	 * is set.
	 */
	public final boolean release() {
		if (state < 0) {
			return false;
		}
		if (game.GameCanvas.cinematicId >= 0 && cinematicIndex >= 0) {
			return false;
		}
		if (hasFlag(0x80000200)) {
			return false;
		}
		state = -1;
		return true;
	}

	/**
	 * Claims a free slot. With a record id it loads flags, class, pixel position shifted into
	 * fixed point, depth, script, animation and action from the status table; it refuses unless
	 * force is set when stored flag bit 0x2 is present, which remove writes. A negative id skips
	 * the record and stores a fixed flag word with the sign bit and bits 0x4 and 0x8.
	 */
	public final boolean activate(int newState, int id, boolean force) {
		if (state >= 0) {
			return false;
		}
		actorId = id;
		if (actorId >= 0) {
			flags = readStatus(2);
			if (!force && hasFlag(0x80000002)) {
				return false;
			}
			classId = readStatus(0);
			posX = readStatus(8) << 8;
			posY = readStatus(9) << 8;
			depth = readStatus(4);
			scriptId = readStatus(5);
			animResId = game.res.ResourceTable.classResIds[classId];
			paused = hasFlag(0x80000040);
			if (game.Debug.enabled && hasFlag(0x80000008) && animResId > 0
					&& game.res.ResourceTable.animations[animResId] == null) {
				System.out.println(("classId>>=" + classId)
						+ "   Animationsi's flag is not seleceted");
			}
			animIndex = readStatus(7);
			actionId = readStatus(3);
		} else {
			flags = -2147483636;
		}
		state = newState;
		return true;
	}

	/**
	 * Drops this actor's target, clears GameCanvas.hero.target if it points here, and releases and
	 * nulls the animation.
	 */
	public final void clearLinks() {
		if (target != null) {
			target = null;
		}
		if (game.GameCanvas.hero.target == this) {
			game.GameCanvas.hero.target = null;
		}
		if (animation != null) {
			animation.release();
			animation = null;
		}
	}

	/**
	 * Marks the actor with flag bits 0x100 and 0x2, clears 0x200, adds 0x400 when flagOnly is set,
	 * and writes the flag bits kept by 0x300000ff back to status 2, so that a later activate
	 * without force refuses the record.
	 */
	public final void remove(boolean flagOnly) {
		if (state < 0) {
			return;
		}
		addFlags(0x80000100);
		clearFlags(0x80000200);
		addFlags(0x80000002);
		if (flagOnly) {
			addFlags(0x80000400);
		}
		velX = 0;
		if (actorId >= 0) {
			setStatus((short) 2, flags & 0x300000ff);
		}
		// The next link is read before deactivateActor so that drawHead can still advance past
		// this slot once it is unlinked.
		int slot = state;
		int next = game.GameCanvas.actorNext[slot];
		if (game.GameCanvas.deactivateActor(slot) != null) {
			clearLinks();
			if (game.GameCanvas.drawHead == slot) {
				game.GameCanvas.drawHead = next;
			}
		}
		setStatus((short) 2, flags & 0x300000ff);
	}

	/**
	 * Writes into the record's status array; attr is masked to its low byte and value is truncated
	 * to a short, so 70000 is stored as 4464.
	 */
	public final void setStatus(short attr, int value) {
		if (actorId < 0) {
			return;
		}
		if (actorId >= 0) {
			game.res.ResourceTable.actorData[(attr & 0xFF)
					+ game.res.ResourceTable.actorOffsets[actorId]] = (short) value;
		}
	}

	public static final void setStatusOf(int id, short attr, int value) {
		if (id < 0) {
			return;
		}
		game.res.ResourceTable.actorData[(attr & 0xFF)
				+ game.res.ResourceTable.actorOffsets[id]] = (short) value;
	}

	/**
	 * Every bit of the masked flag must be set, so a multi-bit mask passes only when all its bits
	 * are present.
	 */
	public final boolean hasFlag(int flag) {
		int mask = flag & 0x3FFFFFFF;
		if ((flags & mask) == mask) {
			return true;
		}
		return false;
	}

	/**
	 * Negative dir faces left by setting bit 0x1, positive faces right, and zero leaves the facing
	 * unchanged.
	 */
	public final void setFacing(int dir) {
		if (dir < 0) {
			addFlags(0x80000001);
			if (animation != null) {
				animation.facing = -1;
			}
		} else if (dir > 0) {
			clearFlags(0x80000001);
			if (animation != null) {
				animation.facing = 1;
			}
		}
	}

	public final int getFacing() {
		if (hasFlag(0x80000001)) {
			return -1;
		}
		return 1;
	}

	/**
	 * Only 1 maps to 1; every other value, 0 included, maps to -1.
	 */
	public final int facingSign(int dir) {
		if (dir == 1) {
			return 1;
		}
		return -1;
	}

	/**
	 * The XOR is negative when the sign of posX - other.posX differs from the facing. Facing right
	 * at x 100 with other at 200 gives -100 ^ 1 < 0, so true; facing left, an equal or greater
	 * posX gives true, because -1 ^ d equals ~d.
	 */
	public final boolean isBehind(Actor other) {
		if (((posX - other.posX) ^ getFacing()) < 0) {
			return true;
		}
		return false;
	}

	public final void addFlags(int mask) {
		flags |= (mask & 0x3FFFFFFF);
	}

	public final void clearFlags(int mask) {
		flags &= ~(mask & 0x3FFFFFFF);
	}

	/**
	 * Reads a class-wide bit from classFlags[classId], not from the actor's own flags.
	 */
	public final boolean hasAttribute(int attr) {
		if ((game.res.ResourceTable.classFlags[classId] & attr) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Copies status attributes 10 to 13 of record id, the box stored with the record, into out.
	 */
	public static final short[] readBounds(int id, short[] out) {
		System.arraycopy(game.res.ResourceTable.actorData,
				game.res.ResourceTable.actorOffsets[id] + 10, out, 0, 4);
		return out;
	}

	/**
	 * Actors without a record read from their scene record instead; readStatusOf returns 0 for a
	 * negative id.
	 */
	public final short readStatus(int attr) {
		if (actorId < 0) {
			return readStatusOf(attr, sceneIndex);
		}
		return game.res.ResourceTable.actorData[(attr & 0xFF)
				+ game.res.ResourceTable.actorOffsets[actorId]];
	}

	public final short readStatusOf(int attr, int id) {
		if (id < 0) {
			return 0;
		}
		return game.res.ResourceTable.actorData[(attr & 0xFF)
				+ game.res.ResourceTable.actorOffsets[id]];
	}

	/**
	 * Side 1 copies the body box bounds[0..3]; any other side copies the attack box bounds[4..7];
	 * the box is then moved to world pixels.
	 */
	public final void readOffsetBounds(int side, short[] out) {
		int offset = (side == 1) ? 0 : 4;
		System.arraycopy(animation.bounds, offset, out, 0, 4);
		GameUtils.offsetRect(out, posX >> 8, posY >> 8);
	}

	public final void readRawBounds(int side, short[] out) {
		int offset = (side == 1) ? 0 : 4;
		System.arraycopy(animation.bounds, offset, out, 0, 4);
	}

	/**
	 * Frame motion bytes are whole pixels, and shifting by 8 turns them into fixed point; facing
	 * left mirrors the x parts.
	 */
	public final void updateFromFrame() {
		byte[] data = animation.getFrameMotion();
		velX = data[0] << 8;
		velY = data[1] << 8;
		accelX = data[2] << 8;
		accelY = data[3] << 8;
		if (hasFlag(0x80000001)) {
			velX = -velX;
			accelX = -accelX;
		}
	}

	/**
	 * Rejects -1; otherwise stores the action in status 3, keeps the old one in prevAction,
	 * records both in stats[25] and stats[26], and resets idleTimer. Action 124 adds flag
	 * 0x200000, and action 4 unpauses flagged actors and counts actorCount down.
	 */
	public boolean setAction(int action) {
		if (action == -1) {
			return false;
		}
		setStatus((short) 3, action);
		prevAction = actionId;
		actionId = action;
		if (animation != null) {
			animation.clearFlag(15);
		}
		setPendingPair((short) prevAction, (short) actionId);
		idleTimer = 0;
		if (action == 124) {
			addFlags(0x40200000);
		}
		if (action == 4) {
			if (hasFlag(0x80000040)) {
				paused = false;
			}
			if (hasFlag(0x80000080) && actorCount >= 0) {
				actorCount--;
			}
		}
		return true;
	}

	/**
	 * animIndex is stored even when no animation exists. Facing and position are pushed before
	 * setAction so the new frame starts in place, and frame motion is loaded only when flag
	 * 0x400000 was already set.
	 */
	public final void setAnimation(int anim) {
		animIndex = anim;
		if (animation == null) {
			System.out.println(("actorID>>>" + actorId) + ">>>>的动画数据为null");
			return;
		}
		animation.facing = getFacing();
		animation.setPosition((posX >> 8), (posY >> 8));
		animation.setAction(anim);
		if (hasFlag(0x40400000)) {
			updateFromFrame();
		}
		addFlags(0x40400000);
		pushDir = 0;
	}

	/**
	 * The loop mode is set before setAnimation starts the action; an interval of -1 keeps the
	 * starting frame, and any other value jumps to that frame.
	 */
	public final void playAnimation(int anim, int isloop, int interval) {
		if (animation == null) {
			return;
		}
		animation.setLoop(isloop);
		setAnimation(anim);
		if (interval != -1) {
			animation.frame = interval;
		}
	}

	public final void updateAnimation() {
		if (animation == null) {
			return;
		}
		animation.update();
	}

	/**
	 * Plays this actor's row of the cinematic script, made of 9-byte keys: bytes 0 to 1 are the
	 * step, byte 2 the animation, bytes 4 to 5 x, bytes 6 to 7 y and byte 8 command bits. The loop
	 * moves cinematicKey back or forward until its step matches GameCanvas.cinematicStep or the
	 * step falls between two keys or past the last one.
	 */
	public final void runCinematicStep() {
		byte[] script = game.res.ResourceTable.cinematicData[game.GameCanvas.cinematicId][cinematicIndex];
		int count = script.length / 9;
		int off;
		while (true) {
			off = cinematicKey * 9;
			byte cmd = script[off + 8];
			if (game.GameCanvas.cinematicStep == GameUtils.bytesToShort(
					script[off + 0], script[off + 0 + 1])) {
				// A matched key is applied only on ticks divisible by 3, in step with the ×3
				// scaling used for interpolation below. Command bit 2 clears flag 0x8 and
				// otherwise sets it, bit 1 faces left, bit 8 ends the cinematic for this actor,
				// and bit 4 removes every actor except GameCanvas.cinematicActorId.
				if (game.GameCanvas.cinematicTick % 3 == 0) {
					if ((cmd & 2) == 2) {
						clearFlags(0x80000008);
					} else {
						addFlags(0x80000008);
					}
					if ((cmd & 1) == 1) {
						addFlags(0x80000001);
					} else {
						clearFlags(0x80000001);
					}
					if ((cmd & 8) == 8) {
						cinematicIndex = -1;
						return;
					}
					if ((cmd & 4) == 4
							&& actorId != game.GameCanvas.cinematicActorId) {
						cinematicIndex = -1;
						remove(false);
						return;
					}
					int anim = script[off + 2] & 255;
					posX = GameUtils.bytesToShort(script[off + 4],
							script[off + 4 + 1]) << 8;
					posY = GameUtils.bytesToShort(script[off + 6],
							script[off + 6 + 1]) << 8;
					// For class kind 2 the key's animation number also drives ScreenEffects: 1 and
					// 2 toggle pause, 9 to 11 select modes, and other values except 12 and 13 end
					// the cinematic when animResId is 3.
					if (game.res.ResourceTable.classKinds[classId] == 2) {
						if (anim == 1) {
							game.render.ScreenEffects.setPaused(true);
						} else if (anim == 2) {
							game.render.ScreenEffects.setPaused(false);
						}
						if (anim == 9) {
							game.render.ScreenEffects.setMode(1);
						} else if (anim == 10) {
							game.render.ScreenEffects.setMode(2);
						} else if (anim == 11) {
							game.render.ScreenEffects.setMode(0);
						} else if ((anim != 12) && (anim != 13)
								&& animResId == 3) {
							game.GameCanvas.endCinematic();
						}
					}
					setAnimation(anim);
				}
				break;
			}
			// past the last key or between the current and the next key
			if (game.GameCanvas.cinematicStep > (GameUtils.bytesToShort(
					script[(script.length - 9) + 0],
					script[(script.length - 9) + 0 + 1]) & 65535)
					|| game.GameCanvas.cinematicStep > GameUtils.bytesToShort(
							script[off + 0], script[off + 0 + 1])
					&& game.GameCanvas.cinematicStep < GameUtils.bytesToShort(
							script[off + 0 + 9], script[off + 0 + 1 + 9])) {
				break;
			}
			if (game.GameCanvas.cinematicStep < GameUtils.bytesToShort(
					script[off + 0], script[off + 0 + 1])) {
				cinematicKey--;
				// A step before the first key clears flag 0x8 and waits at key 0.
				if (cinematicKey < 0) {
					clearFlags(0x80000008);
					cinematicKey = 0;
					return;
				}
				continue;
			}
			if (game.GameCanvas.cinematicStep >= GameUtils.bytesToShort(
					script[off + 0 + 9], script[off + 0 + 1 + 9])) {
				cinematicKey++;
			}
		}
		// Without velocity or acceleration, the position is interpolated linearly between this key
		// and the next. With keys at steps 10 and 12 and x 100 and 160, duration is 6 ticks, and
		// at tick 33 frameDelta is 3, so x = 100 + 60 * 3 / 6 = 130.
		if (velX == 0 && velY == 0 && accelX == 0 && accelY == 0) {
			// interpolate the position between this key and the next one
			if (cinematicKey < count - 1) {
				short startX = GameUtils.bytesToShort(script[off + 4],
						script[off + 4 + 1]);
				short startY = GameUtils.bytesToShort(script[off + 6],
						script[off + 6 + 1]);
				short endX = GameUtils.bytesToShort(script[off + 4 + 9],
						script[off + 4 + 9 + 1]);
				short endY = GameUtils.bytesToShort(script[off + 6 + 9],
						script[off + 6 + 9 + 1]);
				int duration = (GameUtils.bytesToShort(
						script[off + 0 + 9], script[off + 0 + 1 + 9]) - GameUtils.bytesToShort(
						script[off + 0], script[off + 0 + 1])) * 3;
				int frameDelta = game.GameCanvas.cinematicTick - GameUtils.bytesToShort(
						script[off + 0], script[off + 0 + 1]) * 3;
				posX = (startX + (endX - startX) * frameDelta / duration) << 8;
				posY = (startY + (endY - startY) * frameDelta / duration) << 8;
			}
			return;
		}
		// Otherwise motion from the animation frame is integrated as in advance.
		velX += scaleSpeed(accelX);
		velY += scaleSpeed(accelY);
		posX += scaleSpeed(velX);
		posY += scaleSpeed(velY);
	}

	/**
	 * While ScreenEffects.paused is set, speeds are divided by 3 with truncation toward zero: 512
	 * becomes 170, and any value from -2 to 2 becomes 0.
	 */
	public final int scaleSpeed(int speed) {
		if (game.render.ScreenEffects.paused) {
			return speed / 3;
		}
		return speed;
	}

	/**
	 * Runs the actor's script only when it has one, has not yet triggered it, and the engine is
	 * idle; the stored action pair is cleared after the trigger call, and the result is whatever
	 * scriptTriggered holds then.
	 */
	public final boolean checkScriptTrigger() {
		if (scriptId <= -1 || scriptTriggered) {
			return false;
		}
		if (com.valvotia.script.ScriptEngine.running) {
			return false;
		}
		com.valvotia.script.ScriptEngine.trigger(this);
		clearPendingPair();
		if (scriptTriggered) {
			return true;
		}
		return false;
	}

	private void setPendingPair(short prevAction, short currAction) {
		stats[25] = currAction;
		stats[26] = prevAction;
	}

	private void clearPendingPair() {
		stats[25] = -1;
		stats[26] = -1;
	}

	/**
	 * Builds a camera type from the bits of cameraOverride above 0xFFFFFF, plus its low and second
	 * bytes where non-zero and cameraFlags where they are zero. The vertical target is pixelY -
	 * (low - 8) * 20, so low byte 10 puts the focus 40 px above the actor and 0 puts it 160 px
	 * below.
	 */
	public final void updateCamera() {
		int type = cameraOverride & ~0xFFFFFF;
		type |= ((cameraOverride & 0xFF) != 0 ? cameraOverride : cameraFlags) & 0xFF;
		type |= ((cameraOverride & 0xFF00) != 0 ? cameraOverride : cameraFlags) & 0xFF00;
		if ((type & 0x10000000) == 0 && (type & 0x20000000) == 0) {
			targetY = (posY >> 8) - ((type & 0xFF) - 8) * 20;
		}
		// (byte1 * 256 - 2048) >> 8 equals byte1 - 8, so second byte 10 gives an offset of 30 px;
		// the offset flips for a left-facing actor unless the override supplied that byte.
		int offset = (((type & 0xFF00) - 2048) >> 8) * 15;
		if (getFacing() == -1 && (cameraOverride & 0xFF00) == 0) {
			offset = -offset;
		}
		int finalX = (posX >> 8) - offset;
		// 0x2000000 locks x and clamps the actor to the screen, 0x4000000 locks y, 0x8000000 locks
		// both and clamps, and 0x40000000 or 0x20000000 keep the camera's current focus.
		if ((type & 0x2000000) != 0) {
			finalX = cameraLockX;
			clampToCamera();
		} else if ((type & 0x4000000) != 0) {
			targetY = cameraLockY;
		} else if ((type & 0x8000000) != 0) {
			finalX = cameraLockX;
			targetY = cameraLockY;
			clampToCamera();
		}
		if ((type & 0x40000000) != 0 || (type & 0x20000000) != 0) {
			finalX = game.render.Camera.focusX;
			targetY = game.render.Camera.focusY;
		}
		game.render.Camera.setFocus(finalX, targetY);
		// The override is kept only while one of the lock bits is set; otherwise it is consumed by
		// this call.
		if ((type & 0x2000000) != 0 || (type & 0x4000000) != 0
				|| (type & 0x8000000) != 0 || (type & 0x10000000) != 0
				|| (type & 0x40000000) != 0 || (type & 0x20000000) != 0) {
			return;
		}
		cameraOverride = 0;
	}

	/**
	 * Keeps the actor within 120 px (half of 240) of the camera focus, inset by the absolute front
	 * body edge; the whole sum is shifted, so with focusX 500 and edge -10 the limits are 390 and
	 * 610 px. A velocity pointing back inside lets the actor stay beyond the limit; otherwise it
	 * is snapped to it and stopped.
	 */
	public final void clampToCamera() {
		int faceDir = getFacing();
		short xOffset;
		if (faceDir == 1) {
			xOffset = animation.bounds[0];
		} else {
			xOffset = animation.bounds[2];
		}
		if (posX > game.render.Camera.focusX - (240 >> 1)
				+ Math.abs(xOffset) << 8 || velX > 0) {
			if (posX < game.render.Camera.focusX + (240 >> 1)
					- Math.abs(xOffset) << 8 || velX < 0) {
				return;
			}
			posX = game.render.Camera.focusX + (240 >> 1)
					- Math.abs(xOffset) << 8;
			accelX = 0;
			velX = 0;
			return;
		}
		posX = game.render.Camera.focusX - (240 >> 1)
				+ Math.abs(xOffset) << 8;
		accelX = 0;
		velX = 0;
	}

	/**
	 * Same clamp as clampToCamera, but against rect[0] and rect[2] in pixels.
	 */
	public final void clampToBounds(short[] rect) {
		readOffsetBounds(1, rectBuffer);
		int faceDir = getFacing();
		short xOffset;
		if (faceDir == 1) {
			xOffset = animation.bounds[0];
		} else {
			xOffset = animation.bounds[2];
		}
		if (posX > rect[0] + Math.abs(xOffset) << 8 || velX > 0) {
			if (posX < rect[2] - Math.abs(xOffset) << 8 || velX < 0) {
				return;
			}
			posX = rect[2] - Math.abs(xOffset) << 8;
			accelX = 0;
			velX = 0;
			return;
		}
		posX = rect[0] + Math.abs(xOffset) << 8;
		accelX = 0;
		velX = 0;
	}

	public final void decrementCooldown() {
		cooldown--;
		if (cooldown <= 0) {
			cooldown = 0;
		}
	}

	/**
	 * Keeps the box edge at index sx or sy fixed in the world while the animation changes: with an
	 * old bottom of 20 and a new one of 30, posY rises by 10 px. -1 leaves that axis alone.
	 */
	public final void nudgeAnimation(int anim, int sx, int sy) {
		if (sx != -1) {
			posX += animation.bounds[sx] << 8;
		}
		if (sy != -1) {
			posY += animation.bounds[sy] << 8;
		}
		setAnimation(anim);
		if (sx != -1) {
			posX -= animation.bounds[sx] << 8;
		}
		if (sy != -1) {
			posY -= animation.bounds[sy] << 8;
		}
	}

	public final void resetCollision() {
		moveFlags = 0;
		extraX = 0;
		extraY = 0;
		contactFlags = 0;
		setBoundsLimit(null);
	}

	/**
	 * null opens the limit to the full short range and clears hasLimit; otherwise the box is
	 * copied, so the caller may reuse its array.
	 */
	protected final void setBoundsLimit(short[] rect) {
		if (rect == null) {
			boundsLimit[0] = -32767;
			boundsLimit[1] = -32767;
			boundsLimit[2] = Short.MAX_VALUE;
			boundsLimit[3] = Short.MAX_VALUE;
			hasLimit = false;
			return;
		}
		System.arraycopy(rect, 0, boundsLimit, 0, 4);
		hasLimit = true;
	}

	/**
	 * With moveFlags bit 0x1000000 and an animation, computeSlide sets stepX and stepY; the body
	 * box moved by that step is then passed to checkTileCollision to fill the contact flags.
	 * Otherwise the scaled velocity is used as the step with no tile test.
	 */
	public final void updatePhysics() {
		if ((moveFlags & 0x1000000) != 0 && animation != null) {
			computeSlide();
			readOffsetBounds(1, rectBuffer);
			if (stepX != 0) {
				rectBuffer[0] += scaleSpeed(stepX) >> 8;
				rectBuffer[2] += scaleSpeed(stepX) >> 8;
			}
			if (stepY != 0) {
				rectBuffer[1] += scaleSpeed(stepY) >> 8;
				rectBuffer[3] += scaleSpeed(stepY) >> 8;
			}
			checkTileCollision(rectBuffer, getFacing(), 0);
		} else {
			contactFlags = 0;
			stepX = scaleSpeed(velX);
			stepY = scaleSpeed(velY);
		}
		applyVelocity();
		onMove();
		extraX = 0;
		extraY = 0;
	}

	/**
	 * Moves by the step first, then applies acceleration to velocity; moveFlags bit 0x20 skips
	 * both.
	 */
	public final void applyVelocity() {
		if ((moveFlags & 0x20) == 0) {
			posX += scaleSpeed(stepX);
			posY += scaleSpeed(stepY);
			velX += scaleSpeed(accelX);
			velY += scaleSpeed(accelY);
		}
	}

	/**
	 * Updates velocity before position, with no collision.
	 */
	public void advance() {
		velX += scaleSpeed(accelX);
		velY += scaleSpeed(accelY);
		posX += scaleSpeed(velX);
		posY += scaleSpeed(velY);
	}

	/**
	 * For one physics step, velY is forced to 100 px per tick so that tile resolution can drop the
	 * actor onto the floor below, then it is cleared so the speed does not persist; action 126
	 * skips this.
	 */
	public final void applyGravity() {
		if (actionId == 126) {
			return;
		}
		velY = 100 << 8;
		updatePhysics();
		velY = 0;
	}

	/**
	 * Mirrors the body box about the origin and shifts posX so the box stays in place: with edges
	 * -10 and 30, posX moves 20 px right and the new edges -30 and 10 cover the same world span.
	 */
	public final void mirror() {
		int bodyLeft = animation.bounds[0];
		int bodyRight = animation.bounds[2];
		posX += (bodyLeft + bodyRight) << 8;
		animation.setBound(0, -bodyRight);
		animation.setBound(2, -bodyLeft);
		int anchorX = animation.bounds[8];
		animation.setBound(8, -anchorX);
		int attackLeft = animation.bounds[4];
		int attackRight = animation.bounds[6];
		animation.setBound(4, -attackLeft);
		animation.setBound(6, -attackRight);
		setFacing(-getFacing());
		animation.facing = getFacing();
		velX = -velX;
		accelX = -accelX;
	}

	public final void clearContacts() {
		fallen = false;
		blockedRight = false;
		hitCeiling = false;
		onGround = false;
		blockedTop = false;
		blockedBottom = false;
		edgeNearby = false;
		landedOnTarget = false;
		hitTargetFromBelow = false;
		blockedLeft = false;
	}

	/**
	 * Fills the contact booleans from the tiles around a pixel box; dir chooses the leading side.
	 * The box's bottom leaving the map rows sets fallen and stops; bounds[1] is raised to 1 in the
	 * caller's array.
	 */
	public final void checkTileCollision(short[] bounds, int dir, int margin) {
		clearContacts();
		if (bounds[3] >= game.GameCanvas.mapManager.tileMap.height - 1
				|| bounds[3] < 1) {
			fallen = true;
			return;
		}
		if (bounds[1] < 1) {
			bounds[1] = 1;
		}
		if (bounds[0] <= 1) {
			if (dir > 0) {
				blockedRight = true;
			} else {
				blockedLeft = true;
			}
		}
		if (bounds[2] >= game.GameCanvas.mapManager.tileMap.width - 1) {
			if (dir < 0) {
				blockedRight = true;
			} else {
				blockedLeft = true;
			}
		}
		int tileColL, tileColR, tileRowT, tileRowB, probeL, probeR, probeT, probeB;
		// column on the moving side and the one on the other side
		int leadCol;
		int opposite;
		int edgeCol;
		int rearProbeCol;
		tileColL = bounds[0] / 16;
		tileColR = bounds[2] / 16;
		tileRowT = bounds[1] / 16;
		tileRowB = bounds[3] / 16;
		// Center column and row of the box: (left + right) / 32 is half the sum divided by the
		// 16-pixel tile size.
		int centerCol = (bounds[0] + bounds[2]) / 32;
		int centerRow = (bounds[1] + bounds[3]) / 32;
		// Probe columns and rows lie one pixel outside the box, so they reach the next tile only
		// when the edge sits on a tile border.
		probeL = (bounds[0] - 1) / 16;
		probeR = (bounds[2] + 1) / 16;
		probeT = (bounds[1] - 1) / 16;
		probeB = (bounds[3] + 1) / 16;
		if (dir > 0) {
			leadCol = tileColR;
			opposite = tileColL;
			edgeCol = probeR;
			rearProbeCol = probeL;
		} else {
			leadCol = tileColL;
			opposite = tileColR;
			edgeCol = probeL;
			rearProbeCol = probeR;
		}
		int topRow = tileRowT * game.GameCanvas.mapManager.tileMap.rowStride;
		int bottomRow = tileRowB * game.GameCanvas.mapManager.tileMap.rowStride;
		int footIndex = bottomRow + centerCol;
		byte footTile = game.GameCanvas.mapManager.tileMap.tiles[footIndex];
		// A center foot tile with code 14 in its low 6 bits counts as a fall.
		if ((footTile & 63) == 14) {
			fallen = true;
			return;
		}
		int scanEntry = topRow + edgeCol;
		// The row loops start one row early and increment first, so they visit tileRowT through
		// tileRowB inclusive; this one tests the probe column ahead of the box.
		for (int row = tileRowT - 1; row != tileRowB;) {
			row++;
			byte tile = game.GameCanvas.mapManager.tileMap.tiles[scanEntry];
			if ((tile & 127) >= 10) {
				if ((tile & 127) == 17) {
				} else if ((tile & 127) == 10) {
					blockedLeft = true;
				}
			}
			scanEntry += game.GameCanvas.mapManager.tileMap.rowStride;
		}
		int interactionPass = topRow + edgeCol;
		// Code 11 with a non-solid tile above it, in rows down to the center, sets edgeNearby.
		for (int row = tileRowT - 1; row != centerRow;) {
			row++;
			byte tile = game.GameCanvas.mapManager.tileMap.tiles[interactionPass];
			if ((tile & 63) == 11 &&
					(game.GameCanvas.mapManager.tileMap.tiles[interactionPass
							- game.GameCanvas.mapManager.tileMap.rowStride] & 127) < 10) {
				edgeNearby = true;
			}
			interactionPass += game.GameCanvas.mapManager.tileMap.rowStride;
		}
		// Scans the bottom row, or the row below when the bottom probe crosses into it, from the
		// lead column back to the opposite one inclusive. With dir 1, lead 5 and opposite 3 it
		// visits columns 5, 4 and 3.
		int contactPass = bottomRow + leadCol;
		if (probeB > tileRowB) {
			contactPass += game.GameCanvas.mapManager.tileMap.rowStride;
		}
		int edgeSpan = leadCol + dir;
		while (edgeSpan != opposite) {
			edgeSpan -= dir;
			byte tile = game.GameCanvas.mapManager.tileMap.tiles[contactPass];
			if ((tile & 63) == 11) {
				if ((game.GameCanvas.mapManager.tileMap.tiles[contactPass
						+ dir] & 63) < 10) {
					wallDir = -dir;
				} else {
					wallDir = dir;
				}
			}
			// Codes of 10 or more except 17, solid tiles, or 17 while movingDown count as ground.
			if ((tile & 127) >= 10 && (tile & 127) != 17 || isSolidTile(tile)
					|| movingDown && (tile & 127) == 17) {
				onGround = true;
				if (edgeSpan == leadCol) {
					blockedTop = true;
				}
				if (edgeSpan == opposite) {
					blockedBottom = true;
				}
				if ((tile & 63) == 14) {
					fallen = true;
				}
			}
			contactPass -= dir;
		}
		// Any tile code of 10 or more in the probe column behind the box blocks the rear.
		int rearPass = topRow + rearProbeCol;
		for (int row = tileRowT - 1; row != tileRowB;) {
			row++;
			byte tile = game.GameCanvas.mapManager.tileMap.tiles[rearPass];
			if ((tile & 127) >= 10) {
				blockedRight = true;
			}
			rearPass += game.GameCanvas.mapManager.tileMap.rowStride;
		}
		// Same column span along the top row, or the row above it, for the ceiling and ledge
		// tests.
		int boundaryPass = topRow + leadCol;
		if (probeT < tileRowT) {
			boundaryPass -= game.GameCanvas.mapManager.tileMap.rowStride;
		}
		int centerSpan = leadCol + dir;
		while (centerSpan != opposite) {
			centerSpan -= dir;
			byte tile = game.GameCanvas.mapManager.tileMap.tiles[boundaryPass];
			boolean mid = (tile & 63) == 11;
			if (mid && (game.GameCanvas.mapManager.tileMap.tiles[boundaryPass
					+ dir] & 63) >= 10 && centerSpan != opposite) {
				edgeNearby = true;
			}
			if ((tile & 127) >= 10 && (tile & 127) != 17) {
				hitCeiling = true;
			}
			boundaryPass -= dir;
		}
		// After the loop boundaryPass is one step past the opposite column, so + dir reads that
		// last column again; a solid tile there cancels edgeNearby.
		if (hitCeiling && edgeNearby) {
			if ((game.GameCanvas.mapManager.tileMap.tiles[boundaryPass + dir] & 127) >= 10) {
				edgeNearby = false;
			}
		}
	}

	/**
	 * Low 6 bits 4 to 9 or 12; this matches the 0x13f0 ground set in findGround.
	 */
	public static final boolean isSolidTile(int tile) {
		if ((tile & 63) >= 4 && (tile & 63) <= 9) {
			return true;
		}
		if ((tile & 63) == 12) {
			return true;
		}
		return false;
	}

	/**
	 * Sweeps the body box's leading edges by velocity plus extra motion and lets resolveEdge cut
	 * them at tiles. An empty box does nothing.
	 */
	protected final void computeSlide() {
		contactFlags = 0;
		readOffsetBounds(1, boundsNow);
		if (boundsNow[0] != boundsNow[2] && boundsNow[1] != boundsNow[3]) {
			int moveX = velX + extraX;
			int moveY = velY + extraY;
			// With no vertical speed and moveFlags bit 0x1, a 20-pixel probe (5 << 10) is forced
			// downward, or upward when facingLeft is set, so slopes and floors are still found.
			if (velY == 0 && (moveFlags & 0x1) != 0) {
				contactFlags = contactFlags | 0x1;
				moveY = facingLeft ? -5 << 10 : 5 << 10;
			}
			int axisX, axisY;
			// A zero move counts as rightward or downward.
			axisX = moveX >= 0 ? 2 : 0;
			axisY = moveY >= 0 ? 3 : 1;
			System.arraycopy(boundsNow, 0, movedBounds, 0, 4);
			movedBounds[axisX] += moveX >> 8;
			movedBounds[axisY] += moveY >> 8;
			int result = resolveEdge(boundsNow, movedBounds, axisX,
					axisY);
			contactFlags = contactFlags | result;
			startBounds[0] = boundsNow[0];
			startBounds[1] = boundsNow[1];
			startBounds[2] = boundsNow[2];
			startBounds[3] = boundsNow[3];
			endBounds[0] = movedBounds[0];
			endBounds[1] = movedBounds[1];
			endBounds[2] = movedBounds[2];
			endBounds[3] = movedBounds[3];
			int resolvedDX = endBounds[axisX]
					- startBounds[axisX];
			int resolvedDY = endBounds[axisY]
					- startBounds[axisY];
			// When not moving up, the origin moved by the resolved delta is snapped to ground:
			// origin y 100 with delta 5 probes y 105, and ground at 103 makes the delta 2, ending
			// one pixel above the ground.
			if (velY >= 0) {
				int probeX = (posX >> 8) + resolvedDX;
				int probeY = (posY >> 8) + resolvedDY;
				int groundY;
				if ((groundY = findGround(probeX, probeY)) >= 0) {
					resolvedDY += groundY - probeY - 1;
					contactFlags |= 0x8;
				}
			}
			// When the resolved delta in pixels equals the request, the full fixed-point move is
			// kept with its fraction; otherwise the resolved pixels are used.
			if (moveX >> 8 == resolvedDX) {
				stepX = moveX;
			} else {
				stepX = resolvedDX << 8;
			}
			if (moveY >> 8 == resolvedDY) {
				stepY = moveY;
			} else {
				stepY = resolvedDY << 8;
			}
		}
	}

	/**
	 * Moves the leading edges of newBounds back to the first blocking tile and returns 4 for an x
	 * stop and 8 for a y stop. A pending boundsLimit clamps the edges first and is consumed by
	 * this call.
	 */
	protected final int resolveEdge(short[] oldBounds, short[] newBounds, int xAxis,
			int yAxis) {
		int result = 0;
		if (newBounds[xAxis] == oldBounds[xAxis] && newBounds[yAxis] == oldBounds[yAxis]) {
			return 0;
		}
		if (hasLimit) {
			if (newBounds[xAxis] < boundsLimit[0] || newBounds[xAxis] > boundsLimit[2]) {
				newBounds[xAxis] = boundsLimit[xAxis];
				result = 4;
			}
			if (newBounds[yAxis] < boundsLimit[1] || newBounds[yAxis] > boundsLimit[3]) {
				newBounds[yAxis] = boundsLimit[yAxis];
				result |= 8;
			}
			setBoundsLimit(null);
		}
		// Moving down (yAxis 3) starts the lead row one pixel lower; moving up adds nothing.
		int subPixelDelta = yAxis >> 1;
		short leadX = oldBounds[xAxis];
		int leadY = oldBounds[yAxis] + subPixelDelta;
		short trailX = oldBounds[2 - xAxis];
		short trailY = oldBounds[4 - yAxis];
		short newX = newBounds[xAxis];
		short newY = newBounds[yAxis];
		int leadCol = leadX >> 4;
		int trailCol = trailX >> 4;
		int newCol = newX >> 4;
		int leadRow = leadY >> 4;
		int trailRow = trailY >> 4;
		int newRow = newY >> 4;
		int xDir = xAxis - 1;
		int yDir = yAxis - 2;
		// If the lead row does not change, only columns from the lead edge are swept; otherwise
		// the scan starts at the trailing column to cover the whole width.
		boolean pastLeadCol = leadRow == newRow;
		int col = pastLeadCol ? leadCol : trailCol;
		int colEnd = newCol + xDir;
		int rowEnd = newRow + yDir;
		movingDown = (yDir == 1);
		// scan the tiles swept from the old edges towards the new ones
		for (; col != colEnd; col += xDir) {
			if (!pastLeadCol) {
				pastLeadCol = col == leadCol;
			}
			boolean pastLeadRow = !pastLeadCol;
			for (int row = pastLeadCol ? trailRow : leadRow; row != rowEnd; row += yDir) {
				if (!pastLeadRow) {
					pastLeadRow = row == leadRow;
				}
				int tileFlag = tileFlags(col, row, moveFlags);
				// A floor tile, or a platform while moving down, stops y only from the lead row
				// onward; shortening rowEnd keeps later columns from scanning past it.
				if (pastLeadRow && ((tileFlag & 0x8) != 0
						|| (tileFlag & 0x200) != 0 && yDir == 1)) {
					result |= 8;
					newBounds[yAxis] = (short) ((row + edgeTileStep[yAxis] << 4) + edgePixelStep[yAxis]);
					rowEnd = row + yDir;
					break;
				}
				// A wall at or beyond the lead column ends the sweep at once with an x stop.
				if (pastLeadCol && (tileFlag & 0x4) != 0) {
					newBounds[xAxis] = (short) ((col + edgeTileStep[xAxis] << 4) + edgePixelStep[xAxis]);
					return result | 4;
				}
			}
		}
		return result;
	}

	/**
	 * Maps a tile code to 0x4 (wall set), 0x8 (floor set) and 0x200 (platform set): code 10 gives
	 * 0xC, 7 gives 0x8 and 17 gives 0x200.
	 */
	protected final int tileFlags(int col, int row, int constraintFlags) {
		int tileBit = 1 << game.GameCanvas.mapManager.tileMap.tileAt(col, row);
		int result = 0;
		if ((tileBit & WALL_TILES) != 0) {
			result = 0x4;
		}
		if ((tileBit & FLOOR_TILES) != 0) {
			result |= 0x8;
		}
		if ((tileBit & PLATFORM_TILES) != 0) {
			result |= 0x200;
		}
		return result;
	}

	/**
	 * Returns the ground pixel y under probeX near probeY, or -1. Ground codes are bits 4 to 9 and
	 * 12 of 0x13f0; if the probe tile has none, the pixel below is tried.
	 */
	protected final int findGround(int probeX, int probeY) {
		int col, row, tileValue;
		int tileBit;
		col = probeX >> 4;
		row = probeY >> 4;
		tileValue = game.GameCanvas.mapManager.tileMap.tileAt(col, row);
		tileBit = 1 << tileValue;
		if ((tileBit & 0x13f0) == 0) {
			row = (probeY + 1) >> 4;
			tileValue = game.GameCanvas.mapManager.tileMap.tileAt(col, row);
			tileBit = 1 << tileValue;
			if ((tileBit & 0x13f0) == 0) {
				return -1;
			}
		} else if ((tileBit & 0x80) != 0) {
			row--;
			tileValue = game.GameCanvas.mapManager.tileMap.tileAt(col, row);
			tileBit = 1 << tileValue;
			if ((tileBit & 0x13f0) == 0) {
				row++;
				tileValue = game.GameCanvas.mapManager.tileMap.tileAt(col, row);
				tileBit = 1 << tileValue;
			}
		}
		int groundY = 0;
		// sloped tiles: ground height depends on the x offset inside the tile
		if ((tileBit & 0x1370) != 0) {
			int off = probeX & 0xf;
			if ((com.valvotia.mdl.map.GameMap.lastTileFlags & 0x80) == 0) {
				off = 16 - off;
				contactFlags |= 64;
			} else {
				contactFlags |= 128;
			}
			if ((tileBit & 0x70) != 0) {
				groundY = ((row + 1) << 4) - (((6 - tileValue) << 4) + off) / 3;
			} else if ((tileBit & 0x300) != 0) {
				groundY = ((row + 1) << 4) - (((9 - tileValue) << 4) + off) / 2;
				contactFlags |= 256;
			} else {
				groundY = ((row + 1) << 4) - off;
			}
		} else {
			// The flat code 7 puts ground at the top of its row.
			groundY = row << 4;
		}
		return groundY;
	}

	/**
	 * Tests this actor's attack box (side 2) against the other's body box.
	 */
	public final boolean touches(Actor other) {
		if (other != null) {
			readOffsetBounds(2, rectBuffer);
			other.readOffsetBounds(1, rectBufferB);
			return GameUtils.rectsIntersect(rectBuffer, rectBufferB);
		}
		return false;
	}

	/**
	 * Records a hit from other's current frame into this actor's animValues, resetting the unused
	 * slots to 255. Class attribute 2 cancels the push on both sides; damage is the frame damage
	 * plus the attacker's stats[5].
	 */
	public final void copyStatsFrom(Actor other) {
		for (int idx = 0; idx < animValues.length; idx++) {
			animValues[idx] = 255;
		}

		animValues[0] = other.frameAnimIndex();
		animValues[1] = other.frameAnimValue();
		if (hasAttribute(2)) {
			other.animValues[2] = 0;
			animValues[2] = 0;
		} else {
			animValues[2] = other.frameMoveX() * other.getFacing();
		}
		animValues[3] = other.frameDamage() + other.stats[5];
		animValues[4] = other.getFacing();
	}

	private int frameAnimIndex() {
		return animation.getFrameAnim(animIndex, animation.frame);
	}

	private int frameAnimValue() {
		return animation.getFrameValue(animIndex, animation.frame);
	}

	private int frameMoveX() {
		return animation.getFrameMoveX(animIndex, animation.frame);
	}

	private int frameDamage() {
		return animation.getFrameDamage(animIndex, animation.frame);
	}

	public final boolean hasFrameMove() {
		if (frameMoveX() != 0) {
			return true;
		}
		return false;
	}

	public final void applyAnimValue() {
		animation.frameValue = frameAnimValue();
	}

	/**
	 * Frame movement is applied along pushDir or the facing; class attribute 8 routes it through
	 * extraX so tile resolution limits it, and otherwise posX moves directly.
	 */
	public final void applyVelocityWith() {
		int factor = pushDir == 0 ? getFacing() : pushDir;
		if (hasAttribute(8)) {
			extraX = (frameMoveX() << 8) * factor;
		} else {
			posX += (frameMoveX() << 8) * factor;
		}
	}

	public final void applyStoredValue() {
		animation.frameValue = animValues[1];
	}

	public final void applyStoredVelocity() {
		if (hasAttribute(8)) {
			extraX = animValues[2] << 8;
		} else {
			posX += animValues[2] << 8;
		}
	}

	/**
	 * Consumes flag 0x800000, set on the hero by interactWithHero. pushDir is assigned after
	 * setAnimation, which resets it, so the push follows the attacker's facing.
	 */
	public final void applyPendingAction() {
		if (hasFlag(0x40800000)) {
			clearFlags(0x40800000);
			if (takeDamage(animValues[3])) {
				setAnimation(0);
				pushDir = animValues[4];
				applyStoredValue();
				applyStoredVelocity();
				if (game.render.Camera.useLimitRect) {
					clampToBounds(game.render.Camera.viewRect);
				}
			}
		}
	}

	/**
	 * True only on the first tick of an active frame (frameTimer 0), so hit effects fire once per
	 * frame.
	 */
	public final boolean isActiveFrameStart() {
		if (animation == null) {
			return false;
		}
		if (!animation.isActiveFrame(animIndex, animation.frame)) {
			return false;
		}
		if (animation.frameTimer != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Called by updatePhysics after each move; empty here.
	 */
	public void onMove() {
	}

	public final boolean isTarget(Actor other) {
		if (target == null) {
			return false;
		}
		if (target.equals(other)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the other's animated body box with the box stored in this actor's record, or in its
	 * scene record when it has no id.
	 */
	public final boolean overlaps(Actor other) {
		other.readOffsetBounds(1, rectBuffer);
		if (actorId == -1) {
			readBounds(sceneIndex, rectBufferB);
		} else {
			readBounds(actorId, rectBufferB);
		}
		return GameUtils.rectsIntersect(rectBuffer,
				rectBufferB);
	}

	/**
	 * Predicts side contact with other: rectBuffer holds the other's body and rectBufferB this
	 * one. For each requested side (4 and 8 horizontal, 1 and 2 vertical) the facing edges grow by
	 * this tick's steps when the two approach, the boxes are tested, and the edges are restored.
	 * Bit 0x10 tests even without approach; the result uses the same bits as the mask.
	 */
	public final int collidesSides(Actor other, int sideMask) {
		int result = 0;
		int otherEdge = 0, selfEdge = 0;
		boolean forceCheck, approaching;
		other.readOffsetBounds(1, rectBuffer);
		readOffsetBounds(1, rectBufferB);
		forceCheck = (sideMask & 0x10) != 0;
		if ((sideMask & 0x4) == 4) {
			if (!hasFlag(0x80000001)) {
				if ((other.stepX >= 0 && stepX <= 0) || (other.posX < posX)) {
					approaching = false;
				} else {
					approaching = true;
				}
				otherEdge = 0;
				selfEdge = 2;
			} else {
				if ((other.stepX <= 0 && stepX >= 0) || (other.posX > posX)) {
					approaching = false;
				} else {
					approaching = true;
				}
				otherEdge = 2;
				selfEdge = 0;
			}
			if (forceCheck || approaching) {
				if (approaching == true) {
					rectBuffer[otherEdge] += other.stepX >> 8;
					rectBufferB[selfEdge] += stepX >> 8;
				}
				if (GameUtils.rectsIntersect(
						rectBuffer, rectBufferB)) {
					result |= 0x4;
				}
				if (approaching == true) {
					rectBuffer[otherEdge] -= other.stepX >> 8;
					rectBufferB[selfEdge] -= stepX >> 8;
				}
			}
		}
		if ((sideMask & 0x8) == 8) {
			if (!hasFlag(0x80000001)) {
				if ((other.stepX <= 0 && stepX >= 0) || (other.posX > posX)) {
					approaching = false;
				} else {
					approaching = true;
				}
				otherEdge = 2;
				selfEdge = 0;
			} else {
				if ((other.stepX >= 0 && stepX <= 0) || (other.posX < posX)) {
					approaching = false;
				} else {
					approaching = true;
				}
				otherEdge = 0;
				selfEdge = 2;
			}
			if (forceCheck || approaching) {
				if (approaching == true) {
					rectBuffer[otherEdge] += other.stepX >> 8;
					rectBufferB[selfEdge] += stepX >> 8;
				}
				if (GameUtils.rectsIntersect(
						rectBuffer, rectBufferB)) {
					result |= 0x8;
				}
				if (approaching == true) {
					rectBuffer[otherEdge] -= other.stepX >> 8;
					rectBufferB[selfEdge] -= stepX >> 8;
				}
			}
		}
		if ((sideMask & 0x1) == 1) {
			if ((other.stepY <= 0 && stepY >= 0)
					|| ((posY >> 8) + (animation.bounds[1] + animation.bounds[3])
							/ 2 < (other.posY >> 8)
							+ other.animation.bounds[3])) {
				approaching = false;
			} else {
				approaching = true;
			}
			if (forceCheck || approaching) {
				if (approaching == true) {
					rectBuffer[3] += other.stepY >> 8;
					rectBufferB[1] += stepY >> 8;
				}
				if (GameUtils.rectsIntersect(
						rectBuffer, rectBufferB)) {
					result |= 0x1;
				}
				if (approaching == true) {
					rectBuffer[3] -= other.stepY >> 8;
					rectBufferB[1] -= stepY >> 8;
				}
			}
		}
		if ((sideMask & 0x2) == 2) {
			if ((other.stepY >= 0 && stepY <= 0)
					|| ((posY >> 8) + (animation.bounds[3] + animation.bounds[1])
							/ 2 > (other.posY >> 8)
							+ other.animation.bounds[1])) {
				approaching = false;
			} else {
				approaching = true;
			}
			// For the downward side both boxes are also widened by their horizontal steps, so
			// diagonal landings still count.
			if (forceCheck || approaching) {
				if (stepX > 0) {
					rectBufferB[2] += stepX >> 8;
				} else if (stepX < 0) {
					rectBufferB[0] += stepX >> 8;
				}
				if (other.stepX > 0) {
					rectBuffer[2] += other.stepX >> 8;
				} else if (other.stepX < 0) {
					rectBuffer[0] += other.stepX >> 8;
				}
				if (approaching == true) {
					rectBuffer[1] += other.stepY >> 8;
					rectBufferB[3] += stepY >> 8;
				}
				if (GameUtils.rectsIntersect(
						rectBuffer, rectBufferB)) {
					result |= 0x2;
				}
				if (approaching == true) {
					rectBuffer[1] -= other.stepY >> 8;
					rectBufferB[3] -= stepY >> 8;
				}
			}
		}
		return result;
	}

	/**
	 * Snaps this actor against other's body box and marks the hit side with 10. Moving down with
	 * hitMask 2 puts the origin on the other's top and stops the motion; moving up with mask 1
	 * puts this actor's top at its bottom. With no vertical step, exact edge contact is only
	 * recorded.
	 */
	public final boolean pushAgainst(Actor other) {
		if (other == null) {
			return false;
		}
		hitLeft = -1;
		hitRight = -1;
		hitUp = -1;
		hitDown = -1;
		int dy = (posY - other.posY) >> 8;
		other.readRawBounds(1, rectBuffer);
		short bounds[] = rectBuffer;
		if (stepY > 0) {
			if ((hitMask & 2) != 0) {
				posY = other.posY + (bounds[1] << 8);
				hitDown = 10;
				stepX = stepY = 0;
				accelY = 0;
				return true;
			}
		} else if (stepY < 0) {
			if ((hitMask & 1) != 0) {
				posY = other.posY + (bounds[3] << 8)
						- (animation.bounds[1] << 8);
				hitUp = 10;
				return true;
			}
		} else {
			if (dy + animation.bounds[3] == bounds[1]) {
				hitDown = 10;
				return true;
			} else if (dy + animation.bounds[1] == bounds[3]) {
				hitUp = 10;
				return true;
			}
		}
		// Horizontal placement leaves a one-pixel gap: other at 100 px with right edge 20 and this
		// left edge -8 gives posX 129 px, so this left edge lands at 121 against the other's 120.
		if ((hitMask & 4) != 0) {
			if (hasFlag(0x80000001)) {
				hitLeft = 10;
			} else {
				hitRight = 10;
			}
			if (hitLeft == 10) {
				posX = other.posX
						+ ((other.animation.bounds[2] - animation.bounds[0]) << 8);
				posX += 256;
				if (target != null) {
					stepX = 0;
					velX = 0;
				}
			} else if (hitRight == 10) {
				posX = other.posX
						+ ((other.animation.bounds[0] - animation.bounds[2]) << 8);
				posX -= 256;
				if (target != null) {
					stepX = 0;
					velX = 0;
				}
			}
		} else if ((hitMask & 8) != 0) {
			if (!hasFlag(0x80000001)) {
				hitLeft = 10;
			} else {
				hitRight = 10;
			}
			if (hitLeft == 10) {
				posX = other.posX
						+ ((other.animation.bounds[2] - animation.bounds[0]) << 8);
				posX += 256;
				if (target != null) {
					stepX = 0;
					velX = 0;
				}
			} else if (hitRight == 10) {
				posX = other.posX
						+ ((other.animation.bounds[0] - animation.bounds[2]) << 8);
				posX -= 256;
				if (target != null) {
					stepX = 0;
					velX = 0;
				}
			}
		}
		return true;
	}

	/**
	 * Turns the contact from pushAgainst into the tile-style booleans, so standing on or bumping
	 * into the target behaves like ground or ceiling.
	 */
	public final void applyContact() {
		if (target != null) {
			if (pushAgainst(target)) {
				if (hitUp == 10) {
					hitCeiling = true;
					hitTargetFromBelow = true;
				}
				if (hitDown == 10) {
					onGround = true;
					landedOnTarget = true;
				}
			}
		}
	}

	/**
	 * Returns false when the caller should skip the rest of this actor's tick: on screen 2, when a
	 * script was just triggered, or when flag 0x20 is set. Screens 15 to 19 and a busy script
	 * engine suppress triggers only.
	 */
	public boolean update() {
		decrementCooldown();
		if (game.GameCanvas.screenId == 2) {
			return false;
		}
		if (game.GameCanvas.screenId != 16) {
			if (game.GameCanvas.screenId != 19) {
				if (game.GameCanvas.screenId != 15) {
					if (game.GameCanvas.screenId != 17) {
						if (game.GameCanvas.screenId != 18) {
							if (com.valvotia.script.ScriptEngine.actionCount == 0
									&& com.valvotia.script.ScriptEngine.moveCount == 0) {
								if (checkScriptTrigger()) {
									return false;
								}
							}
						}
					}
				}
			}
		}
		if (hasFlag(0x80000020)) {
			return false;
		} else {
			applyPendingAction();
			if (isActiveFrameStart() && hasFrameMove()) {
				applyVelocityWith();
			}
			return true;
		}
	}

	/**
	 * With a non-empty attack box, on the first tick of an active frame that touches the hero,
	 * flags the hero and copies the hit into it; the hero applies it in its own
	 * applyPendingAction.
	 */
	public final void interactWithHero() {
		readOffsetBounds(2, rectBuffer);
		if (rectBuffer[0] != rectBuffer[2]
				&& rectBuffer[1] != rectBuffer[3]) {
			if (!isActiveFrameStart()) {
				return;
			} else if (touches(game.GameCanvas.hero)) {
				applyAnimValue();
				game.GameCanvas.hero.addFlags(0x40800000);
				game.GameCanvas.hero.copyStatsFrom(this);
			} else {
				return;
			}
		}
	}

	public void paint(Graphics graphics) {
		if (animation == null) {
			return;
		}
		animation.setPosition((posX >> 8), (posY >> 8));
		animation.draw(graphics, null);
		paintBubble(graphics);
	}

	/**
	 * The second array is empty, so only defaultSavedFields are listed.
	 */
	public byte[][] getSavedFields() {
		return new byte[][] { defaultSavedFields, new byte[0] };
	}

	/**
	 * Draws and ages each queued text by one per call and drops it at age 6. Text beginning with
	 * "-" is drawn as digits moving by its speeds, using the cursor image when kind is non-zero;
	 * other text rises 2 px per age from 70 px above (x, y) and is hidden while its age is not
	 * positive.
	 */
	public final void paintTexts(Graphics graphics, int x, int y) {
		if (textQueue.size() == 0) {
			return;
		}
		int digitWidth = 0;
		int digitHeight = 0;
		if (GameUtils.digitImage != null) {
			digitWidth = GameUtils.digitImage.getWidth() / 10;
			digitHeight = GameUtils.digitImage.getHeight() / 10;
		}
		String entryHead = null;
		int time = 0, textX = 0, speedY = 0, speedX = 0, textY = 0, offy = 0, kind;
		for (int idx = 0; idx < textQueue.size(); idx++) {
			String entry[] = ((String[]) textQueue.elementAt(idx));
			entryHead = entry[0];
			time = Integer.parseInt(entry[1]);
			kind = Integer.parseInt(entry[2]);
			textX = Integer.parseInt(entry[3]);
			textY = Integer.parseInt(entry[4]);
			offy = Integer.parseInt(entry[5]);
			speedY = Integer.parseInt(entry[6]);
			speedX = Integer.parseInt(entry[7]);
			if (entryHead.startsWith("-")) {
				time = time + 1;
				if (kind == 0) {
					int halfWidth = (entryHead.length() * digitWidth) >> 1;
					textX = textX + speedX;
					speedY = scaleText(speedY);
					textY = textY + speedY;
					GameUtils.drawDigits(graphics,
							GameUtils.digitImage,
							entryHead, new int[] { 0,
									textX, textY, halfWidth << 1, digitHeight }, Graphics.TOP | Graphics.LEFT);
				} else {
					textX = textX + speedX;
					speedY = scaleText(speedY);
					textY = textY + speedY;
					int halfWidth = (entryHead.length() * digitWidth) >> 1;
					GameUtils.drawDigits(graphics,
							GameUtils.cursorImage,
							entryHead, new int[] { 0, textX,
									textY, halfWidth << 1, 10 }, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				time = time + 1;
				if (time > 0) {
					GameUtils.drawCenteredText(graphics,
							entryHead, x, y - 70 - (time * 2), Graphics.HCENTER | Graphics.BOTTOM,
							0xF3D55E, 0);
				}
			}
			// The entry is removed and reinserted at the same index with updated values, so the
			// order is kept; a dropped entry shifts the next one into idx.
			textQueue.removeElementAt(idx);
			if (time < 6) {
				entry[1] = String.valueOf(time);
				entry[2] = String.valueOf(kind);
				entry[3] = String.valueOf(textX);
				entry[4] = String.valueOf(textY);
				entry[5] = String.valueOf(offy);
				entry[6] = String.valueOf(speedY);
				entry[7] = String.valueOf(speedX);
				textQueue.insertElementAt(entry, idx);
			} else {
				idx--; // 下一条移到了这个位置
			}
		}
	}

	/**
	 * (value * 256 + 1152) >> 8 equals value + 4 (1152 is 4.5 * 256, floored), so each call adds 4
	 * px of downward speed: -3 becomes 1.
	 */
	private int scaleText(int value) {
		return 1152 + (value << 8) >> 8;
	}

	/**
	 * The bubble is drawn until drawOneShotAnim reports it finished, then dropped.
	 */
	public final void paintBubble(Graphics graphics) {
		if (bubbleAnim == null) {
			return;
		}
		if (game.GameCanvas.drawOneShotAnim(graphics, bubbleAnim)) {
			bubbleAnim = null;
		}
	}

	/**
	 * Each tick slideX and slideY shrink by the absolute velocity, and the move ends once both are
	 * zero. With slideX 2560 and velX 512 the actor moves on 4 ticks and stops on the 5th, because
	 * the subtraction happens first.
	 */
	public final void runScriptMove() {
		if (velX == 0) {
			slideX = 0;
		} else {
			slideX -= Math.abs(velX);
		}
		if (slideX <= 0) {
			slideX = 0;
		}
		if (velY == 0) {
			slideY = 0;
		} else {
			slideY -= Math.abs(velY);
		}
		if (slideY <= 0) {
			slideY = 0;
		}
		if (slideX <= 0 && slideY <= 0) {
			scriptMoving = false;
			com.valvotia.script.ScriptEngine.moveCount--;
		}
		if (!scriptMoving) {
			return;
		}
		// The camera follows Camera.target when set, otherwise GameCanvas.hero.
		if (game.render.Camera.target != null) {
			game.render.Camera.target.updateCamera();
		} else {
			game.GameCanvas.hero.updateCamera();
		}
		updatePhysics();
	}

	/**
	 * Waits actionDelay ticks, starts actionAnim once (actionDelay -1 marks it started), then
	 * counts each end of play (animation flag 4) against actionRepeats and clears the flag for
	 * another round. At zero the engine's actionCount drops and the old animation is restored or
	 * the current one is held on its last frame.
	 */
	public final void runScriptAction() {
		if (!scriptActing) {
			return;
		}
		if (actionDelay > 0) {
			actionDelay--;
			return;
		}
		if (actionAnim > 0 && actionDelay == 0) {
			actionDelay = -1;
			animation.clearFlag(15);
			setAnimation(actionAnim);
		}
		updateAnimation();
		if (actionRepeats > 0 && animation.hasFlag(4)) {
			actionRepeats--;
			if (actionRepeats > 0) {
				animation.clearFlag(4);
			}
		}
		if (actionRepeats == 0) {
			scriptActing = false;
			com.valvotia.script.ScriptEngine.actionCount--;
			if (restoreAnim) {
				setAnimation(animBeforeAction);
			} else {
				int lastFrame = animation.getFrameCount(animIndex) - 1;
				animation.setFrame(animIndex, lastFrame, 1);
			}
		}
		if (game.render.Camera.target != null) {
			game.render.Camera.target.updateCamera();
		} else {
			game.GameCanvas.hero.updateCamera();
		}
	}

	/**
	 * Returns layer 1 for actors selected by ScreenEffects.stateMode (mode 1 all, mode 2 class
	 * other than 0, mode 0 class 0) or while effects are paused; otherwise 3.
	 */
	public final int getLayer() {
		if (game.render.ScreenEffects.stateMode == 1) {
			return 1;
		} else if (game.render.ScreenEffects.stateMode == 2) {
			if (classId != 0) {
				return 1;
			}
		} else if (game.render.ScreenEffects.stateMode == 0) {
			if (classId == 0) {
				return 1;
			}
		}
		if (game.render.ScreenEffects.paused) {
			return 1;
		}
		return 3;
	}

	/**
	 * Creates a recordless actor copied from the actor in scene slot `slot`; x or y of -1 take its
	 * position, and both are in fixed point. Facing is set before enter, and sceneIndex after it
	 * because enter resets it. With no source actor the new one is removed and null is returned.
	 */
	public static final Actor spawn(int slot, int x, int y,
			boolean flipped) {
		game.GameCanvas.setPendingClass(slot);
		Actor newEntity;
		if ((newEntity = game.GameCanvas.activateActor(-1, true)) == null) {
			return null;
		}
		Actor source = null;
		if (game.GameCanvas.actorSlots[slot] != -1) {
			source = game.GameCanvas.actors[game.GameCanvas.actorSlots[slot]];
			if (x == -1) {
				newEntity.posX = source.posX;
			} else {
				newEntity.posX = x;
			}
			if (y == -1) {
				newEntity.posY = source.posY;
			} else {
				newEntity.posY = y;
			}
			newEntity.depth = source.depth;
			newEntity.classId = source.classId;
			newEntity.animIndex = source.animIndex;
			newEntity.scriptId = source.scriptId;
			newEntity.animResId = newEntity.classId < 0 ? -1
					: game.res.ResourceTable.classResIds[newEntity.classId];
			if (source.hasFlag(0x80000040)) {
				newEntity.paused = true;
				newEntity.addFlags(0x80000040);
			}
			if (source.hasFlag(0x80000080)) {
				newEntity.addFlags(0x80000080);
			}
			newEntity.setFacing(flipped ? -1 : 1);
			newEntity.enter();
			newEntity.sceneIndex = slot;
			if (newEntity.animIndex != -1) {
				newEntity.setAnimation(newEntity.animIndex);
			}
			newEntity.addFlags(0x80000008);
			newEntity.addFlags(0x80000004);
		} else {
			newEntity.remove(false);
			newEntity = null;
		}
		return newEntity;
	}

	/**
	 * Refused during cooldown; otherwise the amount goes to damage as a negative delta and flag
	 * 0x100000 is set even when the hit was dodged.
	 */
	public boolean takeDamage(int amt) {
		if (cooldown > 0) {
			return false;
		} else {
			damage(-amt);
			addFlags(0x40100000);
			return true;
		}
	}

	/**
	 * Only negative deltas change anything; zero or positive deltas return true untouched. A hit
	 * needs health above 0 and no cooldown; a dodge roll under dodgeChance stuns instead unless
	 * the hero's action is 13, and otherwise health drops, is clamped and sets flag 0x100000 at
	 * zero.
	 */
	public final boolean damage(int delta) {
		if (delta < 0) {
			if (stats[1] > 0 && cooldown <= 0) {
				if (GameUtils.randomRange(0, 100) < dodgeChance
						&& game.GameCanvas.hero.actionId != 13) {
					stunned = true;
				} else {
					if (game.GameCanvas.hero != this) {
						// Loads the hero's attack box into the shared rectBuffer.
						readHeroAttackBounds();
					}
					stats[1] += delta;
					if (stats[1] <= 0) {
						addFlags(0x40100000);
					}
					clampHealth();
				}
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	public final void clampHealth() {
		if (stats[1] < 0) {
			stats[1] = 0;
		} else if (stats[1] > stats[2]) {
			stats[1] = stats[2];
		}
	}

	/**
	 * statDefault ignores the level, so every level starts with health and cap 100, stats[3] and
	 * [4] 100, [5] 1 and [6] and [15] 0; the level is kept only in stats[19].
	 */
	public final void initStats(int level) {
		stats[1] = stats[2] = statDefault(0, level);
		stats[3] = stats[4] = statDefault(1, level);
		stats[5] = statDefault(2, level);
		stats[6] = statDefault(3, level);
		stats[19] = (short) level;
		stats[15] = statDefault(4, level);
	}

	private short statDefault(int attr, int value) {
		switch (attr) {
		case 0:
			return 100;

		case 1:
			return 100;

		case 2:
			return 1;

		case 3:
			return 0;

		case 4:
			return 0;
		}
		return 0;
	}

	/**
	 * Only attribute 0 is known: health below healthThreshold.
	 */
	public final boolean hasStat(int attr) {
		switch (attr) {
		default:
			break;
		case 0:
			if (stats[1] < healthThreshold) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Spawns the slot's scene actor at its own position once health is below the threshold, then
	 * marks the entry used.
	 */
	public final void fireSlot(int slot) {
		if (spawnSlots[slot] < 0) {
			return;
		}
		if (hasStat(0)) {
			spawn(spawnSlots[slot], -1, -1, false);
			spawnSlots[slot] = -1;
		}
	}

	/**
	 * For an actor on screen, offers it as the hero's nearest actor on its side. Centers are (left
	 * + right) << 7, half the sum in fixed point; a living actor replaces the current one on that
	 * side only when strictly closer by approxDistance.
	 */
	public final void checkPlayerClose() {
		PlayerCharacter player = game.GameCanvas.hero;
		System.arraycopy(animation.bounds, 0, rectBuffer, 0, 4);
		GameUtils.offsetRect(rectBuffer, posX >> 8, posY >> 8);
		boolean onScreen = GameUtils.rectsIntersect(game.render.Camera.viewRect, rectBuffer);
		if (!onScreen) {
			return;
		}
		int centerX = posX + ((animation.bounds[2] + animation.bounds[0]) << 7);
		int playerCenter = player.posX + ((player.animation.bounds[2] + player.animation.bounds[0]) << 7);
		boolean leftOfPlayer = centerX < playerCenter;
		boolean alive = stats[1] > 0;
		boolean isOnLeft = leftOfPlayer && alive && onScreen;
		Actor anchor = null;
		if (isOnLeft) {
			anchor = player.nearestLeft;
		} else {
			anchor = player.nearestRight;
		}
		if (anchor != null
				&& alive
				&& GameUtils.approxDistance(player.posX - anchor.posX,
						player.posY - anchor.posY) <= GameUtils
				.approxDistance(player.posX - posX, player.posY - posY)) {
			return;
		}
		if (isOnLeft) {
			player.nearestLeft = this;
		} else {
			player.nearestRight = this;
		}
	}

	/**
	 * Casts a 512 px ray from the body center along (dirX, dirY): ((dirX << 8) / size) is a unit
	 * step in 1/256 px, and × 512 makes it 512 px in fixed point. sweepCollide returns -2 for a
	 * clear path, -1 for a tile or screen stop, or a record id; a line is drawn unless the path
	 * was clear.
	 */
	public final Actor castRay(int dirX, int dirY, boolean shouldScan, int lineColor, int pass) {
		if (dirX == 0 && dirY == 0) {
			return null;
		}
		readOffsetBounds(1, rectBuffer);
		int sx = (rectBuffer[0] + rectBuffer[2]) << 7;
		int sy = (rectBuffer[1] + rectBuffer[3]) << 7;
		int size = GameUtils.approxDistance(dirX, dirY);
		int dx = ((dirX << 8) / size) * 512;
		int dy = ((dirY << 8) / size) * 512;
		int endX = sx + dx;
		int endY = sy + dy;
		int slot = sweepCollide(sx, sy, endX, endY, shouldScan);
		if (slot != -1) {
			pendingAnim = null;
		}
		if (slot != -2 && lineColor >= 0) {
			game.render.ScreenEffects.addLine(lineColor, sx >> 8, sy >> 8,
					rayX >> 8, rayY >> 8);
		}
		if (slot >= 0) {
			return game.GameCanvas.actors[game.GameCanvas.actorSlots[slot]];
		} else {
			return null;
		}
	}

	/**
	 * Walks from one point to another in fixed point in steps of about 2 px, since dist is half
	 * the longer axis in pixels; a 512 px ray takes 256 steps. Tiles 10 and 17 or leaving the 240
	 * × 320 camera view end it with -1, and with shouldScan the first actor of class attribute 32
	 * containing the point returns its actorId.
	 */
	public final int sweepCollide(int fromX, int fromY, int toX, int toY,
			boolean shouldScan) {
		int stepX = 0;
		int stepY = 0;
		int lastCol = -1;
		int lastRow = -1;
		int hitId = -2;
		int dist = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) / 2;
		dist >>= 8;
		int cameraY = game.render.Camera.cameraY;
		if (dist > 0) {
			stepX = (toX - fromX) / dist;
			stepY = (toY - fromY) / dist;
		}
		for (int idx = 0; idx < dist; idx++) {
			int col = (fromX >> 8) / 16;
			int row = (fromY >> 8) / 16;
			// the tile is only checked when the ray enters a new one
			if (col != lastCol || row != lastRow) {
				if (game.GameCanvas.mapManager.tileMap.tileAt(col, row) == 10
						|| game.GameCanvas.mapManager.tileMap.tileAt(col, row) == 17
						|| (fromX >> 8) <= game.render.Camera.cameraX
						|| (fromX >> 8) >= game.render.Camera.cameraX + 240
						|| (fromY >> 8) <= cameraY
						|| (fromY >> 8) >= game.render.Camera.cameraY + 320) {
					hitId = -1;
					break;
				}
				lastCol = col;
				lastRow = row;
			}
			if (shouldScan) {
				int slot = game.GameCanvas.activeHead;
				while (slot >= 0) {
					Actor actor = game.GameCanvas.actors[slot];
					if (actor.hasAttribute(32)
							&& actor != this
							&& fromX >= actor.posX + (actor.animation.bounds[0] << 8)
							&& fromX <= actor.posX
									+ (actor.animation.bounds[2] << 8)
							&& fromY >= actor.posY
									+ (actor.animation.bounds[1] << 8)
							&& fromY <= actor.posY
									+ ((actor.animation.bounds[3] + 1) << 8)) {
						hitId = actor.actorId;
						rayX = fromX;
						rayY = fromY;
						return hitId;
					}
					slot = game.GameCanvas.actorNext[slot];
				}
			}
			fromX += stepX;
			fromY += stepY;
		}
		rayX = fromX;
		rayY = fromY;
		return hitId;
	}

	public final void readHeroAttackBounds() {
		PlayerCharacter player = game.GameCanvas.hero;
		player.readOffsetBounds(2, rectBuffer);
	}

	/**
	 * Reads the tile under the origin pixel; blockedTop without blockedLeft, or a solid tile,
	 * returns false.
	 */
	public final boolean canAdvance() {
		int tile = game.GameCanvas.mapManager.tileMap.tileAt(
				(posX >> 8) / 16, (posY >> 8) / 16);
		if (!blockedLeft && blockedTop) {
			return false;
		}
		if (isSolidTile(tile)) {
			return false;
		}
		return true;
	}

	/**
	 * Requires blockedLeft and a non-solid tile under the origin.
	 */
	public final boolean canStart() {
		int tile = game.GameCanvas.mapManager.tileMap.tileAt((posX >> 8) / 16,
				(posY >> 8) / 16);
		if (!blockedLeft || isSolidTile(tile)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Tests the pixel position against Camera.viewRect grown by dx horizontally and dy vertically.
	 */
	public final boolean isOutside(int dx, int dy) {
		int posnX = posX >> 8;
		int posnY = posY >> 8;
		if (posnX < game.render.Camera.viewRect[0] - dx
				|| posnX > game.render.Camera.viewRect[2] + dx
				|| posnY < game.render.Camera.viewRect[1] - dy
				|| posnY > game.render.Camera.viewRect[3] + dy) {
			return true;
		}
		return false;
	}

	public boolean exitOnFinish;

	boolean locked;

	public final void setLocked(boolean lock) {
		locked = lock;
	}

	public final boolean isLocked() {
		return locked;
	}

	/**
	 * Empty here.
	 */
	public void reset() {
	}

}
