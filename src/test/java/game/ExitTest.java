/*
 * Opens main-menu item 5 (screen 8), backs out with the right soft key, then reopens it and
 * confirms.
 */
package game;

import org.junit.Test;

public class ExitTest extends GameTest {
    @Test
    public void exitConfirmGoesBackOrEndsTheMidletThroughTheMoreGamesPrompt() {
        MenuTest.select(5);
        pressTo(FIRE, 8);
        pressTo(SOFT_RIGHT, 2);
        pressTo(FIRE, 8);
        // Left soft key raises the platform dialog; fire then clears the instance.
        pressUntil(SOFT_LEFT, new Condition() {
            public boolean holds() {
                return GameCanvas.showPlatformDialog;
            }
        });
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return CMIDlet.instance == null;
            }
        });
    }
}
