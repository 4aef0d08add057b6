package game;

import static org.junit.Assert.*;

import game.object.Actor;
import game.object.PlayerCharacter;
import game.res.ResourceTable;
import org.junit.After;
import org.junit.Test;

/** Job 6: the enemies of the shipped stage (Enemy 52, 53, 57, 58, 59) and the hit/contact rules they rest on. */
public class EnemyTest extends GameTest {
    static final int FIGHTER = 7, GUARD = 9, WALKER = 13, THROWER = 16, ROLLER = 18;

    static Actor actor(int record) {
        short slot = GameCanvas.actorSlots[record];
        return slot < 0 ? null : GameCanvas.actors[slot];
    }

    static Actor waitActive(final int record) {
        waitFor(new Condition() {
            public boolean holds() {
                return actor(record) != null;
            }
        }, 10000);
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
    static void put(int x, int y) {
        final PlayerCharacter h = GameCanvas.hero;
        waitFor(new Condition() {
            public boolean holds() {
                return h.actionId == 0;
            }
        }, 5000);
        for (int i = 0; i < 2; i++) {
            h.velX = 0;
            h.velY = 0;
            h.posX = x << 8;
            h.posY = y << 8;
            h.setFacing(1);
            frames(1);
        }
    }

    /** Drops the hero onto the enemy; waits for the bounce (12) or a hurt. */
    static void stomp(Actor enemy) {
        final int hp = GameCanvas.hero.stats[1];
        put(enemy.posX >> 8, (enemy.posY >> 8) - 60);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId == 12 || GameCanvas.hero.stats[1] < hp;
            }
        }, 5000);
    }

    static void sword() {
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId == 3;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId != 3;
            }
        }, 5000);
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
        return ResourceTable.actorClassIds[ResourceTable.actorData[ResourceTable.actorOffsets[record]]];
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
        int[] records = {FIGHTER, GUARD, WALKER, THROWER, ROLLER};
        int[] codes = {52, 53, 57, 58, 59};
        for (int i = 0; i < records.length; i++) {
            assertEquals(codes[i], behaviour(records[i]));
        }
        // fighter: the hero right in front of it, facing it; it comes on, attacks and hurts him
        put(745, 416);
        GameCanvas.hero.setFacing(-1);
        final Actor fighter = waitActive(FIGHTER);
        waitFor(new Condition() {
            public boolean holds() {
                return fighter.actionId == 3;
            }
        }, 20000);
        waitFor(hpBelow(100), 5000);
        // the sword kills it (3 HP) and its reward goes to the score
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.hero.actionId == 0 && fighter.actionId != 3;
            }
        }, 5000);
        int score = GameCanvas.totalScore;
        put((fighter.posX >> 8) - 20, 416);
        sword();
        waitFor(gone(FIGHTER), 5000);
        assertEquals(score + 100, GameCanvas.totalScore);
        // guard flies over its rect and dies to a stomp
        put(1000, 416);
        Actor guard = waitActive(GUARD);
        int x = guard.posX;
        frames(3);
        assertTrue(guard.posX != x);
        int hp = GameCanvas.hero.stats[1];
        stomp(guard);
        waitFor(gone(GUARD), 5000);
        assertEquals(hp, GameCanvas.hero.stats[1]);
        // patrol walker walks, the sword makes it burst
        put(1460, 416);
        final Actor walker = waitActive(WALKER);
        x = walker.posX;
        frames(3);
        assertTrue(walker.posX != x);
        put((walker.posX >> 8) - 20, 416);
        sword();
        assertEquals(5, walker.actionId);
        // thrower throws a projectile (59) that flies at the hero and hurts him
        waitFor(cooled(), 10000);
        hp = GameCanvas.hero.stats[1];
        put(1720, 416);
        final Actor thrower = waitActive(THROWER);
        waitFor(new Condition() {
            public boolean holds() {
                return thrower.actionId == 3;
            }
        }, 10000);
        waitFor(hpBelow(hp), 10000);
    }

    /** Side contact with a flag-16 enemy hurts once, then not while the hero's cooldown (20) counts down; without 16 it doesn't hurt;
     *  without flag 4 a fall onto it hurts like a side contact. */
    @Test
    public void contactDamageNeedsFlag16AndWaitsForTheCooldown() {
        playStage(0);
        put(1000, 416);
        final Actor guard = waitActive(GUARD);
        int hp = GameCanvas.hero.stats[1];
        PlayerCharacter h = GameCanvas.hero;
        h.posX = guard.posX;
        waitFor(hpBelow(hp), 3000);
        assertEquals(hp - 1, h.stats[1]);
        int cd = h.cooldown;
        assertTrue(cd > 0 && cd <= 20);
        while (h.cooldown > 2) {
            h.posX = guard.posX;
            frames(1);
            assertEquals(hp - 1, h.stats[1]);
            assertTrue(h.cooldown <= cd);
            cd = h.cooldown;
        }
        waitFor(cooled(), 3000);
        put(guard.posX >> 8, 416);
        waitFor(hpBelow(hp - 1), 3000);
        ResourceTable.classFlags[19] &= ~16;
        try {
            waitFor(cooled(), 3000);
            hp = h.stats[1];
            for (int i = 0; i < 10; i++) {
                h.posX = guard.posX;
                frames(1);
            }
            assertEquals(hp, h.stats[1]);
        } finally {
            ResourceTable.classFlags[19] |= 16;
        }
        // falling onto it kills it only with flag 4 (the job test); without, the fall is a plain contact
        ResourceTable.classFlags[19] &= ~4;
        try {
            waitFor(cooled(), 3000);
            hp = h.stats[1];
            stomp(guard);
            assertTrue(h.stats[1] < hp);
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
        }, 10000);
        setField(fighter, "enabled", false); // its AI stands still; hits and physics still run
        fighter.stats[1] = 50;
        int[] pushed = new int[3];
        int[] flags = {0, 2, -1};
        for (int i = 0; i < flags.length; i++) {
            ResourceTable.classFlags[18] = (short) (flags[i] < 0 ? 29 & ~1 : 29 | flags[i]);
            try {
                put((fighter.posX >> 8) - 20, 416);
                int x = fighter.posX, hp = fighter.stats[1];
                sword();
                pushed[i] = fighter.posX - x;
                assertEquals(flags[i] < 0, fighter.stats[1] == hp);
            } finally {
                ResourceTable.classFlags[18] = 29;
            }
        }
        assertTrue(pushed[0] > 0);
        assertEquals(0, pushed[1]);
    }
}
