/*
 * Selecting main-menu item 2 and pressing fire is expected to end the MIDlet, leaving
 * CMIDlet.instance null.
 */
package game;

import org.junit.Test;

public class MoreGamesTest extends GameTest {
    @Test
    public void moreGamesHandsTheLinkToThePlatformAndEnds() {
        MenuTest.select(2);
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return CMIDlet.instance == null;
            }
        });
    }
}
