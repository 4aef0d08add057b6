/*
 * Stage selection map: one marker per unlocked stage is drawn at fixed coordinates, and a frame
 * marks the selected stage. Two inputs step the selection down or up, wrapping through
 * 0..unlockedStage. Confirming clears script variables, starts the chosen stage and saves slot 1.
 * Going back also saves slot 1, then switches to screen 2. load must run before render, because
 * render indexes the levelIcons array that load sizes.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.config.MenuText;
import game.key.KeyState;
import game.rms.SaveData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen
	implements GameScreen
{
	private Image levelIcons[];
	private Image selectFrame;
	private Image background;
	private int selected;
	/**
	 * Flattened x,y pairs, one per stage: stage i sits at positions[2i], positions[2i+1]. The 16
	 * pairs cover stages 0 to 15; stage 2, for example, is at (125, 54).
	 */
	private int positions[] = { 59, 52, 95, 61, 125, 54, 162, 60, 208, 76, 187, 124, 149, 125, 100, 114, 66, 135, 45, 173, 82, 187, 124, 195, 192, 185, 183, 241, 105, 246, 50, 248 };

	public final void update()
	{
		if (KeyState.isPressed(8192))
		{
			SaveData.save("KINGOFHADES_GAME", 1);
			GameCanvas.switchScreen(2);
			return;
		}
		if (KeyState.isPressed(5) || KeyState.isHeld(5))
		{
			// Wraps around: with unlockedStage 3, stepping down from 0 selects 3, and stepping up
			// from 3 selects 0.
			selected--;
			if (selected < 0)
				selected = GameCanvas.unlockedStage;
			KeyState.reset();
		}
		else if (KeyState.isPressed(10) || KeyState.isHeld(10))
		{
			selected++;
			if (selected > GameCanvas.unlockedStage)
				selected = 0;
			KeyState.reset();
		}
		if (KeyState.isPressed(20480))
		{
			// Script variables are cleared and stageIndex is set before selectStage runs, so the
			// save that follows stores the chosen stage as current.
			GameCanvas.clearScriptVars();
			GameCanvas.transitionState = 0;
			GameCanvas.stageIndex = selected;
			GameCanvas.selectStage(GameCanvas.stageIndex);
			SaveData.save("KINGOFHADES_GAME", 1);
		}
	}

	public final void unload()
	{
		background = null;
		for (int i = 0; i < levelIcons.length; i++)
			levelIcons[i] = null;

		selectFrame = null;
	}

	public final void load()
	{
		background = GameUtils.loadImage("levelSelect");
		// Both this array length and the render loop use unlockedStage + 1, so unlockedStage must
		// not grow between load and render without a reload.
		levelIcons = new Image[GameCanvas.unlockedStage + 1];
		for (int i = 0; i < GameCanvas.unlockedStage + 1; i++)
			levelIcons[i] = GameUtils.loadImage("opened");

		selectFrame = GameUtils.loadImage("select");
		selected = GameCanvas.stageIndex;
	}

	public final void render(Graphics g)
	{
		GameCanvas.clearScreen(g, 16777215);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < GameCanvas.unlockedStage + 1; i++)
			g.drawImage(levelIcons[i], positions[(i * 2)], positions[(i * 2 + 1)], Graphics.HCENTER | Graphics.VCENTER);

		g.drawImage(selectFrame, positions[(selected * 2)], positions[(selected * 2 + 1)], Graphics.HCENTER | Graphics.VCENTER);
		GameCanvas.fontRenderer.drawString(g, MenuText.gameTitles[selected], 120, 270, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
		GameCanvas.fontRenderer.drawString(g, "\u5173\u5361:", 120, 20, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
		// Stage numbers are shown one-based.
		GameCanvas.fontRenderer.drawString(g, String.valueOf(selected + 1), 160, 20, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
		GameCanvas.drawGou(g);
		GameCanvas.drawCha(g);
	}
}
