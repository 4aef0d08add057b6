package game.screen;

public final class ScreenFactory {

   public static final Screen create(byte screenId, Screen parent) {
	   Screen screen = null;
      switch(screenId) {
      case 0:
         screen = new LogoScreen();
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
         screen = new HelpScreen();
         break;
      case 10:
         screen = new AboutScreen();
         break;
      case 24:
         screen = new PauseScreen();
         break;
      case 25:
         screen = new RankingScreen();
         break;
      case 31:
         screen = new NewGameScreen();
         break;
      case 32:
         screen = new ModeSelectScreen();
         break;
      default:
    	  if(game.GameCanvas.instance!=null)
    		  screen = game.GameCanvas.instance;
      }

      return screen;
   }
}
