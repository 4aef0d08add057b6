/*
 * Loads a stage on a background thread while the screen draws the stage title, its number within a
 * group of four, and a progress line. load resets both counters and starts the thread, which calls
 * stepLoad about every 15 ms until loadStep reaches 100. Set step counts release the old stage,
 * then read stage data, animations, stage resources and the map, in that order. update advances a
 * separate per-frame counter and starts the stage only once both counters reach 100.
 */
package game.screen;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements GameScreen {

   private volatile int loadStep; // 加载线程写，画面线程读
   /**
    * Counts update frames, so this screen stays up for at least 100 frames even when loading ends
    * sooner.
    */
   private int progress;
   private int barY;

   public final void update() {
      ++this.progress;
      if(this.progress >= 100 && this.loadStep >= 100) {
         // Reset so the next frame needs another 100 steps and does not call startStage again at
         // once.
         this.progress = 0;
         game.GameCanvas.startStage();
      }

   }

   public final void unload() {
      game.render.ScreenEffects.clearWindows();
   }

   public final void load() {
      this.loadStep = 0;
      this.progress = 0;
      this.barY = 290;
      this.startLoadThread();
   }

   public final void render(Graphics gfx) {
      game.GameCanvas.clearScreen(gfx, 16777215);
      // The stage index picks the title directly, while the line below shows index % 4 + 1, so
      // index 5 shows 2.
      game.GameCanvas.fontRenderer.drawString(gfx, game.config.MenuText.gameTitles[game.GameCanvas.stageIndex], 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
      // 关卡
      game.GameCanvas.fontRenderer.drawString(gfx, String.valueOf(game.GameCanvas.stageIndex % 4 + 1), 120, 180, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
      // The line runs from progress*240/100 to the right edge and shrinks as progress grows:
      // progress 25 gives x 60, a line from 60 to 240.
      int stepX = this.progress * 240 / 100;
      gfx.setColor(0);
      gfx.drawLine(stepX, this.barY, 240, this.barY);
   }

   private void startLoadThread() {
      Thread loadThread = new Thread() {
    	  @Override
         public final void run() {
            try {
               while (loadStep < 100) {
                  long frameStart = System.currentTimeMillis();
                  stepLoad();
                  
                  long frameEnd;
                  // Pads each step to at least 15 ms: a step that took 4 ms sleeps 11 ms, and one
                  // that took 15 ms or more does not sleep.
                  if((frameEnd = System.currentTimeMillis()) - frameStart < 15L) {
                     Thread.sleep(15L - (frameEnd - frameStart));
                  }
               }
            } catch (Exception loadException) {
               loadException.printStackTrace();
            }
         }
      };
      loadThread.start();
   }

   // Advances loading by one step; certain step counts trigger a part of the stage loading.
   private int stepLoad() {
	   // Incremented before the checks, so the first call handles step 1 and the 100th call ends
	   // the thread's loop.
	   this.loadStep++;
	   if (this.loadStep == 1) {
	         if (this.loadStep == 1) {
	            game.GameCanvas.releaseStage(true);
	            System.gc();
	         }
	      } else if (this.loadStep == 25) {
	         // The ids read here are passed to loadAnimations at step 59, so this step must run
	         // first.
	         game.GameCanvas.stageAnimIds = com.valvotia.mdl.ani.AnimationManager.readStageData(game.GameCanvas.stageIndex);
	      } else if (this.loadStep == 59) {
	         com.valvotia.mdl.ani.AnimationManager.loadAnimations("/bin/animation.bin", game.GameCanvas.stageAnimIds, game.res.ResourceTable.animationIndex, game.res.ResourceTable.animations);
	         com.valvotia.mdl.ani.AnimationManager.setModels(game.res.ResourceTable.animations);
	      } else if (this.loadStep == 80) {
	         game.GameCanvas.resources.loadStage(game.GameCanvas.stageIndex);
	      } else if (this.loadStep == 90) {
	         com.valvotia.mdl.map.MapLoader mapLoader;
	         (mapLoader = com.valvotia.mdl.map.MapLoader.getInstance()).load(game.GameCanvas.stageIndex, "/bin/map.bin");
	         game.GameCanvas.mapManager = new com.valvotia.mdl.map.MapRenderer(mapLoader);
	      }

	      return this.loadStep;
   }
}
