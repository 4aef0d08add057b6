/*
 * Shows a table of stages 1 to 15 with their high scores on a white screen. load loads two arrow
 * images and the save data. update returns to screen 2 on key mask 8192, and masks 4 and 8 step
 * selectedIndex with wrap-around.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public final class RankingScreen implements GameScreen {

   private static int maxIndex = 1;
   private static int selectedIndex = 0;

   public final void update() {
      if(game.key.KeyState.isPressed(8192)) {
    	  game.GameCanvas.switchScreen(2);
      } else if(game.key.KeyState.isPressed(4)) {
         // Going below 0 wraps to maxIndex and going past it wraps to 0, so with maxIndex 1 the
         // index alternates between 0 and 1.
         --selectedIndex;
         if(selectedIndex < 0) {
            selectedIndex = maxIndex;
         }
      } else if(game.key.KeyState.isPressed(8)) {
         ++selectedIndex;
         if(selectedIndex > maxIndex) {
            selectedIndex = 0;
         }
      }

   }

   public final void unload() {
   }

   public final void load() {
	   game.GameUtils.loadImage("a_left");
	   game.GameUtils.loadImage("a_right");
	  game.rms.SaveData.load("KINGOFHADES_GAME", 1);
   }

   public final void render(Graphics gfx) {
      game.GameCanvas.clearScreen(gfx, 16777215);
      game.GameCanvas.drawCha(gfx);
      game.GameCanvas.fontRenderer.drawString(gfx, "排行榜", 120, 10, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
      game.GameCanvas.fontRenderer.drawString(gfx, "关卡:", 60, 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
      game.GameCanvas.fontRenderer.drawString(gfx, "高分", 180, 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);

      for(int stage = 1; stage <= 15; ++stage) {
         int lineHeight = game.GameCanvas.fontRenderer.getHeight();
         // Row y is font height times stage plus 30, so with height 16 stage 1 sits at 46 and
         // stage 15 at 270.
         game.GameCanvas.fontRenderer.drawString(gfx, String.valueOf(stage), 60, lineHeight * stage + 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
         // highScores is read from index 0, so stage n reads element n-1 and the array needs at
         // least 15 entries.
         game.GameCanvas.fontRenderer.drawString(gfx, String.valueOf(game.GameCanvas.highScores[stage - 1]), 180, lineHeight * stage + 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
      }

   }
}
