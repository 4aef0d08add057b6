package game;

import static org.junit.Assert.*;

import game.object.Actor;
import game.object.PlayerCharacter;
import game.render.Camera;
import game.res.ResourceTable;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7: the level objects of ScriptedObject in the shipped stage; the job test ends on the result screen, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObjectTest extends GameTest {
    static Actor actor(int idx) {
        short s = GameCanvas.actorSlots[idx];
        return s < 0 ? null : GameCanvas.actors[s];
    }

    static int recFlags(int idx) {
        return ResourceTable.actorData[ResourceTable.actorOffsets[idx] + 2];
    }

    static Condition removed(final int idx) {
        return new Condition() {
            public boolean holds() {
                return (recFlags(idx) & 2) != 0;
            }
        };
    }

    static Condition action(final int idx, final int act) {
        return new Condition() {
            public boolean holds() {
                Actor a = idx == 0 ? GameCanvas.hero : actor(idx);
                return a != null && a.actionId == act;
            }
        };
    }

    /** Puts the hero (foot point, px) there and the camera over it; the game then runs on. */
    static PlayerCharacter put(int x, int y) {
        PlayerCharacter h = GameCanvas.hero;
        for (int i = 0; i < 5 && Math.abs((h.posX >> 8) - x) > 4; i++) {
            h.velX = h.velY = h.accelX = 0;
            h.posX = h.prevPosX = x << 8;
            h.posY = h.prevPosY = y << 8;
            Camera.cameraX = x - 120;
            frames(2);
        }
        return h;
    }

    @Test
    public void a_pickUpsFollowTheirRules() {
        playStage(0);
        frames(3);
        // coins add their value; every 1000 points turn into one more life
        PlayerCharacter h = GameCanvas.hero;
        h.stats[11] = 995;
        final int lives = h.stats[8];
        put(200, 395);
        waitFor(removed(3), 3000);
        frames(3);
        assertEquals(5, h.stats[11]);
        assertEquals(lives + 1, h.stats[8]);
        // shoes: running forward becomes the boosted run
        put(576, 384);
        waitFor(removed(6), 3000);
        GameCanvas.instance.keyPressed(RIGHT);
        try {
            waitFor(action(0, 2), 2000);
        } finally {
            GameCanvas.instance.keyReleased(RIGHT);
        }
        // ink: an enemy touching the inked hero is knocked out
        put(2020, 416);
        waitFor(removed(21), 3000);
        put(720, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return actor(7) == null || actor(7).stats[1] <= 0;
            }
        }, 3000);
        quitToMenu();
    }

    @Test
    public void z_everyLevelObjectDoesItsJobAlongTheStage() {
        playStage(0);
        frames(3);
        // camera look zone (3) over x 140..260 and a coin (44) at (200,380): the hero drops through the coin
        int score = GameCanvas.totalScore;
        PlayerCharacter h = put(200, 395);
        waitFor(removed(3), 3000);
        assertEquals(10, h.stats[11]);
        assertEquals(score + 10, GameCanvas.totalScore);
        frames(6);
        assertEquals((h.posX >> 8) - 45, Camera.focusX);
        // breakable block (42): the sword (5) breaks it
        put(376, 416);
        press(FIRE);
        waitFor(removed(5), 3000);
        // shoes (81 kind 0): picked up, air time given
        put(576, 384);
        waitFor(removed(6), 3000);
        assertTrue(PlayerCharacter.airTime > 100);
        // one-shot effect (104): shows up in view and is gone for good once its animation has played
        put(2700, 416);
        waitFor(removed(30), 3000);
        // timer (60) wakes the dormant spring (34); landing on the spring launches the hero
        put(1170, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return (actor(10).flags & 0x20) == 0;
            }
        }, 5000);
        put(1220, 380);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId == 6 && GameCanvas.hero.posY < 360 << 8;
            }
        }, 3000);
        // laser (32) facing left fires at the hero standing left of it
        h = put(1250, 416);
        final int hp = h.stats[1];
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[1] < hp;
            }
        }, 8000);
        // shield (81 kind 1): invulnerable time
        put(1640, 416);
        waitFor(removed(14), 3000);
        assertTrue(h.cooldown > 100);
        // booster (81 kind 2): a slide forward that runs out
        put(1860, 416);
        waitFor(action(0, 11), 3000);
        assertTrue(h.velX > 0);
        waitFor(action(0, 0), 3000);
        // crumbling platform (31) over the pit: stood on, it shakes, breaks and falls
        put(1944, 396);
        waitFor(action(19, 3), 5000);
        // rope (36): falling through it the hero hangs on; jump (5) lets go
        put(1944, 360);
        waitFor(action(0, 26), 3000);
        press(FIRE);
        waitFor(action(0, 6), 3000);
        // ink (81 kind 3)
        put(2020, 416);
        waitFor(removed(21), 3000);
        assertTrue(PlayerCharacter.stunTimer > 50);
        // proximity trigger (5): spawns the effect template and wakes the dormant fighter
        put(2100, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return (recFlags(23) & 0x20) == 0 && actor(23) != null && (actor(23).flags & 0x20) == 0;
            }
        }, 3000);
        // arena (3 with p7 = 1): holds the hero in view until its enemies are gone
        put(2380, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return Camera.clampX;
            }
        }, 3000);
        put(2480, 416);
        frames(3);
        assertTrue((h.posX >> 8) <= Camera.clampRect[2]);
        waitFor(new Condition() {
            public boolean holds() {
                for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.actorNext[i]) {
                    Actor a = GameCanvas.actors[i];
                    if ((a.flags & 0x60) == 0x40 && a.stats[1] > 0) {
                        a.stats[1] = 0;
                        a.addFlags(0x40100000);
                    }
                }
                return !Camera.clampX;
            }
        }, 10000);
        waitFor(removed(27), 2000);
        // launch pad (37): standing on it launches the hero
        put(2560, 380);
        waitFor(action(0, 21), 3000);
        // moving platform (33): waits, then carries the hero right
        put(2660, 330);
        final int x0 = h.posX;
        waitFor(new Condition() {
            public boolean holds() {
                return actor(29).posX >= 2670 << 8 && GameCanvas.hero.posX > x0;
            }
        }, 6000);
        // auto-scroll (4): the camera moves right by itself
        put(2880, 416);
        waitFor(action(31, 3), 3000);
        final int f0 = Camera.focusX;
        waitFor(new Condition() {
            public boolean holds() {
                return Camera.focusX >= f0 + 10;
            }
        }, 3000);
        // goal (103)
        put(3100, 416);
        waitScreen(24);
    }
}
