/*
 * Shows a fixed white string on black and switches to screen 2 on the 21st update after load,
 * since timer starts at 0 and must exceed 20.
 */
package game.screen;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen
	implements GameScreen
{
	private int timer;

	public final void update()
	{
		timer++;
		if (timer > 20)
			GameCanvas.switchScreen(2);
	}

	public final void unload()
	{
		timer = 0;
	}

	public final void load()
	{
		timer = 0;
	}

	public final void render(Graphics g)
	{
		GameCanvas.clearScreen(g, 0);
		g.setColor(0xffffff);
		g.drawString("\u52a0\u8f7d\u4e2d", 120, 160, Graphics.HCENTER | Graphics.TOP);
	}
}
