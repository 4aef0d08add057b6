/*
 * Lists the language names centred on a white screen and marks the selected one with < and >
 * arrows. load installs the names as the canvas option list, and update moves the selection,
 * switching to screen 2 on key mask 20480.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public final class ModeSelectScreen implements GameScreen {

   /**
    * Static, so the choice is kept after the screen is left.
    */
   public static int selectedIndex;

   public final void update() {
      selectedIndex = game.GameCanvas.moveSelection(selectedIndex);
      if(game.key.KeyState.isPressed(20480)) {
         game.GameCanvas.switchScreen(2);
      }

   }

   public final void unload() {
   }

   public final void load() {
      game.GameCanvas.options = game.config.MenuText.languageNames;
      game.GameCanvas.setOptionWindow((byte)6, (byte)game.GameCanvas.options.length);
   }

   public final void render(Graphics gfx) {
      game.GameCanvas.clearScreen(gfx, 16777215);
      int index = 0;

      while(index < game.config.MenuText.languageNames.length) {
    	  // Rows are spaced by font height plus 10 and centred on y 160. With height 16 and three
    	  // names the spacing is 26, so rows sit at 160 - 39 = 121, then 147 and 173.
    	  game.GameCanvas.drawWrappedText(gfx, game.config.MenuText.languageNames[index], 0, 120 - com.valvotia.font.BitmapFont.stringWidth(game.config.MenuText.languageNames[index]) / 2, 160 - (game.GameCanvas.fontRenderer.getHeight() + 10) * game.config.MenuText.languageNames.length / 2 + (game.GameCanvas.fontRenderer.getHeight() + 10) * index, Graphics.HCENTER | Graphics.VCENTER, 1, 10, false, 0, 1);
         ++index;
      }

      // The arrows sit 10 pixels outside the selected name's half-width on each side of x 120, on
      // the same row formula as the list.
      int leftX = 120 - com.valvotia.font.BitmapFont.stringWidth(game.config.MenuText.languageNames[selectedIndex]) / 2;
      int rightX = 120 + com.valvotia.font.BitmapFont.stringWidth(game.config.MenuText.languageNames[selectedIndex]) / 2;
      int rowY = 160 - (game.GameCanvas.fontRenderer.getHeight() + 10) * game.config.MenuText.languageNames.length / 2 + (game.GameCanvas.fontRenderer.getHeight() + 10) * selectedIndex;
      game.GameCanvas.drawWrappedText(gfx, "<", 0, leftX - 10, rowY, Graphics.HCENTER | Graphics.VCENTER, 1, 10, false, 0, 1);
      game.GameCanvas.drawWrappedText(gfx, ">", 0, rightX + 10, rowY, Graphics.HCENTER | Graphics.VCENTER, 1, 10, false, 0, 1);
   }
}
