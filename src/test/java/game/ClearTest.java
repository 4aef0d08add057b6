package game;

import static org.junit.Assert.*;

import game.rms.SaveData;

import org.junit.Test;

public class ClearTest extends GameTest {
    /** In play: sets the play score (if >= 0) and HP, puts the hero and the view at the goal (x 3060..3184) and waits for the result. */
    static void reachGoal(int score, int hp) {
        if (score >= 0) {
            GameCanvas.totalScore = score;
        }
        GameCanvas.hero.stats[1] = (short) hp;
        waitFor(new Condition() {
            public boolean holds() { // puts them back if a game frame overwrote them
                if (GameCanvas.hero.posX >> 8 < 3000 || game.render.Camera.cameraX < 2900) {
                    GameCanvas.hero.posX = 3100 << 8;
                    GameCanvas.hero.posY = 416 << 8;
                    game.render.Camera.cameraX = 2959;
                }
                return GameCanvas.screenId == 24;
            }
        }, 15000);
        frames(2);
        assertTrue(GameCanvas.currentScreen instanceof game.screen.PlayScreen);
        assertEquals(GameCanvas.prevScore + GameCanvas.timeLeft + hp * 10, GameCanvas.totalScore);
    }

    /** Stores this progress, as if left by an earlier run. */
    static void stored(int reserved, int stage, int best) {
        GameCanvas.reserved = reserved;
        GameCanvas.highScores[stage] = best;
        SaveData.save("KINGOFHADES_GAME", 1);
    }

    /** Forgets the progress in memory, then the menu's 开始冒险 reads it back from the store. */
    static void restartReads(int reserved, int stage, int best) {
        pressTo(SOFT_RIGHT, 2);
        GameCanvas.reserved = 0;
        GameCanvas.highScores[stage] = 0;
        game.screen.MainMenuScreen.selectedItem = 0;
        pressTo(FIRE, 31);
        assertEquals(reserved, GameCanvas.reserved);
        assertEquals(best, GameCanvas.highScores[stage]);
    }

    @Test
    public void goalShowsResultThenNextStageAndAfterTheLastTheEnding() {
        GameCanvas.highScores[15] = 99999;
        stored(14, 14, 0);
        playStage(14);
        reachGoal(40, 3);
        assertEquals(40, GameCanvas.prevScore);
        int best14 = GameCanvas.totalScore;
        assertEquals(best14, GameCanvas.highScores[14]); // a higher score is the new best
        pressTo(FIRE, 31);
        assertEquals(15, GameCanvas.reserved);
        assertEquals(15, intField(GameCanvas.currentScreen, "selected"));
        pressTo(FIRE, 4);
        assertEquals(15, GameCanvas.stageIndex);
        reachGoal(-1, 2);
        assertEquals(0, GameCanvas.prevScore); // no score carried over from stage 14
        assertEquals(99999, GameCanvas.highScores[15]); // a lower one keeps the best
        assertEquals(best14, GameCanvas.highScores[14]); // each stage keeps its own best
        pressTo(FIRE, 6);
        assertTrue(GameCanvas.currentScreen instanceof game.screen.EndingScreen);
        pressTo(DOWN, 2);
    }

    @Test
    public void clearSavesTheUnlockedStageAndTheBestScore() {
        stored(0, 0, 0);
        playStage(0);
        reachGoal(40, 3);
        int best = GameCanvas.totalScore;
        pressTo(FIRE, 31);
        restartReads(1, 0, best);
        pressTo(SOFT_RIGHT, 2);
    }
}
