/*
 * Draws text with one shared medium system font, which loadResources must set before any width,
 * height or drawing call; the instance methods read that same static font.
 */
package com.valvotia.font;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 游戏字体：用 MIDP 系统字体绘制中文与拉丁文字
public final class BitmapFont {
	private static Font font;

	public static final void loadResources() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public static final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public final int getHeight() {
		return font.getHeight();
	}

	public final int getLineHeight() {
		return font.getHeight() + 1;
	}

	// outline: 描边颜色，-1 为不描边
	public final void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outline, byte style) {
		if ((anchor & Graphics.VCENTER) != 0) { // Graphics.drawString 不接受 VCENTER
			// Vertical centring is emulated by anchoring at the top and moving up half the font
			// height, for example 8 pixels for a 16-pixel font.
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
			y -= font.getHeight() >> 1;
		}
		g.setFont(font);
		// The outline is four copies offset one pixel left, right, up and down, drawn before the
		// main colour so the fill covers their middle.
		if (outline != -1) {
			g.setColor(outline);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
