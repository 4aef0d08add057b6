/*
 * A static about page: it draws a fixed text wrapped to the 240-pixel width, starting at y 80, and
 * returns to screen 2 when key code 8192 is pressed.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.config.UiStyle;
import game.key.KeyState;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen
	implements GameScreen
{
	public final void update()
	{
		if (KeyState.isPressed(8192))
			GameCanvas.switchScreen(2);
	}

	public final void unload()
	{
	}

	public final void load()
	{
		GameUtils.loadImage("bg");
	}

	public final void render(Graphics g)
	{
		GameCanvas.clearScreen(g, 16777215);
		GameCanvas.drawCha(g);
		GameCanvas.fontRenderer.drawString(g, "\u5173\u4e8e", 120, 20, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
		String aboutText = "\u793a\u4f8b\u6e38\u620f\u516c\u53f8|\u5ba2\u670d\u8054\u7cfb\u4eba\uff1a\u5f20\u4e09|\u5ba2\u670d\u7535\u8bdd\uff1a4000000000|\u5ba2\u670d\u90ae\u7bb1\uff1a|service@publisher.example";
		// Lines are wrapped to at most 240 pixels of the small font, then drawn from x 120 with an
		// HCENTER anchor.
		String[] lines = GameUtils.wrapText(aboutText, UiStyle.smallFont, 240);
		GameUtils.drawLines(g, lines, 120, 80, 0, 16777215, Graphics.HCENTER | Graphics.TOP);
	}
}
