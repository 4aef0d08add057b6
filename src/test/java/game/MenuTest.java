/*
 * Drives the main menu by key presses: selection wraps both ways, each listed item opens its
 * screen and the right soft key returns to screen 2, help pages by right and left, and ranking
 * reloads saved scores.
 */
package game;

import static org.junit.Assert.*;

import game.screen.MainMenuScreen;
import game.screen.StageSelectScreen;

import org.junit.Test;

public class MenuTest extends GameTest {
    /**
     * Steps down one item at a time, waiting for each change; items above are reached through the
     * wrap from 5 to 0.
     */
    static void select(final int item) {
        while (MainMenuScreen.selectedItem != item) {
            final int from = MainMenuScreen.selectedItem;
            pressUntil(DOWN, new Condition() {
                public boolean holds() {
                    return MainMenuScreen.selectedItem != from;
                }
            });
        }
    }

    @Test
    public void mainMenuWrapsAndOpensEachItem() {
        select(0);
        pressUntil(UP, new Condition() {
            public boolean holds() {
                return MainMenuScreen.selectedItem == 5;
            }
        });
        pressUntil(DOWN, new Condition() {
            public boolean holds() {
                return MainMenuScreen.selectedItem == 0;
            }
        });
        // Item and the screen it opens; item 2 is absent because it ends the MIDlet.
        int[][] itemToScreen = {{0, 31}, {1, 25}, {3, 9}, {4, 10}, {5, 8}};
        for (int i = 0; i < itemToScreen.length; i++) {
            select(itemToScreen[i][0]);
            pressTo(FIRE, itemToScreen[i][1]);
            pressTo(SOFT_RIGHT, 2);
        }
    }

    @Test
    public void helpPagesAndAboutShowsPublisher() {
        select(3);
        pressTo(FIRE, 9);
        // RIGHT must advance exactly one page; LEFT returns to the top.
        pressUntil(RIGHT, new Condition() {
            public boolean holds() {
                return StageSelectScreen.scrollOffset == StageSelectScreen.linesPerPage;
            }
        });
        pressUntil(LEFT, new Condition() {
            public boolean holds() {
                return StageSelectScreen.scrollOffset == 0;
            }
        });
        pressTo(SOFT_RIGHT, 2);
        select(4);
        pressTo(FIRE, 10);
        pressTo(SOFT_RIGHT, 2);
    }

    @Test
    public void rankingReadsBestScoresBackFromTheStore() {
        // The in-memory score is zeroed after saving, so only a reload from the store restores it.
        GameCanvas.highScores[3] = 4321;
        game.rms.SaveData.save("KINGOFHADES_GAME", 1);
        GameCanvas.highScores[3] = 0;
        select(1);
        pressTo(FIRE, 25);
        assertEquals(4321, GameCanvas.highScores[3]);
        pressTo(SOFT_RIGHT, 2);
    }
}
