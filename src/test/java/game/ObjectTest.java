package game;

import static org.junit.Assert.*;

import game.object.Actor;
import game.object.PlayerCharacter;
import game.render.Camera;
import game.res.ResourceTable;
import org.junit.Test;

/** The level objects of ScriptedObject in the shipped stage; it ends on the result screen. */
public class ObjectTest extends GameTest {
    /**
     * actorSlots maps a record index to its live actor; a negative slot means the record has no
     * actor right now.
     */
    static Actor actor(int idx) {
        short s = GameCanvas.actorSlots[idx];
        return s < 0 ? null : GameCanvas.actors[s];
    }

    static int recFlags(int idx) {
        // Offset 2 of a record holds its flags; removed() tests the bit of value 2 there.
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
                // Index 0 stands for the hero, read from GameCanvas.hero rather than from the slot
                // table.
                Actor a = idx == 0 ? GameCanvas.hero : actor(idx);
                return a != null && a.actionId == act;
            }
        };
    }

    /** Puts the hero (foot point, px) there and the camera over it, between two frames; the game then runs on. */
    static PlayerCharacter put(final int x, final int y) {
        final PlayerCharacter h = GameCanvas.hero;
        onGameThread(new Runnable() {
            public void run() {
                // Speed and acceleration zeroed so the hero carries no momentum into the new
                // place.
                h.velX = h.velY = h.accelX = 0;
                // Positions are fixed point with 8 fraction bits: x 200 is stored as 200 << 8 =
                // 51200.
                h.posX = h.prevPosX = x << 8;
                h.posY = h.prevPosY = y << 8;
                // The view's left edge sits 120 px left of the hero: x 200 gives cameraX 80.
                Camera.cameraX = x - 120;
            }
        });
        return h;
    }

    @Test
    public void everyLevelObjectDoesItsJobAlongTheStage() {
        playStage(0);
        ResourceTable.actorData[ResourceTable.actorOffsets[31] + 15 + 3] = 21; // the auto-scroll's spawn: the effect template
        // camera look zone (3) over x 140..260 and a coin (44) at (200,380): the hero drops through the coin;
        // coins add their value, and every 1000 points turn into one more life
        final PlayerCharacter h = GameCanvas.hero;
        int score = GameCanvas.totalScore;
        final int lives = h.stats[8];
        onGameThread(new Runnable() {
            public void run() {
                // 995 plus the coin's 10 passes 1000: one life is added and 5 points stay, as the
                // asserts below expect.
                h.stats[11] = 995;
            }
        });
        put(200, 395);
        waitFor(new Condition() {
            public boolean holds() {
                return h.stats[8] == lives + 1;
            }
        }, 60);
        assertEquals(5, h.stats[11]);
        assertEquals(score + 10, GameCanvas.totalScore);
        waitFor(new Condition() {
            public boolean holds() {
                // Inside the look zone the focus settles 45 px left of the hero's x.
                return Camera.focusX == (h.posX >> 8) - 45;
            }
        }, 60);
        // breakable block (42): the sword (5) breaks it
        put(376, 416);
        // FIRE is held until the hero is in action 3; the block's record must then be marked
        // removed.
        pressUntil(FIRE, action(0, 3));
        waitFor(removed(5), 60);
        // shoes (81 kind 0): air time given; running forward becomes the boosted run
        put(576, 384);
        waitFor(new Condition() {
            public boolean holds() {
                return PlayerCharacter.boostTimer > 100;
            }
        }, 60);
        waitFor(action(0, 0), 60);
        // Action 2 while running right is the boosted run, which needs the boost timer set just
        // above.
        pressUntil(RIGHT, action(0, 2));
        // one-shot effect (104): shows up in view and is gone for good once its animation has played
        put(2700, 416);
        waitFor(removed(30), 60);
        // timer (60) wakes the dormant spring (34); landing on the spring launches the hero
        put(1170, 416);
        waitFor(new Condition() {
            public boolean holds() {
                // Flag 0x20 cleared on the spring's actor means it is no longer dormant.
                return (actor(10).flags & 0x20) == 0;
            }
        }, 100);
        put(1220, 380);
        waitFor(new Condition() {
            public boolean holds() {
                // Action 6 above y 360 shows the spring launched him; y is compared in fixed
                // point, 360 << 8.
                return GameCanvas.hero.actionId == 6 && GameCanvas.hero.posY < 360 << 8;
            }
        }, 60);
        // laser (32) facing left fires at the hero standing left of it
        put(1250, 416);
        final int hp = h.stats[1];
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[1] < hp;
            }
        }, 160);
        // shield (81 kind 1): invulnerable time
        put(1640, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return h.cooldown > 100;
            }
        }, 60);
        // booster (81 kind 2): a slide forward that runs out
        put(1860, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return h.actionId == 11 && h.velX > 0;
            }
        }, 60);
        waitFor(action(0, 0), 60);
        // crumbling platform (31) over the pit: stood on, it shakes and breaks; the hero drops, and the rope (36) catches him
        put(1944, 400); // on it, under the rope
        final Condition standsOnIt = new Condition() {
            public boolean holds() {
                // Standing on it: the platform in action 1, the hero in action 0, foot exactly at
                // y 400.
                return action(18, 1).holds() && h.actionId == 0 && h.posY == 400 << 8;
            }
        };
        waitFor(standsOnIt, 60);
        waitFor(new Condition() {
            public boolean holds() {
                return action(18, 3).holds() && h.actionId == 26;
            }
        }, 100);
        // it falls away and comes back; then jump (5) lets go of the rope, and the platform holds the hero again
        waitFor(new Condition() {
            public boolean holds() {
                // The platform is back in action 0 at its own height, y 416.
                return action(18, 0).holds() && actor(18).posY == 416 << 8;
            }
        }, 160);
        // Jumping lets go of the rope; the platform is back, so the hero can be set on it again.
        pressUntil(FIRE, action(0, 6));
        put(1944, 400);
        waitFor(standsOnIt, 60);
        // ink (81 kind 3): an enemy touching the inked hero is knocked out
        put(2020, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return PlayerCharacter.stunTimer > 50;
            }
        }, 60);
        put(720, 416);
        // The inked hero is moved onto the enemy of record 7, which must be knocked out and
        // removed.
        waitFor(removed(7), 60);
        // proximity trigger (5): wakes the hidden timer (60), which wakes the dormant spring (34) at x 2200
        put(2100, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return actor(23) != null && (actor(23).flags & 0x20) == 0;
            }
        }, 100);
        assertEquals("the woken timer's record keeps its own flags, awake", 4, recFlags(22) & 0x24);
        // arena (3 with p7 = 1): holds the hero in view until its enemies are gone
        put(2380, 416);
        waitFor(new Condition() {
            public boolean holds() {
                return Camera.useLimitRect;
            }
        }, 60);
        onGameThread(new Runnable() { // beyond the held view
            public void run() {
                h.posX = 2600 << 8;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                // The arena must pull the hero back left of limitRect[2] within 20 frames.
                return (h.posX >> 8) < Camera.limitRect[2];
            }
        }, 20);
        final Runnable knockOut = new Runnable() {
            public void run() {
                // Walks the active list from activeHead through actorNext; a negative index ends
                // it.
                for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.actorNext[i]) {
                    Actor a = GameCanvas.actors[i];
                    if ((a.flags & 0x60) == 0x40 && a.stats[1] > 0) {
                        a.stats[1] = 0;
                        a.addFlags(0x40100000);
                    }
                }
            }
        };
        waitFor(new Condition() {
            public boolean holds() {
                // Run inside the condition on every poll, so enemies the arena brings in later are
                // knocked out too.
                onGameThread(knockOut);
                return !Camera.useLimitRect;
            }
        }, 200);
        waitFor(removed(27), 40);
        // launch pad (37): standing on it launches the hero
        put(2560, 380);
        waitFor(action(0, 21), 60);
        // moving platform (33): waits, then carries the hero right
        put(2660, 330);
        final int x0 = h.posX;
        waitFor(new Condition() {
            public boolean holds() {
                // Both must move: the platform past x 2670 and the hero along with it.
                return actor(29).posX >= 2670 << 8 && GameCanvas.hero.posX > x0;
            }
        }, 120);
        // auto-scroll (4): the camera moves right by itself; given a spawn (the effect template, set at the start), it spawns it once
        put(2880, 416);
        waitFor(action(31, 3), 60);
        final int f0 = Camera.focusX;
        waitFor(new Condition() {
            public boolean holds() {
                return Camera.focusX >= f0 + 10;
            }
        }, 60);
        final int[] effects = new int[1];
        onGameThread(new Runnable() {
            public void run() {
                for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.actorNext[i]) {
                    Actor a = GameCanvas.actors[i];
                    // Spawned actors carry a negative actorId; only those of class 17 are counted.
                    effects[0] += a.actorId < 0 && a.classId == 17 ? 1 : 0;
                }
            }
        });
        // At most one alive: the auto-scroll spawns its spawn once, not every frame.
        assertTrue("spawned effects alive: " + effects[0], effects[0] <= 1);
        assertNotNull(game.object.ScriptedObject.chainedEntity);
        // goal (103)
        put(3100, 416);
        waitScreen(24);
    }
}
