package game;

import static org.junit.Assert.*;

import game.rms.SaveData;

import org.junit.Test;

/** Stage clear, next stage, ending, and progress kept in RMS. */
public class ClearTest extends GameTest {
    /** In play: sets the play score (if >= 0) and HP, puts the hero and the view at the goal (x 3060..3184) and waits for the result. */
    static void reachGoal(final int score, final int hp) {
        onGameThread(new Runnable() {
            public void run() {
                if (score >= 0) {
                    GameCanvas.totalScore = score;
                }
                GameCanvas.hero.stats[1] = (short) hp;
                // Positions carry 8 fraction bits; x 3100 lies inside the goal range 3060..3184.
                GameCanvas.hero.posX = 3100 << 8;
                GameCanvas.hero.posY = 416 << 8;
                game.render.Camera.cameraX = 2959;
            }
        });
        waitFor(new Condition() {
            public boolean holds() { // the result screen has loaded: it scored the stage
                return GameCanvas.currentScreen instanceof game.screen.PlayScreen && GameCanvas.bestScoreImage != null;
            }
        }, 100);
        // With hp 3, the stage adds timeLeft plus 30 to the previous score.
        assertEquals(GameCanvas.prevScore + GameCanvas.timeLeft + hp * 10, GameCanvas.totalScore);
    }

    /** Stores this progress, as if left by an earlier run. */
    static void stored(int unlockedStage, int stage, int best) {
        GameCanvas.unlockedStage = unlockedStage;
        GameCanvas.highScores[stage] = best;
        SaveData.save("KINGOFHADES_GAME", 1);
    }

    /** Forgets the progress in memory, then the menu's 开始冒险 reads it back from the store. */
    static void restartReads(int unlockedStage, int stage, int best) {
        // Leaves play for the menu, screen 2.
        pressTo(SOFT_RIGHT, 2);
        // Clearing memory shows that the values checked below come from the store.
        GameCanvas.unlockedStage = 0;
        GameCanvas.highScores[stage] = 0;
        game.screen.MainMenuScreen.selectedItem = 0;
        pressTo(FIRE, 31);
        assertEquals(unlockedStage, GameCanvas.unlockedStage);
        assertEquals(best, GameCanvas.highScores[stage]);
    }

    @Test
    public void goalShowsResultSavesProgressThenNextStageAndAfterTheLastTheEnding() {
        // Set high so that stage 15's lower score cannot replace it.
        GameCanvas.highScores[15] = 99999;
        // Stage 14 is unlocked, so clearing it should unlock stage 15.
        stored(14, 14, 0);
        playStage(14);
        reachGoal(40, 3);
        int best14 = GameCanvas.totalScore;
        assertEquals(best14, GameCanvas.highScores[14]); // a higher score is the new best
        pressTo(FIRE, 31);
        assertEquals(15, GameCanvas.unlockedStage);
        restartReads(15, 14, best14); // the unlocked stage and the best score were saved
        // Stage select opens on the stage just unlocked.
        assertEquals(15, intField(GameCanvas.currentScreen, "selected"));
        pressTo(FIRE, 4);
        assertEquals(15, GameCanvas.stageIndex);
        // A score of -1 keeps the score the game has, so only timeLeft and hp count.
        reachGoal(-1, 2);
        assertEquals(0, GameCanvas.prevScore); // no score carried over from stage 14
        assertEquals(99999, GameCanvas.highScores[15]); // a lower one keeps the best
        assertEquals(best14, GameCanvas.highScores[14]); // each stage keeps its own best
        pressTo(FIRE, 6);
        assertTrue(GameCanvas.currentScreen instanceof game.screen.EndingScreen);
        pressTo(DOWN, 2);
    }
}
