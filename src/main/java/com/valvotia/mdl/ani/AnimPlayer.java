/*
 * Plays one action of a Model. update advances a per-frame timer through model.frames[actionId].
 * draw blits the current frame's pieces relative to the camera. setAction restarts at frame 0 and
 * copies that action's ten box values into bounds, mirroring them when facing is negative. In
 * flags, bit 1 halts update, bit 4 is set once the last frame has run its time, and bit 8 stops
 * the wrap back to frame 0.
 */
package com.valvotia.mdl.ani;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.valvotia.mdl.Model;

// 播放一个动画：当前动作、帧和矩形。标志 1 冻结，4 播完，8 只播一次
public class AnimPlayer {
	public Model model;

	public int actionId;

	public int frame;

	/**
	 * Counts updates spent on the current frame, compared against byte 0 of that frame.
	 */
	public int frameTimer;

	public int frameValue;

	/**
	 * A negative value means mirrored; bounds only follow it when setAction runs again.
	 */
	public int facing = 1;

	public int flags;

	// 相对位置的矩形（按朝向镜像）：[0..3] 身体，[4..7] 攻击，[8][9] 锚点
	public short[] bounds = new short[10];

	/**
	 * Reused buffer returned by getFrameMotion.
	 */
	private byte[] motion = new byte[4];

	private int x;

	private int y;

	public AnimPlayer(Model m) {
		this(m, 0, 0, 0);
	}

	public AnimPlayer(Model m, int x, int y) {
		this(m, x, y, 0);
	}

	public AnimPlayer(Model m, int x, int y, int action) {
		model = m;
		setPosition(x, y);
		setAction(action);
	}

	public void setAction(int action) {
		actionId = action;
		frame = 0;
		frameTimer = 0;
		// Clearing bit 4 lets a play-once animation run again after it finished.
		flags &= ~4;
		System.arraycopy(model.boxes[action], 0, bounds, 0, 10);
		if (facing < 0) {
			// Each rectangle is left, top, right, bottom; mirroring swaps and negates the x edges,
			// so a body box from -10 to 20 becomes -20 to 10, and the anchor x at index 8 is
			// negated.
			for (int i = 0; i < 8; i += 4) {
				short l = bounds[i];
				bounds[i] = (short) -bounds[i + 2];
				bounds[i + 2] = (short) -l;
			}
			bounds[8] = (short) -bounds[8];
		}
	}

	public void update() {
		byte[][] frames = model.frames[actionId];
		// Stops when frozen, or when finished with play-once set (bits 4 and 8 together, mask 12).
		if ((flags & 1) != 0 || (flags & 12) == 12) {
			return;
		}
		// Byte 0 of a frame is its duration in updates: with 3 the timer reaches 1, 2, then 3, and
		// only the third update advances.
		if (++frameTimer < frames[frame][0]) {
			return;
		}
		if (frame + 1 < frames.length) {
			frame++;
			frameTimer = 0;
			return;
		}
		// Bit 4 stays set while looping, marking that at least one pass has completed; only
		// setAction clears it.
		flags |= 4;
		if ((flags & 8) == 0) {
			frame = 0;
			frameTimer = 0;
		}
	}

	// 世界坐标减去相机位置，逐块画出
	public void draw(Graphics g, Image img) {
		if (img == null) {
			img = SpriteLoader.sheets[model.sheet].image;
		}
		byte[] f = model.frames[actionId][frame];
		int sx = x - game.render.Camera.cameraX;
		int sy = y - game.render.Camera.cameraY;
		// Frame bytes from index 10 on are triples: piece index into model.pieces (four values
		// each: source x, y, width, height), x offset, y offset.
		for (int i = 10; i < f.length; i += 3) {
			int p = f[i] * 4;
			int w = model.pieces[p + 2];
			// Facing left, the offset is negated and the width subtracted so the right edge lands
			// at -offset: offset 5, width 12 draws from -17 to -5.
			int dx = facing < 0 ? -f[i + 1] - w : f[i + 1];
			game.TransformDrawer.getInstance().drawTransformedRegion(g, img, model.pieces[p], model.pieces[p + 1], w,
					model.pieces[p + 3], sx + dx, sy + f[i + 2], Graphics.TOP | Graphics.LEFT, facing < 0 ? 4 : 0);
		}
	}

	public void release() {
		model = null;
	}

	public boolean hasFlag(int mask) {
		return (flags & mask) != 0;
	}

	public void setFlag(int mask) {
		flags |= mask;
	}

	public void clearFlag(int mask) {
		flags &= ~mask;
	}

	public void setBound(int i, int value) {
		bounds[i] = (short) value;
	}

	public void setPosition(int px, int py) {
		x = px;
		y = py;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int px) {
		x = px;
	}

	// 1 循环，0 只播一次
	public void setLoop(int loop) {
		if (loop == 0) {
			flags |= 8;
		} else {
			flags &= ~8;
		}
	}

	/**
	 * Unlike setAction, this leaves bounds and flag bit 4 untouched.
	 */
	public void setFrame(int action, int f, int timer) {
		actionId = action;
		frame = f;
		frameTimer = timer;
	}

	public int getFrameCount(int action) {
		return model.frames[action].length;
	}

	/**
	 * Returns the same array each call, overwritten with bytes 6..9 of the current frame.
	 */
	public byte[] getFrameMotion() {
		System.arraycopy(model.frames[actionId][frame], 6, motion, 0, 4);
		return motion;
	}

	public boolean isActiveFrame(int action, int f) {
		return (model.frames[action][f][1] & 1) != 0;
	}

	public int getFrameDamage(int action, int f) {
		return model.frames[action][f][2];
	}

	public int getFrameMoveX(int action, int f) {
		return model.frames[action][f][3];
	}

	public int getFrameValue(int action, int f) {
		return model.frames[action][f][4];
	}

	public int getFrameAnim(int action, int f) {
		return model.frames[action][f][5];
	}
}
