/*
 * Keeps one image per name in names; load stores the given array as sheets and fills only its null
 * slots, so it needs at least names.length entries.
 */
package com.valvotia.mdl.ani;

import javax.microedition.lcdui.Image;

// 动画用的图片，名字由 animation.bin 给出
public class SpriteLoader {
	public static String[] names = new String[0];

	public static SpriteLoader[] sheets;

	public Image image;

	// 载入还没有载入的图片
	public static void load(SpriteLoader[] list) {
		sheets = list;
		for (int i = 0; i < names.length; i++) {
			if (list[i] == null) {
				list[i] = new SpriteLoader();
				list[i].image = game.GameUtils.loadImage(names[i]);
			}
		}
	}

	public void release() {
		image = null;
	}
}
