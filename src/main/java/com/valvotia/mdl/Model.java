/*
 * Parses one animation record straight from a stream: a sheet byte, the piece rectangles, then for
 * each action ten box shorts followed by frames whose byte arrays each carry their own length
 * byte, so frames can differ in size.
 */
package com.valvotia.mdl;

import java.io.DataInputStream;
import java.io.IOException;

// 一个动画的数据：图块、每个动作的矩形和帧
public class Model {
	public int sheet; // SpriteLoader 中的图片序号

	public short[] pieces; // 每块 x,y,w,h（图片中的区域）

	public short[][] boxes; // [动作] 身体 l,t,r,b, 攻击 l,t,r,b, 锚点 x,y（朝右）

	// [动作][帧] = 时长,标志(1 有效帧),伤害,位移X,数值,动画, vx,vy,ax,ay, 然后每块 (块号,dx,dy)
	public byte[][][] frames;

	public Model(DataInputStream in) throws IOException {
		sheet = in.readUnsignedByte();
		// The count byte counts pieces of four shorts each, so 3 pieces give 12 shorts.
		pieces = new short[in.readUnsignedByte() * 4];
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = in.readShort();
		}
		int count = in.readUnsignedByte();
		boxes = new short[count][10];
		frames = new byte[count][][];
		for (int a = 0; a < count; a++) {
			for (int i = 0; i < 10; i++) {
				boxes[a][i] = in.readShort();
			}
			frames[a] = new byte[in.readUnsignedByte()][];
			for (int f = 0; f < frames[a].length; f++) {
				in.readFully(frames[a][f] = new byte[in.readUnsignedByte()]);
			}
		}
	}

	public void release() {
		pieces = null;
		boxes = null;
		frames = null;
	}
}
