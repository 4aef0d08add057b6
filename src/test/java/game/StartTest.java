package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void introHandsOverToTheMainMenu() throws Exception {
        assertFalse(GameCanvas.splashShowing); // the splash played its logos to the end and handed over
        // The logos field is private, so it is read through reflection.
        java.lang.reflect.Field logos = SplashCanvas.class.getDeclaredField("logos");
        logos.setAccessible(true);
        assertNull(logos.get(GameCanvas.splashCanvas)); // and let its art go
    }
}
