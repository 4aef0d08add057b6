/*
 * Stage results screen. load computes the score and starts a screen wipe. render shows prevScore,
 * timeLeft, totalScore, an HP bar and the stage's high score. Confirming before stage 15 advances
 * progress and goes to screen 31. After stage 15, it goes to screen 6 and saves slot 1.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.key.KeyState;
import game.render.ScreenEffects;
import game.rms.SaveData;

import javax.microedition.lcdui.Graphics;

public final class PlayScreen
	implements GameScreen
{
	public final void update()
	{
		if (KeyState.isPressed(20480))
		{
			if (GameCanvas.stageIndex < 15)
			{
				// Three cases. With every stage unlocked, the next stage is taken. On the furthest
				// unlocked stage, for example unlockedStage 4 and stageIndex 4, both become 5.
				// Replaying an earlier stage, for example stage 2 with 4 unlocked, leaves
				// stageIndex unchanged.
				if (GameCanvas.unlockedStage >= 15)
				{
					GameCanvas.stageIndex++;
				}
				else if (GameCanvas.unlockedStage <= GameCanvas.stageIndex)
				{
					GameCanvas.unlockedStage++;
					GameCanvas.stageIndex = GameCanvas.unlockedStage;
				}
				GameCanvas.switchScreen(31);
			}
			else
			{
				GameCanvas.switchScreen(6);
				// Only this final-stage path saves from this screen.
				SaveData.save("KINGOFHADES_GAME", 1);
			}
		}
	}

	public final void unload()
	{
		GameCanvas.bestScoreImage = null;
		GameCanvas.totalScore = 0;
	}

	public final void load()
	{
		ScreenEffects.startWipe(0, 0, 240, 320, 16, false);
		ScreenEffects.setWipeDirection((byte)0);
		GameCanvas.computeScore();
		GameCanvas.bestScoreImage = GameUtils.loadImage("bestscore");
	}

	public final void render(Graphics g)
	{
		GameCanvas.clearScreen(g, 0xffffff);
		int width = GameCanvas.hpImage.getWidth();
		int height = GameCanvas.hpImage.getHeight();
		int hp = GameCanvas.hero.stats[1];
		int maxHp = GameCanvas.hero.stats[2];
		GameCanvas.drawWrappedText(g, String.valueOf(GameCanvas.prevScore), 0, 103, 32, Graphics.TOP | Graphics.LEFT, 1, 15, false, 0, 0);
		GameCanvas.drawWrappedText(g, String.valueOf(GameCanvas.timeLeft), 0, 103, 82, Graphics.TOP | Graphics.LEFT, 1, 15, false, 0, 0);
		GameCanvas.drawWrappedText(g, String.valueOf(GameCanvas.totalScore), 0, 106, 195, Graphics.TOP | Graphics.LEFT, 1, 15, false, 0, 0);
		GameCanvas.drawWrappedText(g, String.valueOf(GameCanvas.highScores[GameCanvas.stageIndex]), 0, 105, 252, Graphics.TOP | Graphics.LEFT, 1, 15, false, 0, 0);
		g.drawImage(GameCanvas.scoreIcon, 40, 32, Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameCanvas.hpTileImage, 40, 131, Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameCanvas.timeIcon, 40, 82, Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameCanvas.scoreIcon, 40, 195, Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameCanvas.bestScoreImage, 40, 248, Graphics.TOP | Graphics.LEFT);
		// The clip width scales the HP image to the current ratio: a 100-pixel image at hp 30 of
		// maxHp 60 shows 50 pixels. Multiplying before dividing keeps integer precision.
		g.setClip(93, 133, width * hp / maxHp, height);
		g.drawImage(GameCanvas.hpImage, 93, 133, Graphics.TOP | Graphics.LEFT);
		// The full 240x320 clip is restored so the overlays drawn afterwards are not cut to the
		// bar.
		g.setClip(0, 0, 240, 320);
		GameCanvas.drawGou(g);
		ScreenEffects.drawEffects(g);
	}
}
