package game;

import static org.junit.Assert.*;

import game.object.Actor;
import game.object.PlayerCharacter;
import game.res.ResourceTable;
import org.junit.After;
import org.junit.Test;

/** The enemies of the shipped stage (Enemy 52, 53, 57, 58, 59) and the hit/contact rules they rest on. */
public class EnemyTest extends GameTest {
    /**
     * Record indexes in stage 0's actor table.
     */
    static final int FIGHTER = 7, GUARD = 9, WALKER = 13, THROWER = 16, SHOT = 15;

    static Actor actor(int record) {
        short slot = GameCanvas.actorSlots[record];
        // A negative slot means the record has no live actor.
        return slot < 0 ? null : GameCanvas.actors[slot];
    }

    static Actor waitActive(final int record) {
        waitFor(new Condition() {
            public boolean holds() {
                return actor(record) != null;
            }
        }, 200);
        return actor(record);
    }

    static Condition gone(final int record) {
        return new Condition() {
            public boolean holds() {
                return actor(record) == null;
            }
        };
    }

    static Condition hpBelow(final int hp) {
        return new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[1] < hp;
            }
        };
    }

    /** Once the hero stands (state 0), puts him (feet) at x,y, still, facing right. */
    static void put(final int x, final int y) {
        final PlayerCharacter h = GameCanvas.hero;
        waitFor(new Condition() {
            public boolean holds() {
                // Action 0 is standing; moving the hero in any other state could be undone by that
                // state.
                return h.actionId == 0;
            }
        }, 100);
        onGameThread(new Runnable() {
            public void run() {
                h.velX = 0;
                h.velY = 0;
                // Pixels become positions with 8 fraction bits.
                h.posX = x << 8;
                h.posY = y << 8;
                h.setFacing(1);
            }
        });
    }

    /** Puts the hero on the enemy's spot, between two frames. */
    static void onto(final Actor enemy) {
        onGameThread(new Runnable() {
            public void run() {
                GameCanvas.hero.posX = enemy.posX;
            }
        });
    }

    static Condition moved(final Actor a) {
        final int x = a.posX;
        return new Condition() {
            public boolean holds() {
                return a.posX != x;
            }
        };
    }

    /** Drops the hero onto the enemy; waits for the bounce (12) or a hurt. */
    static void stomp(Actor enemy) {
        final int hp = GameCanvas.hero.stats[1];
        // Starts 60 pixels above the enemy, so the hero falls onto it.
        put(enemy.posX >> 8, (enemy.posY >> 8) - 60);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId == 12 || GameCanvas.hero.stats[1] < hp;
            }
        }, 100);
    }

    static void sword() {
        // Waits for the swing to start and then to end, so the next step begins with the hero no
        // longer attacking.
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId == 3;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId != 3;
            }
        }, 100);
    }

    static void setField(Object o, String name, boolean v) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(o, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Condition cooled() {
        return new Condition() {
            public boolean holds() {
                return GameCanvas.hero.cooldown == 0;
            }
        };
    }

    static int behaviour(int record) {
        // A record's first short is its class, and the class maps to a behaviour code.
        return ResourceTable.classBehaviours[ResourceTable.actorData[ResourceTable.actorOffsets[record]]];
    }

    @After
    public void backToMenu() {
        if (GameCanvas.screenId == 4) {
            quitToMenu();
        }
    }

    @Test
    public void enemiesOfTheStageMoveAttackHurtAndDie() {
        playStage(0);
        int[] records = {FIGHTER, GUARD, WALKER, THROWER, SHOT};
        int[] codes = {52, 53, 57, 58, 59};
        for (int i = 0; i < records.length; i++) {
            assertEquals(codes[i], behaviour(records[i]));
        }
        // fighter: the hero right in front of it, facing it; it comes on, attacks and hurts him
        put(745, 416);
        // Turned to face the fighter, which stands to his left.
        GameCanvas.hero.setFacing(-1);
        final Actor fighter = waitActive(FIGHTER);
        waitFor(new Condition() {
            public boolean holds() {
                return fighter.actionId == 3;
            }
        }, 400);
        waitFor(hpBelow(100), 100);
        // the sword kills it (3 HP) and its reward goes to the score
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId == 0 && fighter.actionId != 3;
            }
        }, 100);
        int score = GameCanvas.totalScore;
        // 20 pixels to the left, facing right, in sword reach.
        put((fighter.posX >> 8) - 20, 416);
        sword();
        waitFor(gone(FIGHTER), 100);
        // The fighter's reward is 100 points.
        assertEquals(score + 100, GameCanvas.totalScore);
        // guard flies over its rect and dies to a stomp
        put(1000, 416);
        Actor guard = waitActive(GUARD);
        waitFor(moved(guard), 60);
        int hp = GameCanvas.hero.stats[1];
        stomp(guard);
        waitFor(gone(GUARD), 100);
        // A stomp kills without costing the hero HP.
        assertEquals(hp, GameCanvas.hero.stats[1]);
        // patrol walker walks, the sword makes it burst
        put(1460, 416);
        final Actor walker = waitActive(WALKER);
        waitFor(moved(walker), 60);
        put((walker.posX >> 8) - 20, 416);
        // Action 5 is the walker bursting.
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return walker.actionId == 5;
            }
        });
        // thrower throws a projectile (59) that flies at the hero and hurts him
        waitFor(cooled(), 200);
        hp = GameCanvas.hero.stats[1];
        put(1720, 416);
        final Actor thrower = waitActive(THROWER);
        waitFor(new Condition() {
            public boolean holds() {
                return thrower.actionId == 3;
            }
        }, 200);
        waitFor(hpBelow(hp), 200);
    }

    /** Side contact with a flag-16 enemy hurts once, then not while the hero's cooldown (20) counts down; without 16 it doesn't hurt;
     *  without flag 4 a fall onto it hurts like a side contact. */
    @Test
    public void contactDamageNeedsFlag16AndWaitsForTheCooldown() {
        playStage(0);
        put(1000, 416);
        final Actor guard = waitActive(GUARD);
        int hp = GameCanvas.hero.stats[1];
        final PlayerCharacter h = GameCanvas.hero;
        onto(guard);
        final int hp0 = hp;
        waitFor(new Condition() {
            public boolean holds() {
                return h.stats[1] < hp0 && h.cooldown > 0;
            }
        }, 60);
        // Exactly one point is lost per contact.
        assertEquals(hp - 1, h.stats[1]);
        int cd = h.cooldown;
        assertTrue(cd <= 20);
        // Repeated contact while cooling down costs nothing, and the cooldown only falls. Stopping
        // at 2 keeps clear of the cooldown reaching 0 between checks.
        while (h.cooldown > 2) {
            onto(guard);
            assertEquals(hp - 1, h.stats[1]);
            assertTrue(h.cooldown <= cd);
            cd = h.cooldown;
        }
        waitFor(cooled(), 60);
        // Once cooled down, the same contact hurts again.
        put(guard.posX >> 8, 416);
        waitFor(hpBelow(hp - 1), 60);
        // Clears flag 16 on class 19. The finally block restores it so later steps and tests see
        // the stage's flags.
        ResourceTable.classFlags[19] &= ~16;
        try {
            waitFor(cooled(), 60);
            hp = h.stats[1];
            for (int i = 0; i < 10; i++) {
                onto(guard);
            }
            assertEquals(hp, h.stats[1]);
        } finally {
            ResourceTable.classFlags[19] |= 16;
        }
        // falling onto it kills it only with flag 4; without, the fall is a plain contact
        ResourceTable.classFlags[19] &= ~4;
        try {
            waitFor(cooled(), 60);
            hp = h.stats[1];
            stomp(guard);
            assertTrue(h.stats[1] < hp);
            // The guard is still alive, in action 2.
            assertEquals(2, guard.actionId);
            assertSame(guard, actor(GUARD));
        } finally {
            ResourceTable.classFlags[19] |= 4;
        }
    }

    /** A sword hit on a flag-1 enemy costs it HP and pushes it along the hero's facing unless its class has flag 2. */
    @Test
    public void swordNeedsFlag1AndKnocksBackUnlessFlag2() {
        playStage(0);
        put(640, 416);
        final Actor fighter = waitActive(FIGHTER);
        waitFor(new Condition() {
            public boolean holds() {
                return fighter.actionId == 0 && fighter.velX == 0;
            }
        }, 200);
        // The field is private, so it is set through reflection.
        setField(fighter, "enabled", false); // its AI stands still; hits and physics still run
        // 50 HP, so three swings cannot kill it.
        fighter.stats[1] = 50;
        int[] pushed = new int[3];
        // 29 already has flag 1 but not flag 2. So 0 gives 29 (hit and pushed), 2 gives 31 (hit,
        // not pushed) and -1 gives 28 (flag 1 cleared, no hit).
        int[] flags = {0, 2, -1};
        for (int i = 0; i < flags.length; i++) {
            ResourceTable.classFlags[18] = (short) (flags[i] < 0 ? 29 & ~1 : 29 | flags[i]);
            try {
                put((fighter.posX >> 8) - 20, 416);
                int x = fighter.posX, hp = fighter.stats[1];
                sword();
                pushed[i] = fighter.posX - x;
                // HP stays the same exactly when flag 1 is missing.
                assertEquals(flags[i] < 0, fighter.stats[1] == hp);
            } finally {
                ResourceTable.classFlags[18] = 29;
            }
        }
        // Pushed to the right, the hero's facing.
        assertTrue(pushed[0] > 0);
        assertEquals(0, pushed[1]);
    }
}
