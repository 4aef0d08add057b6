/*
 * Shows a congratulation message on a white 240x320 screen under a wipe effect that load starts
 * and render draws last, so it lies over the text. Any key press releases the stage data and
 * switches to screen 2.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public final class EndingScreen implements GameScreen {

   public final void update() {
      if(game.key.KeyState.isAnyPressed()) {
         // The stage is released before the switch, so the next screen starts without the finished
         // stage's data.
         game.GameCanvas.releaseStage(true);
         game.GameCanvas.switchScreen(2);
      }

   }

   public final void unload() {
   }

   public final void load() {
      game.render.ScreenEffects.startWipe(0, 0, 240, 320, 16, false);
      game.render.ScreenEffects.setWipeDirection((byte)0);
   }

   public final void render(Graphics gfx) {
      game.GameCanvas.clearScreen(gfx, 16777215);
      game.GameCanvas.fontRenderer.drawString(gfx, "恭喜完成涂鸦世界的冒险!", 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
      game.GameCanvas.drawCha(gfx);
      game.render.ScreenEffects.drawEffects(gfx);
   }
}
