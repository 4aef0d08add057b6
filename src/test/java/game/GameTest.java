package game;

import game.render.ScreenEffects;

import org.junit.BeforeClass;

/** Starts the real MIDlet headless in MicroEmulator (once a test JVM) and drives its canvas with keys. */
public abstract class GameTest {
    /**
     * Negative key codes, passed straight to GameCanvas.keyPressed; the digit keys in other tests
     * use their character codes instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** Wall-clock time in which the game counts not one frame: it is stuck (the splash, which counts none, plays in far less). */
    static final long STALL = 60000;

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The emulator and MIDlet start once per JVM, so later test classes reuse the running game
        // on whatever screen the last test left it.
        if (CMIDlet.instance == null) {
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "game.CMIDlet"});
            waitFor(new Condition() {
                public boolean holds() {
                    // Ready only when the canvas is on screen 2 and actually shown, not merely
                    // created.
                    return CMIDlet.gameScreen != null && GameCanvas.screenId == 2 && GameCanvas.instance.isShown();
                }
            }, 200);
            frames(10); // the splash hands over asynchronously and its showNotify resets the keys
        }
    }

    /** Waits until c holds, for at most n of the game's own frames (ScreenEffects.frameTick); fails when the game stops counting frames. */
    static void waitFor(Condition c, int n) {
        // Two separate limits: the deadline counts game frames, so a slow machine gets more wall
        // time, while the stall clock catches a game that draws nothing.
        int end = ScreenEffects.frameTick + n, seenTick = ScreenEffects.frameTick;
        long seenAt = System.currentTimeMillis();
        while (!c.holds()) {
            int tick = ScreenEffects.frameTick;
            // Subtracting before comparing keeps the check right even if frameTick wraps past
            // Integer.MAX_VALUE.
            if (tick - end >= 0) {
                throw new AssertionError("timed out on screen " + GameCanvas.screenId);
            }
            long now = System.currentTimeMillis();
            // Any new frame restarts the stall clock, so only STALL milliseconds with no frame at
            // all fail.
            if (tick != seenTick) {
                seenTick = tick;
                seenAt = now;
            } else if (now - seenAt > STALL) {
                throw new AssertionError("the game stalled on screen " + GameCanvas.screenId);
            }
            sleep(5);
        }
    }

    static void waitScreen(int id) {
        waitFor(onScreen(id), 300); // loading a stage alone takes 100 frames
    }

    /** Waits for n of the game's own frames: a loaded machine draws fewer a second. */
    static void frames(int n) {
        // The deadline gets n + 1 frames so that exactly n frames can still pass before it.
        final int end = ScreenEffects.frameTick + n;
        waitFor(new Condition() {
            public boolean holds() {
                return ScreenEffects.frameTick - end >= 0;
            }
        }, n + 1);
    }

    /** Runs r between two of the game's frames (the game updates in paint, on the display's event thread), then lets a frame run. */
    static void onGameThread(final Runnable r) {
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // callSerially runs r on the display's event thread, where paint also runs, so r never
        // meets a half-done frame.
        javax.microedition.lcdui.Display.getDisplay(CMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                r.run();
                done.set(true);
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done.get();
            }
        }, 50);
        // One more frame lets the game's own update react to r before the caller checks anything.
        frames(1);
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
        // Fixed once before the loop, so all retries together share one 300-frame budget.
        int end = ScreenEffects.frameTick + 300;
        do {
            waitFor(new Condition() { // the game must have seen the last release, or it takes no new press
                public boolean holds() {
                    return game.key.KeyState.pressed == 0;
                }
            }, 100);
            GameCanvas.instance.keyPressed(key);
            final int retry = ScreenEffects.frameTick + 10;
            try {
                waitFor(new Condition() {
                    public boolean holds() {
                        // With again set, the wait also ends after 10 frames without c, so the key
                        // can be pressed anew.
                        return c.holds() || again && ScreenEffects.frameTick - retry >= 0;
                    }
                }, end - ScreenEffects.frameTick);
            } catch (AssertionError e) {
                throw new AssertionError("key " + key + " not taken: " + e.getMessage());
            } finally {
                // Released even on failure, so a stuck key never carries into the next test.
                GameCanvas.instance.keyReleased(key);
            }
            if (again) {
                // Two frames let the game see the release before c is checked again.
                frames(2);
            }
        } while (again && !c.holds());
    }

    static void pressTo(int key, int screen) {
        final int from = GameCanvas.screenId;
        tap(key, new Condition() {
            public boolean holds() {
                // Any screen change counts as taken; waitScreen then demands the expected one, so
                // a wrong screen fails there.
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
        // Two frames after the release, so the next press starts from a released key.
        frames(2);
    }

    static int intField(Object o, String name) {
        try {
            // getDeclaredField finds only fields declared in the object's own class, not inherited
            // ones.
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
        // Steps DOWN one item a press until the private field selected reaches stage; a stage
        // never reached times out inside pressUntil.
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
        // Each DOWN waits for selectedOption to change, so no option is skipped on the way to 2.
        while (GameCanvas.selectedOption != 2) {
            final int from = GameCanvas.selectedOption;
            pressUntil(DOWN, new Condition() {
                public boolean holds() {
                    return GameCanvas.selectedOption != from;
                }
            });
        }
        // The first FIRE only opens the confirm; the second FIRE confirms and has to lead to
        // screen 2.
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return intStatic(GameCanvas.class, "quitConfirmOpen") != 0;
            }
        });
        pressTo(FIRE, 2);
    }

    static int intStatic(Class c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(null);
            // Booleans read as 1 or 0, so one helper serves flags and numbers; any other type
            // throws, wrapped as a RuntimeException.
            return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
