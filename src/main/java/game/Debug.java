/*
 * Prints to standard output: check logs only when its condition fails, and onActorActivated counts
 * every call but prints the total only while enabled is set.
 */
package game;

// 调试输出
public final class Debug {
    public static boolean enabled;
    public static boolean logKeys;
    public static int activeActors;

    public static final void check(boolean ok, String msg) {
        if (!ok) {
            log(msg);
        }
    }

    public static final void log(String msg) {
        System.out.println(msg);
    }

    public static final void onActorActivated() {
        activeActors++;
        if (enabled) {
            log(" ++ _active_actors_count " + activeActors);
        }
    }
}
