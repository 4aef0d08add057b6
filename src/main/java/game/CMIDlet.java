/*
 * MIDlet entry point that builds the shared GameCanvas once and shows either the splash canvas or
 * the game screen, forwarding pause and clearing static references on destroy.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet
        extends MIDlet {
    public static GameCanvas gameScreen;

    public static CMIDlet instance;

    public CMIDlet() {
        instance = this;
    }


    public final void startApp() {
        if (gameScreen == null) {
            gameScreen = new GameCanvas();
        }

        // The splash is shown only while it is enabled, still showing and already built.
        if (GameCanvas.splashEnabled && GameCanvas.splashShowing && GameCanvas.splashCanvas != null) {
            Display.getDisplay(instance).setCurrent(
                    GameCanvas.splashCanvas);
        } else {
            Display.getDisplay(instance).setCurrent(
                    gameScreen);
        }

        // Runs on every start, including a resume.
        game.key.KeyState.reset();
    }

    public final void pauseApp() {
        gameScreen.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
        instance.notifyDestroyed();

        instance = null;

        gameScreen = null;
    }
}
