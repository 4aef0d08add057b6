package game;

import static org.junit.Assert.*;

import com.valvotia.mdl.Model;
import com.valvotia.mdl.ani.AnimPlayer;
import com.valvotia.mdl.map.GameMap;
import game.object.Actor;
import game.render.Camera;
import game.res.ResourceTable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The engines under the game: animation player on /bin/animation.bin, map on /bin/map.bin, stage tables on /bin/stage.bin. */
public class EngineTest extends GameTest {
    /** Stage 0 loaded and paused, so the game thread leaves actors and camera alone. */
    @Before
    public void pausedInStage0() {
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
        update(p, 13);
        assertTrue(p.hasFlag(4));
        assertEquals("play once stops on the last frame", 4, p.frame);
        p.setAction(0);
        assertTrue("a new action keeps play-once", p.hasFlag(8) && !p.hasFlag(4));
        p.setLoop(1);
        p.setAction(2); // run: 4 frames x 3 ticks
        p.setMode(1);
        update(p, 6);
        assertEquals("frozen", 0, p.frame + p.frameTimer);
        p.clearFlag(1);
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
        hero.setAnimation(4);
        assertArrayEquals("body and attack box mirrored", new short[]{-8, -32, 8, 0, -28, -28, -4, -4, 0, 0}, hero.animation.bounds);
        boolean[] active = new boolean[5];
        for (int f = 0; f < 5; f++) {
            hero.animation.frame = f;
            active[f] = hero.animDone();
            if (active[f]) {
                assertTrue(hero.hasDamage());
                assertEquals(2, hero.animation.getFrameDamage(4, f));
            }
        }
        assertArrayEquals("hit frames 2,3", new boolean[]{false, false, true, true, false}, active);
        hero.setFacing(1);
        hero.setAnimation(0);
        assertEquals(0, hero.velX);
    }

    /** Draws into a black image; true where something was drawn. */
    static boolean[] drawn(Image img) {
        int[] px = new int[240 * 320];
        img.getRGB(px, 0, 240, 0, 0, 240, 320);
        boolean[] d = new boolean[px.length];
        for (int i = 0; i < px.length; i++) {
            d[i] = (px[i] & 0xFFFFFF) != 0;
        }
        return d;
    }

    static Image black() {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        return img;
    }

    /** The sprite fills the box (x,y = screen position; bob = rows the frame lifts the sprite) and nothing just beside it on the given sides. */
    static void assertCovers(String what, boolean[] d, int x, int y, short[] b, int o, int bob, boolean left, boolean right) {
        int l = x + b[o], t = y + b[o + 1] - bob, r = x + b[o + 2] - 1, btm = y + b[o + 3] - 1 - bob, my = (t + btm) / 2;
        assertTrue(what + " top left", d[t * 240 + l]);
        assertTrue(what + " bottom right", d[btm * 240 + r]);
        assertFalse(what + " left of it", left && d[my * 240 + l - 1]);
        assertFalse(what + " right of it", right && d[my * 240 + r + 1]);
    }

    @Test
    public void spritesCoverTheirBodyBoxesOnScreen() {
        int cx = Camera.cameraX, cy = Camera.cameraY, seen = 0;
        for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.actorNext[i]) {
            Actor a = GameCanvas.actors[i];
            short[] b = a.animation.bounds;
            int x = (a.posX >> 8) - cx, y = (a.posY >> 8) - cy;
            if (a.hasFlag(-2147483640) && x + b[0] > 0 && x + b[2] < 240 && y + b[1] > 1 && y + b[3] < 320) {
                Image img = black();
                a.paint(img.getGraphics());
                assertCovers("actor " + a.actorId, drawn(img), x, y, b, 0, a.animation.frame & 1, true, true);
                seen++;
            }
        }
        assertTrue("hero and coin on screen", seen >= 2);
        for (int id = 0; id < 40; id++) {
            for (int facing = 1; facing >= -1; facing -= 2) {
                AnimPlayer p = new AnimPlayer(ResourceTable.animations[id], cx + 120, cy + 160);
                p.facing = facing;
                p.setAction(1);
                Image img = black();
                p.draw(img.getGraphics(), null);
                assertCovers("animation " + id + " facing " + facing, drawn(img), 120, 160, p.bounds, 0, 0, true, true);
                if (id == 0) { // the sword piece on its hit frame lies on the attack box, in front
                    p.setAction(4);
                    p.frame = 2;
                    img = black();
                    p.draw(img.getGraphics(), null);
                    assertCovers("sword facing " + facing, drawn(img), 120, 160, p.bounds, 4, 0, facing < 0, facing > 0);
                }
            }
        }
    }

    @Test
    public void mapTilesFollowTheLayout() {
        GameMap m = GameCanvas.mapManager.tileMap;
        assertEquals(3200, m.width);
        assertEquals(480, m.height);
        int[][] cases = { // col, row, type
                {5, 26, 10}, {5, 25, 0}, {0, 3, 10}, {199, 3, 10}, // ground, air, walls
                {35, 24, 7}, {35, 23, 0}, // plateau
                {50, 22, 17}, {57, 22, 17}, {58, 22, 0}, {57, 26, 10}, // one-way platform, ground below
                {70, 24, 10}, {70, 23, 0}, // low wall
                {85, 26, 14}, {87, 26, 14}, {88, 26, 10}, // hazard
                {121, 26, 0}, {121, 29, 0}, {123, 26, 10}, // pit
                {-1, 26, 0}, {200, 26, 0}, {5, 30, 0}, {5, -1, 0}}; // outside
        for (int i = 0; i < cases.length; i++) {
            assertEquals("tile " + cases[i][0] + "," + cases[i][1], cases[i][2], m.tileAt(cases[i][0], cases[i][1]));
        }
        assertEquals("rising slope", 9, m.tileAt(30, 25));
        assertTrue("mirrored", (GameMap.lastTileFlags & 0x80) != 0);
        assertEquals("falling slope", 8, m.tileAt(38, 24));
        assertEquals(0, GameMap.lastTileFlags & 0x80);
    }

    @Test
    public void stageTablesGiveRecordsClassesAndTheSparkIndex() {
        assertEquals(34, ResourceTable.actorTotal);
        assertTrue(ResourceTable.actorData.length <= 6000);
        assertEquals(ResourceTable.actorTotal, GameCanvas.actorSlots.length);
        Actor hero = GameCanvas.hero;
        assertEquals(0, hero.readStatus(0));
        assertEquals(80, hero.readStatus(8));
        int spark = hero.readStatus(16399);
        assertEquals(1, spark);
        int sparkClass = hero.readStatusOf(0, spark);
        assertEquals("spark behaviour", 104, ResourceTable.actorClassIds[sparkClass]);
        Model m = ResourceTable.animations[ResourceTable.classResIds[sparkClass]];
        assertEquals("16x16 spark", 16, m.boxes[2][2] - m.boxes[2][0]);
        assertSame(ResourceTable.animations[ResourceTable.classResIds[hero.classId]], hero.animation.model);
        assertEquals(52, ResourceTable.actorClassIds[hero.readStatusOf(0, 7)]);
        assertEquals(0, hero.readStatusOf(5, 2)); // NPC script 0
        assertSame(ResourceTable.animations[23], ResourceTable.animations[ResourceTable.portraitAnimId]);
    }
}
