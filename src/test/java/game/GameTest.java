package game;

import org.junit.BeforeClass;

/** Starts the real MIDlet headless in MicroEmulator (once a test JVM) and drives its canvas with keys. */
public abstract class GameTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int FRAME = 70;

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (CMIDlet.instance == null) {
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "game.CMIDlet"});
            waitFor(new Condition() {
                public boolean holds() {
                    return CMIDlet.gameScreen != null && GameCanvas.screenId == 2 && GameCanvas.instance.isShown();
                }
            }, 30000);
            frames(10); // the splash hands over asynchronously and its showNotify resets the keys
        }
    }

    static void waitFor(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + GameCanvas.screenId);
            }
            sleep(5);
        }
    }

    static void waitScreen(int id) {
        waitFor(onScreen(id), 15000);
    }

    /** Waits for the game's own frames (ScreenEffects.frameTick): a loaded machine draws fewer a second. */
    static void frames(int n) {
        int end = game.render.ScreenEffects.frameTick + n;
        long until = System.currentTimeMillis() + 2000L * n;
        while (game.render.ScreenEffects.frameTick - end < 0 && System.currentTimeMillis() < until) {
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Holds a key until the game shows it took it (the menus repeat a held key every frame). */
    static void pressUntil(int key, Condition c) {
        press(key, c, false);
    }

    /** As pressUntil, but presses again when the game let the key pass (a screen still opening, a key reset). */
    static void tap(int key, Condition c) {
        press(key, c, true);
    }

    private static void press(int key, Condition c, boolean again) {
        long end = System.currentTimeMillis() + 15000;
        do {
            waitFor(new Condition() { // the game must have seen the last release, or it takes no new press
                public boolean holds() {
                    return game.key.KeyState.pressed == 0;
                }
            }, 5000);
            GameCanvas.instance.keyPressed(key);
            int retry = game.render.ScreenEffects.frameTick + 10;
            try {
                while (!c.holds() && (!again || game.render.ScreenEffects.frameTick - retry < 0)) {
                    if (System.currentTimeMillis() > end) {
                        throw new AssertionError("key " + key + " not taken on screen " + GameCanvas.screenId);
                    }
                    sleep(5);
                }
            } finally {
                GameCanvas.instance.keyReleased(key);
            }
            frames(2);
        } while (again && !c.holds());
    }

    static void pressTo(int key, int screen) {
        final int from = GameCanvas.screenId;
        tap(key, new Condition() {
            public boolean holds() {
                return GameCanvas.screenId != from;
            }
        });
        waitScreen(screen);
    }

    static Condition onScreen(final int id) {
        return new Condition() {
            public boolean holds() {
                return GameCanvas.screenId == id;
            }
        };
    }

    /** Holds a key for the given number of frames. */
    static void hold(int key, int n) {
        GameCanvas.instance.keyPressed(key);
        frames(n);
        GameCanvas.instance.keyReleased(key);
        frames(2);
    }

    static void press(int key) {
        hold(key, 2);
    }

    static int intField(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From the main menu: 开始冒险, the stage select, and 5 on the given (unlocked) stage; waits for play. */
    static void playStage(final int stage) {
        game.screen.MainMenuScreen.selectedItem = 0;
        pressTo(FIRE, 31);
        while (intField(GameCanvas.currentScreen, "selected") != stage) {
            final int from = intField(GameCanvas.currentScreen, "selected");
            pressUntil(DOWN, new Condition() {
                public boolean holds() {
                    return intField(GameCanvas.currentScreen, "selected") != from;
                }
            });
        }
        pressTo(FIRE, 4);
        frames(2); // startStage resets the keys after it switched to play
    }

    /** From play: the pause menu's 返回主菜单, confirmed. */
    static void quitToMenu() {
        pressTo(SOFT_LEFT, 7);
        while (GameCanvas.selectedOption != 2) {
            final int from = GameCanvas.selectedOption;
            pressUntil(DOWN, new Condition() {
                public boolean holds() {
                    return GameCanvas.selectedOption != from;
                }
            });
        }
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return intStatic(GameCanvas.class, "menuOpen") != 0;
            }
        });
        pressTo(FIRE, 2);
    }

    static int intStatic(Class c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(null);
            return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
