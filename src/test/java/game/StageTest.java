/*
 * Checks that a saved unlock level limits the stage select, and that each of the 16 stages loads
 * its resources. Both tests save to the record store first and then play from the main menu, whose
 * first item reads that store back. Each stage ends with quitToMenu, so the next one starts from
 * the menu.
 */
package game;

import static org.junit.Assert.*;

import game.rms.SaveData;

import org.junit.Test;

public class StageTest extends GameTest {
    @Test
    public void stageSelectOffersOnlyUnlockedStagesAndGoesBack() {
        GameCanvas.unlockedStage = 1;
        GameCanvas.stageIndex = 0; // the stage select opens on the stored stage
        SaveData.save("KINGOFHADES_GAME", 1);
        // Cleared so that the later assert shows the value came from the load.
        GameCanvas.unlockedStage = 0;
        game.screen.MainMenuScreen.selectedItem = 0;
        pressTo(FIRE, 31);
        assertEquals(1, GameCanvas.unlockedStage);
        // With stages 0 and 1 unlocked and the select opening on 0, three DOWN moves give 1, then
        // wrap to 0, then 1.
        int[] expected = {1, 0, 1};
        for (int i = 0; i < expected.length; i++) {
            final int from = intField(GameCanvas.currentScreen, "selected");
            // Pressing until the value changes makes each loop pass exactly one move.
            pressUntil(DOWN, new Condition() {
                public boolean holds() {
                    return intField(GameCanvas.currentScreen, "selected") != from;
                }
            });
            assertEquals(expected[i], intField(GameCanvas.currentScreen, "selected"));
        }
        pressTo(SOFT_RIGHT, 2);
        playStage(1);
        assertEquals(1, GameCanvas.stageIndex);
        quitToMenu();
    }

    @Test
    public void everyStageLoadsItsAnimationsActorsMapAndScripts() {
        // Unlocks stages 0 to 15, so playStage can reach every one.
        GameCanvas.unlockedStage = 15;
        SaveData.save("KINGOFHADES_GAME", 1);
        for (int stage = 0; stage < 16; stage++) {
            playStage(stage);
            assertEquals(stage, GameCanvas.stageIndex);
            assertNotNull(game.res.ResourceTable.animations[0]);
            assertTrue(GameCanvas.mapManager.tileMap.width >= 240);
            assertTrue(game.res.ResourceTable.actorTotal > 1);
            assertSame(GameCanvas.hero, GameCanvas.actors[GameCanvas.actorSlots[0]]);
            assertNotNull(com.valvotia.script.ScriptEngine.scripts);
            quitToMenu();
        }
    }
}
