package game;

import static org.junit.Assert.*;

import game.object.PlayerCharacter;
import game.render.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/** Play, death and continue, pause, and the tile rules under them, on stage 0's layout. */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameTest {
    /**
     * Digit keys as character codes; 1 and 3 jump up-left and up-right in the tests below.
     */
    static final int KEY_1 = '1', KEY_3 = '3';

    /**
     * Hides GameTest.waitFor for calls made in this class only, adding the hero's state to the
     * message; GameTest's own helpers still use the plain version.
     */
    static void waitFor(Condition c, int n) {
        try {
            GameTest.waitFor(c, n);
        } catch (AssertionError e) {
            PlayerCharacter h = GameCanvas.hero;
            throw h == null ? e : new AssertionError(e.getMessage() + ", hero at " + (h.posX >> 8) + "," + (h.posY >> 8)
                    + " action " + h.actionId + " anim " + h.animIndex + " hp " + h.stats[1] + " keys " + game.key.KeyState.pressed + " view " + Camera.cameraX + "," + Camera.cameraY);
        }
    }

    /** Moves the pause menu's choice one step a press (each move resets the keys). */
    static void select(int option) {
        while (GameCanvas.selectedOption != option) {
            final int from = GameCanvas.selectedOption;
            pressUntil(DOWN, () -> GameCanvas.selectedOption != from);
        }
    }

    static PlayerCharacter hero() {
        return GameCanvas.hero;
    }

    static int x() {
        return hero().posX >> 8;
    }

    static int y() {
        return hero().posY >> 8;
    }

    /** Puts the hero (foot point, px) somewhere between two frames; the game's update does the rest. */
    static void put(int px, int py) {
        // Only velocity is zeroed; unlike ObjectTest.put, the camera is left for the game to
        // follow.
        onGameThread(() -> {
            hero().velX = 0;
            hero().velY = 0;
            hero().posX = px << 8;
            hero().posY = py << 8;
        });
    }

    static void land() {
        // 415 is one pixel above the ground surface at 416; action 6, seen during jumps, must also
        // be over.
        waitFor(() -> y() == 415 && hero().actionId != 6, 100);
    }

    static void landAt(final int footY) {
        waitFor(() -> y() == footY && hero().actionId == 0, 100);
    }

    @Rule
    public final TestWatcher cleanUp = new TestWatcher() {
        @Override
        protected void failed(Throwable e, Description d) { // don't let a failure spill into the next test
            onGameThread(() -> {
                // Unloads the stage and goes back to screen 2, so the next test's play() takes the
                // menu path afresh.
                GameCanvas.releaseStage(true);
                GameCanvas.switchScreen(2);
            });
        }
    };

    /** Play stage 0 afresh: through the menu and the loading screen, or (stage still loaded) by restarting it. */
    static void play() {
        // The restart shortcut needs play on screen 4 with stage data still loaded; otherwise it
        // goes through the menu.
        if (GameCanvas.screenId != 4 || game.res.ResourceTable.actorData == null) {
            playStage(0);
            return;
        }
        onGameThread(() -> {
            GameCanvas.transitionState = 0;
            GameCanvas.startStage();
        });
        // startStage resets the keys; two frames let that pass before the next press.
        frames(2);
    }

    @Test
    public void heroRunsJumpsSlashesAndTheViewFollows() {
        play();
        int time = GameCanvas.timeLeft;
        land();
        pressUntil(RIGHT, () -> x() >= 120 && hero().actionId == 1);
        assertEquals(1, hero().getFacing());
        pressUntil(LEFT, () -> x() <= 100);
        assertEquals(-1, hero().getFacing());
        pressUntil(KEY_1, () -> hero().actionId == 6 && hero().velX < 0);
        land();
        assertTrue(x() < 40); // up-left, stopped by the wall at col 0
        int x0 = x();
        pressUntil(KEY_3, () -> hero().actionId == 6 && hero().velX > 0);
        assertEquals(1, hero().getFacing());
        land();
        assertTrue(x() > x0 + 120); // up-right (short of the NPC at 300)
        waitFor(() -> hero().actionId == 0, 60);
        pressUntil(FIRE, () -> hero().actionId == 3 && hero().animIndex == 4);
        // actor 5 (a block at x 400) comes alive as the view reaches it and goes as the view leaves
        assertTrue(GameCanvas.actorSlots[5] < 0);
        put(450, 415);
        waitFor(() -> Camera.cameraX > 150 && GameCanvas.actorSlots[5] >= 0, 100);
        put(40, 415);
        waitFor(() -> Camera.cameraX <= 1 && GameCanvas.actorSlots[5] < 0, 100); // eased to the map's left edge
        assertTrue(Camera.cameraX >= 0 && Camera.cameraY > 150 && Camera.cameraY + 320 <= 480); // and its bottom
        assertTrue(GameCanvas.timeLeft < time);
    }

    @Test
    public void heroStandsOnGroundSlopesAndPlatformsAndWallsStopHim() {
        play();
        landAt(415); // foot rests on the ground surface, y 416
        put(470, 415);
        pressUntil(RIGHT, () -> x() >= 520);
        assertTrue(y() < 415 && y() > 383); // climbing the slope
        pressUntil(RIGHT, () -> x() >= 560);
        landAt(383); // the plateau surface is y 384
        put(1090, 415);
        // Held by hand rather than through pressUntil, to keep running into the wall for 10 more
        // frames after x 1100.
        GameCanvas.instance.keyPressed(RIGHT);
        try {
            waitFor(() -> x() > 1100, 60);
            frames(10); // running on against the low wall (col 70)
        } finally {
            // Released in finally so a timeout never leaves RIGHT held for later tests.
            GameCanvas.instance.keyReleased(RIGHT);
        }
        assertTrue(x() < 1120); // it blocks
        assertEquals(415, y());
        land();
        pressUntil(KEY_3, () -> hero().actionId == 6);
        land();
        assertTrue(x() > 1136); // jumped over it
        // one-way platform, cols 50..57, surface y 352
        put(820, 415);
        landAt(415);
        // UP alone jumps straight up; velX 0 shows no sideways drift.
        pressUntil(UP, () -> hero().actionId == 6 && hero().velX == 0); // straight up
        landAt(351); // up through it from below, then standing on it
        pressUntil(DOWN, () -> hero().actionId == 6);
        landAt(415); // 8 drops through
        put(820, 330);
        landAt(351); // falling onto it from above
    }

    @Test
    public void pauseMenuStopsTheTimerShowsHelpAndQuitsAfterAConfirmAndHidingPausesUntil5() {
        play();
        pressTo(SOFT_LEFT, 7);
        int time = GameCanvas.timeLeft;
        frames(10);
        assertEquals(time, GameCanvas.timeLeft);
        select(1);
        pressTo(FIRE, 9);
        pressTo(SOFT_RIGHT, 7);
        select(0);
        pressTo(FIRE, 4);
        final int paused = time;
        // Play has resumed: the timer must run again before the pause is tested the second way.
        waitFor(() -> GameCanvas.timeLeft < paused, 60);
        onGameThread(() -> CMIDlet.instance.pauseApp()); // hidden in play: the pause menu
        waitScreen(7);
        time = GameCanvas.timeLeft;
        frames(10);
        assertEquals(time, GameCanvas.timeLeft);
        select(0);
        pressTo(FIRE, 4);
        quitToMenu();
        onGameThread(() -> GameCanvas.instance.hideNotify()); // hidden on the menu: only 5 wakes it
        int item = game.screen.MainMenuScreen.selectedItem;
        // Held 2 frames while hidden: the menu must not move.
        hold(DOWN, 2);
        assertEquals(item, game.screen.MainMenuScreen.selectedItem);
        // FIRE must lift pausedByHide, and the game must stay on screen 2.
        pressUntil(FIRE, () -> !GameCanvas.pausedByHide);
        assertEquals(2, GameCanvas.screenId);
    }

    @Test
    public void whenTheHeroDiesTheContinuePromptRestartsFromTheCheckpointOrQuits() {
        play();
        landAt(415);
        put(1370, 400); // hazard tiles, cols 85..87
        waitFor(() -> hero().actionId == 4, 60);
        waitScreen(23);
        // Lives read 3 on the prompt and drop to 2 only once the continue is taken.
        assertEquals(3, hero().stats[8]);
        pressTo(FIRE, 4);
        // The continue puts the hero back at the checkpoint, x 80, with HP stats[1] refilled to
        // stats[2].
        assertEquals(80, x());
        assertEquals(hero().stats[2], hero().stats[1]);
        assertEquals(2, hero().stats[8]);
        put(1930, 460); // into the pit under the crumbling platform
        waitScreen(23);
        pressTo(SOFT_RIGHT, 2);
        playStage(0);
        onGameThread(() -> {
            // With no life left the prompt is a dead end; any key returns to screen 2.
            hero().stats[8] = 0;
            hero().stats[1] = 0; // no HP and no continue left
        });
        waitScreen(23);
        pressTo('2', 2); // no continue left: any key goes back
    }
}
