/*
 * Constant UI strings: six language names, six main-menu labels, and sixteen titles made of four
 * runs of four identical names.
 */
package game.config;

public final class MenuText {
    public static final String[] languageNames = {"English", "Français", "Deutsch", "Italiano", "Español", "Portuguese"};
    public static final String[] adventureMenu = {"开始冒险", "排行榜", "更多游戏", "帮助", "关于", "退出"};
    public static final String[] gameTitles = 
    {"涂鸦世界", "涂鸦世界", "涂鸦世界", "涂鸦世界", "城市猎人", 
    "城市猎人", "城市猎人", "城市猎人", "野外冒险", "野外冒险", 
    "野外冒险", "野外冒险", "胜利大逃亡", "胜利大逃亡", "胜利大逃亡", "胜利大逃亡"};
}
