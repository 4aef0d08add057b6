/*
 * Shows a background image and one adventure-menu entry at a time between < and > markers. load
 * fetches the image and installs the menu as the canvas option list and window. Each update first
 * acts on the current selection if key mask 20480 is pressed, then lets the canvas move the
 * selection. handleKey either switches screen directly or records the current screen id, builds a
 * sub screen through ScreenFactory, loads it and then switches.
 */
package game.screen;

import game.CMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements GameScreen {
	
   public static final int[] ITEM_Y = new int[]{80, 110, 140, 170, 205, 235};
   /**
    * Static, so the chosen entry survives unload and reload of this screen.
    */
   public static int selectedItem = 0;
   private Image menuImage;
   private GameScreen subScreen;

   public final void update() {
      // Key handling uses the selection from before this frame's moveSelection call.
      this.handleKey(selectedItem);
      selectedItem = game.GameCanvas.moveSelection(selectedItem);
   }

   public final void unload() {
      // render reloads the image when it is null, so a draw after unload still has an image.
      this.menuImage = null;
   }

   public final void load() {
      this.menuImage=game.GameUtils.loadImage("mainMenu");
      game.GameCanvas.options = game.config.MenuText.adventureMenu;
      game.GameCanvas.setOptionWindow((byte)5, (byte)game.config.MenuText.adventureMenu.length);
   }

   public final void render(Graphics gfx) {
      game.GameCanvas.clearScreen(gfx, 16777215);
      // The current animation models are saved and the pool's models swapped in for this draw,
      // then restored at the end so the stage animations are left as they were.
      com.valvotia.mdl.Model[] prevModels = com.valvotia.mdl.ani.AnimationManager.getModels();
      com.valvotia.mdl.ani.AnimationManager.setModels(com.valvotia.ui.ModelPool.getInstance().models);
      
      if (this.menuImage == null) {
         this.menuImage = game.GameUtils.loadImage("mainMenu");
      }

      gfx.drawImage(this.menuImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      // Entry 2 is drawn in red (0xFF0000) by the font renderer, while every other entry goes
      // through drawWrappedText at the same spot.
      if (selectedItem == 2) {
         game.GameCanvas.fontRenderer.drawString(gfx, game.config.MenuText.adventureMenu[selectedItem], 100, 320 - game.GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 16711680, -1, (byte)0);
      } else {
    	  game.GameCanvas.drawWrappedText(gfx, game.config.MenuText.adventureMenu[selectedItem], 0, 100, 320 - game.GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 1, 10, false, 0, 0);
      }
      // Both markers share the entry's bottom line, at x 70 and x 170 around the entry at x 100.
      game.GameCanvas.drawWrappedText(gfx, "<", 0, 70, 320 - game.GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 1, 10, false, 0, 0);
      game.GameCanvas.drawWrappedText(gfx, ">", 0, 170, 320 - game.GameCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 1, 10, false, 0, 0);
      com.valvotia.mdl.ani.AnimationManager.setModels(prevModels);
   }

   public final void handleKey(int index) {
      if (game.key.KeyState.isPressed(20480)) {
         switch (index) {
            case -1:
               // The current id is stored before it is overwritten, so lastScreenId holds this
               // menu's screen for the sub screen.
               game.GameCanvas.lastScreenId = game.GameCanvas.screenId;
               game.GameCanvas.screenId = 21;
               this.subScreen = ScreenFactory.create((byte)21, this);
               this.subScreen.load();
               game.GameCanvas.switchScreen(21);
               return;
            case 0:
               // Save data is loaded before the switch to screen 31.
               game.rms.SaveData.load("KINGOFHADES_GAME", 1);
               game.GameCanvas.switchScreen(31);
               return;
            case 1:
            	game.GameCanvas.switchScreen(25);
               return;
            case 2:
                // Opens hintText through the running MIDlet instance.
                game.GameCanvas.openUrl(CMIDlet.instance, game.GameCanvas.hintText);
               return;
            case 3:
               game.GameCanvas.lastScreenId = game.GameCanvas.screenId;
               game.GameCanvas.screenId = 9;
               this.subScreen = ScreenFactory.create((byte)9, this);
               this.subScreen.load();
               game.GameCanvas.switchScreen(9);
               return;
            case 4:
               game.GameCanvas.lastScreenId = game.GameCanvas.screenId;
               game.GameCanvas.screenId = 10;
               this.subScreen = ScreenFactory.create((byte)10, this);
               this.subScreen.load();
               game.GameCanvas.switchScreen(10);
               return;
            case 5:
               game.GameCanvas.lastScreenId = game.GameCanvas.screenId;
               game.GameCanvas.screenId = 8;
               this.subScreen = ScreenFactory.create((byte)8, this);
               this.subScreen.load();
               // Case 5 has no return but falls into an empty default, so it still ends here.
               game.GameCanvas.switchScreen(8);
            default:
         }
      }
   }
}
