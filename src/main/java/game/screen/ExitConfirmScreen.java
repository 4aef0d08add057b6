/*
 * Asks whether to quit on a white screen. Key mask 4096 sets the canvas splash and platform-dialog
 * flags, and mask 8192 returns to screen 2.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public final class ExitConfirmScreen implements GameScreen {

   public final void update() {
      // Mask 4096 is tested first, so if both keys register in one frame the exit flags win.
      if(game.key.KeyState.isPressed(4096)) {
         game.GameCanvas.splashEnabled = true;
         game.GameCanvas.showPlatformDialog = true;
      } else if(game.key.KeyState.isPressed(8192)) {
    	  game.GameCanvas.switchScreen(2);
      }

   }

   public final void unload() {
   }

   public final void load() {
   }

   public final void render(Graphics gfx) {
      game.GameCanvas.clearScreen(gfx, 16777215);
      game.GameCanvas.drawCha(gfx);
      game.GameCanvas.drawGou(gfx);
      game.GameCanvas.fontRenderer.drawString(gfx, "是否退出游戏?", 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
   }
}
