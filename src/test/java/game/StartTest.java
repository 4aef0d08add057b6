package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void introHandsOverToTheMainMenu() {
        assertTrue(GameCanvas.introShown || GameCanvas.introScreen != null);
        assertEquals(2, GameCanvas.screenId);
        assertSame(CMIDlet.gameScreen, javax.microedition.lcdui.Display.getDisplay(CMIDlet.instance).getCurrent());
    }
}
