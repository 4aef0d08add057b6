package game;

import static org.junit.Assert.*;

import com.valvotia.mdl.ani.AnimPlayer;
import com.valvotia.ui.TextWrapper;
import game.object.Actor;
import game.render.ScreenEffects;
import game.res.ResourceTable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The animation engine under the game, on /bin/animation.bin, as the actors read it; the text wrapper and the window effects. */
public class EngineTest extends GameTest {
    /** Stage 0 loaded and paused, so the game thread leaves actors and camera alone. */
    @Before
    public void pausedInStage0() {
        // Screen 7 is the pause screen. When a test is already paused, stage 0 is not reloaded.
        if (GameCanvas.screenId != 7) {
            playStage(0);
            pressTo(SOFT_LEFT, 7);
        }
    }

    static void update(AnimPlayer p, int n) {
        for (int i = 0; i < n; i++) {
            p.update();
        }
    }

    @Test
    public void animationTimingEndFlagPlayOnceAndFreeze() {
        AnimPlayer p = new AnimPlayer(ResourceTable.animations[0], 0, 0, 4); // sword: 5 frames x 2 ticks
        update(p, 9);
        assertEquals(4, p.frame);
        assertFalse(p.hasFlag(4));
        update(p, 1);
        assertTrue("end of the cycle sets 4", p.hasFlag(4));
        assertEquals("and loops", 0, p.frame);
        p.setLoop(0);
        p.setAction(4);
        assertFalse(p.hasFlag(4));
        // 13 updates is more than the 10 a cycle needs; the extra ones must not leave the last
        // frame.
        update(p, 13);
        assertTrue(p.hasFlag(4));
        assertEquals("play once stops on the last frame", 4, p.frame);
        p.setAction(0);
        // setAction clears flag 4 but keeps flag 8.
        assertTrue("a new action keeps play-once", p.hasFlag(8) && !p.hasFlag(4));
        p.setLoop(1);
        p.setAction(2); // run: 4 frames x 3 ticks
        p.setFlag(1);
        update(p, 6);
        // Neither the frame nor the timer moved while frozen.
        assertEquals("frozen", 0, p.frame + p.frameTimer);
        p.clearFlag(1);
        // Three ticks end frame 0 of the run.
        update(p, 3);
        assertEquals(1, p.frame);
    }

    @Test
    public void frameMotionAttackFramesAndFacingAsTheActorReadsThem() {
        Actor hero = GameCanvas.hero;
        hero.setFacing(1);
        hero.setAnimation(2);
        assertEquals("run vx 4 px/tick", 4 << 8, hero.velX);
        hero.setFacing(-1);
        hero.setAnimation(8);
        assertArrayEquals(new int[]{0, -12 << 8, 0, 1 << 8}, new int[]{hero.velX, hero.velY, hero.accelX, hero.accelY});
        hero.setAnimation(2);
        assertEquals("mirrored for facing left", -4 << 8, hero.velX);
        short[] box = ResourceTable.animations[0].boxes[4];
        // These values go into the model's shared table and are restored in the finally block.
        box[8] = 3; // an anchor: x mirrors with the facing, y does not
        box[9] = 5;
        try {
            hero.setAnimation(4);
        } finally {
            box[8] = box[9] = 0;
        }
        // The body box -8..8 is symmetric. The attack box 4..28 becomes -28..-4, and the anchor
        // (3, 5) becomes (-3, 5).
        assertArrayEquals("body and attack box mirrored", new short[]{-8, -32, 8, 0, -28, -28, -4, -4, -3, 5}, hero.animation.bounds);
        boolean[] active = new boolean[5];
        for (int f = 0; f < 5; f++) {
            hero.animation.frame = f;
            active[f] = hero.isActiveFrameStart();
            if (active[f]) {
                assertTrue(hero.hasFrameMove());
                assertEquals(2, hero.animation.getFrameDamage(4, f));
            }
        }
        assertArrayEquals("hit frames 2,3", new boolean[]{false, false, true, true, false}, active);
        hero.setFacing(1);
        hero.setAnimation(0);
        assertEquals(0, hero.velX);
    }

    /** Help's wrapper (StageSelectScreen): words fill the width it is made with; each text counts afresh; pages count whole. */
    @Test
    public void textWrapperFillsItsWidthCountsAfreshAndPages() {
        TextWrapper w = new TextWrapper(1000, 1000);
        w.setText("ab cd");
        assertEquals("both words on the first line", "ab cd", w.lines[0]);
        w.setText("ab cd");
        assertEquals(1, w.lineCount);
        // Twenty one-letter paragraphs separated by "|", one line each.
        w.setText("a|a|a|a|a|a|a|a|a|a|a|a|a|a|a|a|a|a|a|a"); // more paragraphs than the normal mode's 15
        assertEquals(20, w.lineCount);
        // Two lines per page, so three lines make 2 pages.
        TextWrapper paged = new TextWrapper(1000, 2 * GameCanvas.fontRenderer.getHeight());
        paged.setLargeMode(true);
        paged.setText("a|b|c"); // three lines, two a page
        assertEquals(2, paged.pageCount);
        assertEquals("the other wrapper keeps the normal mode's limit", 15, w.lineCapacity);
    }

    /** A window opens over its frames, closes again when asked once fully open, and the next one in its slot opens fully. */
    @Test
    public void windowsOpenCloseAndReuseTheirSlot() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        // State 2 is opening. Each loop is capped at 50 draws so a stuck window fails instead of
        // hanging.
        int id = ScreenEffects.addWindow(40, 40, 108, 108, 2, 0, 0); // opens on the last of a frame's two steps
        for (int i = 0; i < 50 && ScreenEffects.windows[id][0] == 2; i++) {
            ScreenEffects.drawWindow(g, id);
        }
        assertEquals("open", 1, ScreenEffects.windows[id][0]);
        // Activating a fully open window starts closing it (state 3).
        ScreenEffects.activateWindow(id);
        assertEquals("closing", 3, ScreenEffects.windows[id][0]);
        for (int i = 0; i < 50 && ScreenEffects.windows[id][0] != 0; i++) {
            ScreenEffects.drawWindow(g, id);
        }
        assertEquals("closed", 0, ScreenEffects.windows[id][0]);
        // The closed slot is free again, so the same id comes back.
        assertEquals(id, ScreenEffects.addWindow(40, 40, 108, 108, 5, 0, 0)); // opens sideways only
        for (int i = 0; i < 50 && ScreenEffects.windows[id][0] == 5; i++) {
            ScreenEffects.drawWindow(g, id);
        }
        assertEquals("open", 1, ScreenEffects.windows[id][0]);
        // Closed so that later tests do not find this window open.
        ScreenEffects.closeWindow(id);
    }
}
