/*
 * Clears both Debug flags, so actor activations are still counted but never printed.
 */
package game;

// 在 GameCanvas 的静态初始化之前运行：只决定调试开关（发布版关闭）
public final class GameSetup {

    public static final void init() {
        Debug.enabled = false;
        Debug.logKeys = false;
    }
}
