/*
 * Contract for one game screen, which draws itself through a MIDP Graphics context.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {

	void load();

	void unload();

	void update();

	/**
	 * Draws onto the Graphics context passed in by the caller.
	 */
	void render(Graphics g);
}
