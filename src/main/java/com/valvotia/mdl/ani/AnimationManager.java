/*
 * Reads animation files: open consumes the image-name header into SpriteLoader.names and leaves
 * the stream at the animation count, readStageData returns every id from 0 to that count minus one
 * whatever the stage, and loadAnimations walks the length-prefixed records, building wanted models
 * and skipping the rest. Read errors are printed and swallowed, so callers get an empty id list or
 * partly filled arrays.
 */
package com.valvotia.mdl.ani;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.valvotia.mdl.Model;

public class AnimationManager {
	static Model[] models;

	static DataInputStream open(String path) throws java.io.IOException {
		DataInputStream in = new DataInputStream(AnimationManager.class.getResourceAsStream(path));
		SpriteLoader.names = new String[in.readUnsignedByte()];
		for (int i = 0; i < SpriteLoader.names.length; i++) {
			SpriteLoader.names[i] = in.readUTF();
		}
		return in;
	}

	// 关卡要用的动画：所有关卡都用全部动画
	public static int[] readStageData(int stage) {
		int[] ids = new int[0];
		try {
			DataInputStream in = open("/bin/animation.bin");
			ids = new int[in.readUnsignedByte()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = i;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	// 载入 ids 中还没有载入的动画和它们的图片；index[id] = 记录的位置（从动画数之后算起）
	public static void loadAnimations(String path, int[] ids, int[] index, Model[] out) {
		try {
			DataInputStream in = open(path);
			int count = in.readUnsignedByte();
			for (int id = 0, pos = 0; id < count; id++) {
				int len = in.readInt();
				// Offsets count from just after the count byte and include each 4-byte length, so
				// records of 100 and 50 bytes start at 0 and 104.
				index[id] = pos;
				boolean wanted = false;
				for (int k = 0; k < ids.length; k++) {
					wanted |= ids[k] == id;
				}
				if (wanted && out[id] == null) {
					out[id] = new Model(in);
				} else {
					in.readFully(new byte[len]);
				}
				pos += 4 + len;
			}
			in.close();
			SpriteLoader.load(game.res.ResourceTable.spriteSheets);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setModels(Model[] list) {
		models = list;
	}

	public static Model[] getModels() {
		return models;
	}

	// 屏幕上独立播放的动画：本数据中没有
	public static void drawAll(Graphics g) {
	}
}
