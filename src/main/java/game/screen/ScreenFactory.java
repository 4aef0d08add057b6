/*
 * Maps a numeric screen id to a newly built screen object, or to the shared canvas instance for
 * ids it does not list.
 */
package game.screen;

public final class ScreenFactory {

   /**
    * The parent argument is never read, and each listed id gives a new object on every call.
    */
   public static final GameScreen create(byte screenId, GameScreen parent) {
	   GameScreen screen = null;
      switch(screenId) {
      case 0:
         screen = new SplashScreen();
         break;
      case 2:
         screen = new MainMenuScreen();
         break;
      case 3:
         screen = new LoadingScreen();
         break;
      case 6:
         screen = new EndingScreen();
         break;
      case 8:
         screen = new ExitConfirmScreen();
         break;
      case 9:
         screen = new StageSelectScreen();
         break;
      case 10:
         screen = new OptionsScreen();
         break;
      case 24:
         screen = new PlayScreen();
         break;
      case 25:
         screen = new RankingScreen();
         break;
      case 31:
         screen = new IntroScreen();
         break;
      case 32:
         screen = new ModeSelectScreen();
         break;
      // Unlisted ids return the static canvas instance if it is set, otherwise null.
      default:
    	  if(game.GameCanvas.instance!=null)
    		  screen = game.GameCanvas.instance;
      }

      // Callers must handle a null result.
      return screen;
   }
}
