/*
 * Runs the game's main loop on a full-screen canvas. A thread started by the constructor asks for
 * a repaint at most every 70 ms, and paint runs the current screen's update and then its render,
 * so all game logic is driven from paint. switchScreen unloads the current screen, gets the next
 * one from ScreenFactory and loads it. GameCanvas also implements that screen interface itself,
 * switching on the static screenId for gameplay, pause, dialog, script, camera pan, choice,
 * cinematic and continue screens. Actors live in a pool of 100 shells linked into active and free
 * lists by slot index, and updateActors activates and retires them as the camera view moves.
 */
package game;

import com.valvotia.mdl.ani.AnimPlayer;
import com.valvotia.script.ScriptEngine;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.config.UiStyle;
import game.key.KeyState;
import game.object.Actor;
import game.object.PlayerCharacter;
import game.render.Camera;
import game.render.ScreenEffects;
import game.res.ResourceTable;
import game.rms.SaveData;
import game.screen.GameScreen;
import game.screen.ScreenFactory;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// 游戏主画布：主循环、按键处理以及各个画面的逻辑与绘制
public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, GameScreen {

    /**
     * Created once by resetActors and reused across stages; resetActors also puts it in slot 0.
     */
    public static PlayerCharacter hero; // 玩家角色
    /* 当前画面与上一个画面 */
    public static int screenId;
    /**
     * Set by switchScreen to the id being left. enterGame checks it for 7 (pause), and
     * updateCinematic returns to it.
     */
    public static int lastScreenId;
    /**
     * Refreshed from the Graphics passed to each paint call, so it is only valid during the
     * current frame.
     */
    public static DirectGraphics directGraphics;
    public static boolean initialized = false;
    /* 游戏所需资源 */
    public static ResourceTable resources;
    public static com.valvotia.ui.ModelPool modelPool;
    /* 地图的渲染管理器 */
    public static com.valvotia.mdl.map.MapRenderer mapManager;
    /**
     * Null until the constructor's first switchScreen, and also null if ScreenFactory returns
     * nothing; paint then only logs.
     */
    public static GameScreen currentScreen;
    /* 字体 */
    public static com.valvotia.font.BitmapFont fontRenderer;
    public static GameCanvas instance;
    /* 镜头平移 */
    public static int panSpeed; // 每帧平移的距离（定点数）
    /**
     * Per-frame camera movement in the same 8-bit fixed point, projected from panSpeed along the
     * angle to the target.
     */
    public static int camStepX; // 摄像机的移动步长
    public static int camStepY;
    /**
     * Given in fixed point (pixels << 8), because initCameraPan compares it directly with camX and
     * camY.
     */
    public static int targetX; // 摄像机的目标位置
    public static int targetY;
    public static int camX; // 摄像机的位置
    public static int camY;
    /**
     * Counted down once per frame by updateCameraPan; reaching zero ends the pan and switches to
     * the script screen.
     */
    public static int camSteps; // 摄像机还需移动的次数
    /**
     * Read by startStage: 0 starts fresh with 3 continues, 1 copies the hero from SaveData.cache,
     * and 2 restores facing and saved actor states.
     */
    public static byte transitionState; // 进入关卡的方式
    /**
     * Actor index that initStage activates for the player; it takes the first free slot, which is
     * slot 0 after the lists are rebuilt.
     */
    private static int heroIndex; // 主角的角色编号
    private static Image backImage;
    private static boolean quitConfirmOpen; // 是否正在确认返回主菜单
    /**
     * While set, paint draws only the resume prompt and keyPressed ignores every key except the
     * 16384 bit, which clears it.
     */
    public static boolean pausedByHide; // 切到后台后等待按5键继续
    /**
     * Cursor heights for the three pause options, indexed by selectedOption in drawPauseMenu.
     */
    public static final int[] menuYs;
    private static Image selectIcon;
    /* 界面图片 */
    public static Image timeIcon;
    public static Image scoreIcon;
    public static Image hpTileImage;
    public static Image hpImage;
    public static Image bestScoreImage;
    public static Image chaImage;
    public static Image gouImage;
    public static Image pauseImage;
    public static Image startImage;
    public static Image bottomBarImage;
    /**
     * Saved and restored with the checkpoint.
     */
    public static int gold;
    /*******************************人物说话窗口*********************************/
    public static short dialogMode; // 对话框的显示方式
    public static short speakerId;
    public static short portraitSide; // 头像位置，1为右边
    public static short portraitAction;
    public static short dialogIndexInScript;
    public static Actor dialogActor; // 说话的角色
    private static String dialogText; // 窗口的内容
    /**
     * Tags stored as flat triples of (character position, tag type, parameter), read by
     * drawSignedText.
     */
    private static short[] dialogSigns; // 文本中的标签
    private static int dialogColor; // 窗口中字体的颜色
    /**
     * Colour in effect when the last character was drawn; updateDialog copies it back to
     * dialogColor when it turns a page.
     */
    private static int savedColor; // 上一次绘制字符时的颜色
    /**
     * dialogStart and dialogEnd bound the visible page of the current text. The drawing code
     * lowers dialogEnd to where the page ran out of rows, so the next page starts from there.
     */
    private static int dialogStart;
    private static int dialogEnd;
    /**
     * Laid out as {unused, x, y, width, height}; the drawing code reads entries 1 to 3 as x, y and
     * width.
     */
    private static int[] dialogBox; // 文本显示框
    private static int[] optionBox; // 选项的边框信息
    /**
     * Counts frames in dialog mode 2; past 18 the dialog acts as if the confirm key were pressed.
     */
    private static int autoPageTimer; // 自动翻页的计数
    public static int unlockedStage;
    /*****************************选项*****************************/
    public static int selectedOption; // 选中的选项
    public static String[] options;
    public static String currentText;
    public static byte choiceIndex;
    private static short[] textSigns;
    /**
     * visibleOptions rows are shown at once, starting at option optionScroll; moveSelection keeps
     * optionScroll between 0 and optionCount - visibleOptions.
     */
    public static byte visibleOptions; // 同时显示的选项行数
    public static byte optionCount; // 选项总数
    public static byte optionScroll; // 选项的滚动位置
    public static AnimPlayer portraitAnim; // 头像动画
    private static AnimPlayer bubbleAnim; // 对话框动画
    public static Graphics currentGraphics;
    public static boolean keysLocked; // 游戏键锁定状态
    public static boolean running; // 游戏是否正在运行
    public static int[] stageAnimIds;
    public static int stageIndex; // 当前的关卡编号
    public static int stageProgress;
    /* 角色壳的双向链表：活动链和空闲链 */
    public static int[] actorNext;
    public static int[] actorPrev;
    /**
     * Head of the list of active shells; activateActor pushes new slots at the head, so the walk
     * visits the newest first.
     */
    public static int activeHead;
    public static int freeHead;
    /**
     * drawNext holds the depth-sorted chain built by drawActors. drawHead is also reused as the
     * saved next pointer while updateActors and updateActorFrames walk the active list.
     */
    public static int[] drawNext; // 按深度排序的绘制链
    public static int drawHead;
    /**
     * Maps each level actor index to its shell slot, or -1 while the actor is inactive.
     */
    public static short[] actorSlots; // 角色编号对应的壳
    /**
     * One bit per 256-pixel map cell, computed once per stage by getTileMask from the actor's
     * rectangle.
     */
    public static long[] actorMasks; // 角色所在的地图格掩码
    public static Actor[] actors;
    /**
     * Class id to use for a shell created without an actor index; createActorShell resets it to -1
     * once it has been used.
     */
    public static int pendingClassId;
    /**
     * Passed to mapManager.update and then cleared, so a full map refresh happens only on the
     * first update after it is set.
     */
    public static boolean needsRedraw;
    /* 过场动画 */
    public static int cinematicId;
    /**
     * -1 means the cinematic has not started yet; updateCinematic then calls startCinematic
     * instead of advancing.
     */
    public static int cinematicStep;
    /**
     * Advances 3 per frame normally and 1 per frame while effects are paused, so steps run at one
     * third speed during a pause.
     */
    public static int cinematicTick;
    public static int cinematicActorId;
    public static Actor cinematicActor;
    private static int entryFacing;
    private static boolean exitAfterDialog;
    /**
     * Keys are decimal strings of a packed int (kind, stage, actor index) and values are short
     * arrays; applyStateEntries reads them and clearScriptVars empties them.
     */
    private static Hashtable savedStates;
    public static Image[] spareImages;
    public static long startTime;
    public static long pauseTime;
    /* 存档点数据 */
    static short[] savedMap;
    static int[] savedAttrs;
    static int savedX;
    static int savedY;
    static int savedGold;
    public static boolean splashEnabled;
    public static boolean splashShowing;
    public static SplashCanvas splashCanvas;
    public static boolean showPlatformDialog;
    public static String hintText;
    public static String linkUrl;
    public static boolean soundOn;
    /* 计时与得分 */
    public static int timeLeft; // 每关的剩余时间
    public static int totalScore; // 总分
    public static int prevScore;
    /**
     * One best score per stage, indexed by stageIndex like timeLimits.
     */
    public static int[] highScores;
    /**
     * Starting time per stage in timer units. One unit is three frames, so 1500 lasts 4500 frames,
     * about 315 seconds at the 70 ms frame pace.
     */
    public static final int[] timeLimits;
    /**
     * Frame count driving tickTimer. enterGame keeps it when play resumes from the pause screen,
     * so the three-frame timer phase is not restarted.
     */
    public static long frameCounterLong;
    public static int fontHeight;
    /**
     * Fallback row step of 21 pixels for drawWrappedText when no bitmap font is loaded.
     */
    public static final int lineHeight;

    static {
        // Runs once on class load, so the resource table, model pool and map renderer are ready
        // before any instance exists.
        GameSetup.init();
        resources = ResourceTable.getInstance();
        modelPool = com.valvotia.ui.ModelPool.getInstance();
        // 1280 is 5 pixels per frame in the 8-bit fixed point used by the camera pan.
        panSpeed = 1280;
        heroIndex = 0;
        quitConfirmOpen = false;
        pausedByHide = false;
        menuYs = new int[]{100, 146, 191};
        running = true;
        // The pool size of 100 must match the literal 100 and 99 used by resetActorLists.
        actors = new Actor[100];
        actorNext = new int[100];
        actorPrev = new int[100];
        drawNext = new int[100];
        com.valvotia.mdl.map.MapRenderer.init();
        pendingClassId = -1;
        needsRedraw = true;
        savedStates = new Hashtable();
        savedMap = new short[6000];
        // Holds 38 stats, the number saveCheckpoint copies and restoreCheckpoint writes back.
        savedAttrs = new int[38];
        splashEnabled = true;
        splashShowing = true;
        showPlatformDialog = false;
        hintText = "  ";
        linkUrl = "  ";
        soundOn = true;
        highScores = new int[]{0, 0, 0, 0,
                               0, 0, 0, 0,
                               0, 0, 0, 0,
                               0, 0, 0, 0};
        timeLimits = new int[]{1500, 1500, 1500, 1500,
                               1000, 1500, 1500, 1500,
                               1500, 1500, 1500, 1500,
                               1500, 1500, 1500, 1500};
        fontHeight = 20;
        lineHeight = fontHeight + 1;
    }

    /**
     * The order matters: data and the script engine are set up before resources, and the HUD
     * images and font are loaded before the loop thread can paint.
     */
    public GameCanvas() {
        super();
        this.setFullScreenMode(true);
        resources.loadData();
        ScriptEngine.init();
        resources.loadResources(); //加载游戏资源
        loadHudImages(); //加载界面图片
        fontRenderer = new com.valvotia.font.BitmapFont();//创建自定义字体类
        com.valvotia.font.BitmapFont.loadResources();//加载资源
        // The loop thread starts before instance is set and before the first screen exists; paint
        // only logs while currentScreen is null.
        new Thread(this).start();
        GameCanvas.instance = this;
        switchScreen(0);
    }

    /**
     * The old screen is unloaded while screenId still holds its id, and the new screen is loaded
     * after screenId is updated. This ordering is what lets GameCanvas's own unload and load
     * switch statements pick the right branch.
     */
    public static final void switchScreen(int newScreenId) {
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.unload(); // 执行当前画面的退出逻辑
            // Asks for a collection after the old screen has dropped its data, before the new
            // screen allocates.
            System.gc(); // 垃圾清理
        }
        GameCanvas.lastScreenId = GameCanvas.screenId; // 记录切换前的画面
        GameCanvas.screenId = newScreenId;
        // The outgoing screen is handed to the factory, which can reuse it.
        GameCanvas.currentScreen = ScreenFactory.create((byte) newScreenId, GameCanvas.currentScreen);
        if (GameCanvas.currentScreen == null) {
            System.out.println("current screen is null, plz check ScreenFactory Class");
        }
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.load();
        }
    }

    // 计算镜头从当前位置平移到目标位置的步长和步数
    private static void initCameraPan() {
        // Shifts bind looser than plus, so this is (cameraX + 120) << 8: the middle of the
        // 240-pixel-wide view in fixed point. The same holds for 160 on the 320-pixel height.
        camX = Camera.cameraX + 120 << 8;
        camY = Camera.cameraY + 160 << 8;
        // The step vector points from the current centre toward the target at panSpeed per frame.
        int angle = com.valvotia.Tools.MathUtil.angleOf(targetX - camX, targetY - camY);
        camStepX = com.valvotia.Tools.MathUtil.projectX(panSpeed, angle);
        camStepY = com.valvotia.Tools.MathUtil.projectY(panSpeed, angle);
        // This guard runs after the projections, so it only protects the step count below from a
        // non-positive speed.
        if (panSpeed <= 0) {
            panSpeed = 1280;
        }
        // Steps are the approximate pixel distance divided by pixels per frame. If approxDistance
        // gives 50 for a 50-pixel gap, the default speed of 5 gives 10 frames.
        camSteps = GameUtils.approxDistance(Math.abs(camX - targetX) >> 8,
                Math.abs(camY - targetY) >> 8) / (panSpeed >> 8);
    }

    private void updateCameraPan() {
        // The pan ends on the frame after the last step, handing control back to the script screen
        // 16.
        if (camSteps == 0) {
            switchScreen(16);
            return;
        }
        // Each step moves the fixed-point centre and refocuses the camera on its pixel position.
        // updateWorld then runs with screen 17 active, so the hero stands still and the camera is
        // updated without the flag that updateWorld sets on other screens.
        camSteps--;
        camX += camStepX;
        camY += camStepY;
        Camera.setFocus(camX >> 8, camY >> 8);//摄像机设置焦点
        updateWorld();
    }

    private void drawCameraPan(Graphics graphics) {
        drawGameScene(graphics);
    }

    /**
     * Rebuilds the actor pool and camera state for stageIndex; every startStage branch and the
     * continue prompt call it before placing the hero.
     */
    public static final void initStage() {
        /* 清空角色信息表 */
        resetActors();
        // resetActors must come first, because this loop sets the state of every shell in actors.
        resetActorLists();
        // Every level actor starts inactive, and its tile mask is precomputed here so updateActors
        // only does a bit test per frame.
        for (int i = 0; i < ResourceTable.actorTotal; i++) {
            actorSlots[i] = -1;
            getActorRect(i, Actor.rectBuffer);
            actorMasks[i] = getTileMask(Actor.rectBuffer);
        }
        Camera.useLimitRect = false;
        Camera.useWorldRect = false;
        ScreenEffects.reset();
        // On freshly rebuilt lists the free head is slot 0, so the hero takes slot 0, which
        // resetActors already filled with hero.
        activateActor(heroIndex, true);
        hero.enter();
        Actor.cameraOverride = 0;
        ScriptEngine.running = false;
        hero.updateCamera();
        Camera.updateCamera(false);
        ScriptEngine.actionCount = 0;
        ScriptEngine.moveCount = 0;
        needsRedraw = true;
        ScreenEffects.stateMode = 0;
        ScreenEffects.stepCounter = 0;
        Actor.playerActor = null;
        Actor.actorCount = 0;
        KeyState.reset();
        // needsRedraw was set just above, so the map is fully refreshed around the starting
        // camera.
        mapManager.update(Camera.cameraX, Camera.cameraY, needsRedraw);
        startTime = System.currentTimeMillis();
        // The timer restarts from the stage's limit, and the score and combo counters are zeroed
        // right after.
        resetTimer(stageIndex);
        totalScore = 0;
        PlayerCharacter.comboCount = 0;
        PlayerCharacter.hitCount = 0;
        PlayerCharacter.killCount = 0;
    }

    /**
     * transitionState picks how the hero enters. Afterwards every path clears type-2 script
     * variables, stores a checkpoint and saves to slot 1.
     */
    public static final void startStage() {
        switch (transitionState) {
            case 0:
                initStage();
                hero.reset();
                // Stat 8 holds the number of continues that updateContinuePrompt consumes.
                hero.stats[8] = 3;
                switchScreen(4);
                break;
            case 1:
                initStage();
                // Copies the hero from the save cache, then re-centres the camera on the loaded
                // position.
                hero.copyFrom(SaveData.cache);
                hero.updateCamera();
                Camera.updateCamera(false);
                switchScreen(4);
                break;
            case 2:
                initStage();
                // Restores the remembered facing, idles the hero, runs one actor update so actors
                // in view exist, and only then applies the saved actor states.
                hero.setFacing(hero.facingSign(entryFacing));
                hero.changeState(0, -1, true);
                updateActors();
                applyStateEntries(stageIndex);
                hero.updateCamera();
                Camera.updateCamera(false);
                // When set, the stage opens on the script screen instead of gameplay.
                if (exitAfterDialog) {
                    switchScreen(16);
                } else {
                    switchScreen(4);
                }
                break;
            default:
                break;
        }
        // Variables of type 2 are reset on each stage entry.
        for (int i = 0; i < ScriptEngine.vars.length; i++) {
            if (ScriptEngine.varTypes[i] == 2) {
                ScriptEngine.vars[i] = 0;
            }
        }
        Camera.updateCamera(false);
        // With stage flag 4 the map is not drawn, and the hero is placed 40 pixels in from the
        // left and bottom edges of the view.
        if (hasStageFlag((byte) 4)) {
            hero.posX = (Camera.viewRect[0] + 40) << 8;
            hero.posY = (Camera.viewRect[3] - 40) << 8;
        }
        // Saving here means a continue restarts at the stage entrance with the state just built.
        saveCheckpoint();
        SaveData.save("KINGOFHADES_GAME", 1);
        KeyState.reset();
    }

    /**
     * The pause start time is kept so exitPauseMenu can exclude the paused span from stage time.
     */
    static final void enterPauseMenu() {
        pauseTime = System.currentTimeMillis();
        options = new String[]{"continue", "help", "return"};
        setOptionWindow((byte) 3, (byte) options.length);
        selectedOption = 0;
        selectIcon = GameUtils.loadImage("selectLine");
    }

    static final void exitPauseMenu() {
        // 暂停的时间不计入关卡用时
        startTime += System.currentTimeMillis() - pauseTime;
        quitConfirmOpen = false;
        selectIcon = null;
    }

    static final void updatePauseMenu() {
        // Up and down use key bits 5 and 10 here, handled by the shared moveSelection.
        selectedOption = moveSelection(selectedOption);
        if (quitConfirmOpen) {
            /* 是否退回主菜单 */
            if (KeyState.isPressed(20480)) {
                // Releases all stage data before moving to screen 2, and starts effect 14.
                releaseStage(true);
                switchScreen(2);
                ScreenEffects.startEffect(14);
                return;
            } else if (KeyState.isPressed(8192)) {
                quitConfirmOpen = false;
            }
        } else if (KeyState.isPressed(20480)) {
            // Option order matches the option array: 0 resumes play, 1 opens help (screen 9), 2
            // asks for confirmation first.
            switch (selectedOption) {
                case -1:
                    switchScreen(21);
                    break;
                case 0:
                    // 继续游戏
                    switchScreen(4);
                    break;
                case 1:
                    // 帮助
                    switchScreen(9);
                    break;
                case 2:
                    // 返回主菜单，先确认
                    quitConfirmOpen = true;
                    break;
                default:
                    break;
            }
        }
    }

    static final void drawPauseMenu(Graphics graphics) {
        if (quitConfirmOpen) {// 是否退出本局游戏
            clearScreen(graphics, 0xffffff);
            drawCha(graphics);
            drawGou(graphics);
            fontRenderer.drawString(graphics, "是否返回主菜单?", 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0, 0xffffffff, (byte) 0);
        } else { // 暂停菜单
            clearScreen(graphics, 0xffffff);
            fontRenderer.drawString(graphics, "继续游戏", 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 0xffffffff, (byte) 0);
            fontRenderer.drawString(graphics, "帮助", 120, 130, Graphics.HCENTER | Graphics.VCENTER, 0, 0xffffffff, (byte) 0);
            fontRenderer.drawString(graphics, "返回主菜单", 120, 170, Graphics.HCENTER | Graphics.VCENTER, 0, 0xffffffff, (byte) 0);
            // The selection bar is drawn at menuYs[selectedOption], so the pause menu relies on
            // exactly three options.
            graphics.drawImage(selectIcon, 120, menuYs[selectedOption], Graphics.HCENTER | Graphics.VCENTER);
            drawGou(graphics);
        }
    }

    /**
     * Shown after the hero is defeated; stat 8 holds the remaining continues.
     */
    private static void updateContinuePrompt() {
        // With no continues left, any key returns to screen 2 after freeing all stage data.
        if (hero.stats[8] <= 0) {// 没有剩余的续关次数
            if (KeyState.isAnyPressed()) {
                releaseStage(true);
                switchScreen(2);
                return;
            }
        } else {
            if (KeyState.isPressed(20480)) {// 从存档点继续
                hero.reset();
                // initStage rebuilds the pool and resets score and timer, then restoreCheckpoint
                // copies actor data, stats and position back over it.
                initStage();
                restoreCheckpoint();
                hero.stats[8]--;
                switchScreen(4);
                // The checkpoint is saved after stat 8 was decremented, because stat 8 is among
                // the 38 saved stats; otherwise the next restore would bring the spent continue
                // back.
                saveCheckpoint();
                return;
            } else if (KeyState.isPressed(8192)) {// 放弃，回到主菜单
                releaseStage(true);
                switchScreen(2);
            }
        }
    }

    private static void drawContinuePrompt(Graphics graphics) {
        clearScreen(graphics, 0xffffff);
        drawCha(graphics);
        drawGou(graphics);
        fontRenderer.drawString(graphics, "是否继续游戏?", 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0, 0xffffffff, (byte) 0);
    }

    private static void enterGame() {
        // Sprite sheets are loaded on every entry to gameplay, including when play resumes from
        // pause.
        com.valvotia.mdl.ani.SpriteLoader.load(ResourceTable.spriteSheets);
        // 从暂停菜单返回时保留计时
        if (lastScreenId != 7) {
            frameCounterLong = 0L;
        }
    }

    public static final void updateGameScene() {
        // Read before updateWorld, which can end the cinematic and set cinematicId to -1 during
        // this frame.
        boolean hasAnim = cinematicId >= 0;
        updateWorld();
        checkSkipCinematic(hasAnim);
    }

    private static void updateGame() {
        // The pause switch happens at once, but the rest of this frame's timer tick and world
        // update still run.
        if (KeyState.isPressed(4096)) {
            switchScreen(7);
        }
        tickTimer();
        updateGameScene();
    }

    private static void drawGame(Graphics graphics) {
        drawGameScene(graphics);
    }

    /**
     * Draw order sets layering: background, shake offset, map and actors, free animations,
     * windows, effects, then the HUD on top.
     */
    public static final void drawGameScene(Graphics graphics) {
        clearScreen(graphics, 0); // 地图背景颜色
        ScreenEffects.updateShake();
        drawMapAndActors(graphics);//绘制地图和所有角色
        com.valvotia.mdl.ani.AnimationManager.drawAll(graphics);
        ScreenEffects.drawWindows(graphics);
        ScreenEffects.drawEffects(graphics);
        drawHud(graphics);
    }

    /* 绘制生命值、分数和时间 */
    public static final void drawHud(Graphics graphics) {
        // The HP bar is the hp image clipped to a width proportional to current HP. For example, a
        // 60-pixel bar at 30 of 120 HP gives a clip 60 * 30 / 120 = 15 pixels wide.
        int tempW = hpImage.getWidth();
        int tempH = hpImage.getHeight();
        short curHp = hero.stats[1];
        short maxHp = hero.stats[2];
        graphics.drawImage(hpTileImage, 1, 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawRect(20, 5, tempW + 2, tempH + 1);
        graphics.setClip(21, 6, tempW * curHp / maxHp, tempH);
        graphics.drawImage(hpImage, 21, 6, Graphics.TOP | Graphics.LEFT);
        // The clip is put back to the full 240 by 320 screen before the remaining HUD parts are
        // drawn.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(scoreIcon, 1, 20, Graphics.TOP | Graphics.LEFT);
        // Score and remaining time are each drawn as one row of at most 15 characters, from x 40.
        drawWrappedText(graphics, String.valueOf(totalScore), 0, 40, 22,
                Graphics.TOP | Graphics.LEFT, 1, 15, false, 0, 0);
        graphics.drawImage(timeIcon, 1, 38, Graphics.TOP | Graphics.LEFT);
        drawWrappedText(graphics, String.valueOf(timeLeft), 0, 40, 40,
                Graphics.TOP | Graphics.LEFT, 1, 15, false, 0, 0);
        // In gameplay the bottom-left pause label is shown; on the pause screen the start label is
        // shown instead.
        if (screenId == 4) {
            graphics.drawImage(pauseImage, 0, 320 - pauseImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (screenId == 7) {
            graphics.drawImage(startImage, 0, 320 - startImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Runs actors and the cinematic directly instead of through updateWorld, so the camera is
     * moved only by updateCinematic.
     */
    private void updateCinematicScreen() {
        updateActors();
        updateCinematic();
        mapManager.update(Camera.cameraX, Camera.cameraY, needsRedraw);
        needsRedraw = false;
    }

    private void drawCinematicScreen(Graphics graphics) {
        drawGameScene(graphics);
    }

    /**
     * Loads the text, tags and options of choice choiceIndex and opens a bubble centred in the
     * view, reusing any bubble that already exists.
     */
    private static void enterChoice() {
        currentText = ResourceTable.choiceTexts[choiceIndex];
        textSigns = ResourceTable.choiceSigns[choiceIndex];
        options = ResourceTable.choiceOptions[choiceIndex];
        dialogStart = 0;
        dialogEnd = currentText.length();
        // At most three option rows are shown at once. For example, 5 options show 3 rows and
        // scroll; 2 options show 2 rows.
        if (options.length >= 3) {
            setOptionWindow((byte) 3, (byte) options.length);
        } else {
            setOptionWindow((byte) 2, (byte) options.length);
        }

        if (bubbleAnim == null) {
            bubbleAnim = new AnimPlayer(ResourceTable.animations[22],
                    (Camera.viewRect[0] + Camera.viewRect[2]) >> 1,
                    (Camera.viewRect[1] + Camera.viewRect[3]) >> 1);
            bubbleAnim.setAction(0);
        }
        selectedOption = 0;
        // The question text box and the option window use fixed screen coordinates.
        dialogBox = new int[]{0, 48, 133, 148, 55};
        // 选项窗口
        ScreenEffects.menuWindow = ScreenEffects.addWindow(40, 210, 160, 78, 6, ScreenEffects.defaultColor, 3);
        // Matches the window added above (x 40, y 210, width 160, height 78), so options are drawn
        // inside it.
        optionBox = new int[]{0, 40, 210, 160, 78};
        // Clears the key that opened the choice so it is not read as an answer on the first frame.
        KeyState.reset();
    }

    private static void exitChoice() {
        KeyState.reset();
        // The option window is activated and then closed through the effects layer.
        ScreenEffects.activateWindow(ScreenEffects.menuWindow);
        ScreenEffects.closeWindow(ScreenEffects.menuWindow);
        bubbleAnim = null;
    }

    /**
     * Scrolling always restarts at the top when a new option list is set up.
     */
    public static final void setOptionWindow(byte visibleRows, byte count) {
        visibleOptions = visibleRows;
        optionCount = count;
        optionScroll = 0;
    }

    /**
     * Returns the new cursor and adjusts optionScroll so the cursor stays among the visible rows,
     * wrapping at both ends.
     */
    public static final int moveSelection(int curOption) {
        if (KeyState.isPressed(5) || KeyState.isHeld(5)) {
            curOption--;
            // Scrolls up when the cursor moves above the first visible row. For example, with 5
            // options, 3 rows and scroll 2, moving from 2 to 1 sets scroll to 1.
            if (curOption < optionCount - visibleOptions && optionScroll >= curOption && optionScroll > 0) {
                optionScroll--;
            }
            // Moving up from the first option wraps to the last and scrolls to show the final
            // rows: with 5 options and 3 rows, cursor 4 and scroll 2.
            if (curOption == -1) {
                curOption = options.length - 1;
                optionScroll = (byte) (optionCount - visibleOptions);
            }
            // Key state is cleared after each move, so one press or hold report moves the cursor
            // only one option.
            KeyState.reset();
        } else if (KeyState.isPressed(10) || KeyState.isHeld(10)) {
            curOption++;
            // Scrolls down when the cursor passes the last visible row. For example, with 5
            // options, 3 rows, scroll 0 and cursor 2, moving down gives cursor 3 and scroll 1.
            if (curOption >= visibleOptions && curOption <= optionCount && optionScroll + visibleOptions < optionCount) {
                optionScroll++;
            }
            // Moving down past the last option wraps to the first and resets scrolling.
            if (curOption == options.length) {
                curOption = 0;
                optionScroll = 0;
            }
            KeyState.reset();
        }
        return curOption;
    }

    /**
     * Only actor animations advance while a choice is open; actor logic and the camera stay
     * frozen.
     */
    private static void updateChoice() {
        updateActorFrames();
        bubbleAnim.update();
        // Action 0 is the opening animation; once it reports flag 4 the bubble switches to its
        // open action 1.
        if (bubbleAnim.hasFlag(4) && bubbleAnim.actionId == 0) {
            bubbleAnim.setAction(1);
        }
        // 对话框的展开动画播放完之前不处理按键
        if (bubbleAnim.actionId == 0) {
            return;
        }
        // 按上下键移动光标
        if (KeyState.isPressed(1) || KeyState.isHeld(1)) {
            // The same cursor and scroll rules as moveSelection, but driven by key bits 1 and 2.
            selectedOption--;
            if (selectedOption < optionCount - visibleOptions && optionScroll >= selectedOption && optionScroll > 0) {
                optionScroll--;
            }
            if (selectedOption == -1) {
                selectedOption = options.length - 1;
                optionScroll = (byte) (optionCount - visibleOptions);
            }
            KeyState.reset();
        } else if (KeyState.isPressed(2) || KeyState.isHeld(2)) {
            selectedOption++;
            if (selectedOption >= visibleOptions && selectedOption <= optionCount && optionScroll + visibleOptions < optionCount) {
                optionScroll++;
            }
            if (selectedOption == options.length) {
                selectedOption = 0;
                optionScroll = 0;
            }
            KeyState.reset();
        }
        // Key bit 8 pages the question text: a fully shown text restarts from the beginning,
        // otherwise the next page starts where the last one ended.
        if (KeyState.isPressed(8)) {
            // 显示对话内容的下一部分
            if (dialogEnd == currentText.length()) {
                dialogStart = 0;
                dialogEnd = currentText.length();
            } else {
                dialogStart = dialogEnd;
                dialogEnd = currentText.length();
            }
            KeyState.reset();
        }
        // The chosen index is stored for the script to read, and control returns to the script
        // screen.
        if (KeyState.isPressed(16384)) {
            ResourceTable.choiceResults[choiceIndex] = selectedOption;
            switchScreen(16);
            KeyState.reset();
        }
    }

    private static void drawChoice(Graphics graphics) {
        drawGameScene(graphics);
        bubbleAnim.draw(graphics, null);
        // Text and options are held back until the bubble has finished opening.
        if (bubbleAnim.actionId == 0) {
            return;
        }
        // The question is drawn with tag handling, at most 4 lines, with outline colour
        // 0x00A80000.
        drawSignedText(graphics, currentText, textSigns, 4, dialogBox, 0x00A80000);
        drawOptions(graphics, optionBox, 0xffff, 0x00A80000);
    }

    // 绘制当前可见的选项，选中项用另一种颜色
    public static final void drawOptions(Graphics g, int[] xywh, int color, int outline) {
        // Rows start 3 pixels below the box top and are spaced by the style's line height.
        int dx = xywh[1];
        int dy = xywh[2] + 3;
        int width = xywh[3];
        int rowHeight = UiStyle.lineHeight;
        // Only rows from optionScroll up to optionScroll + visibleOptions - 1 are drawn.
        for (int i = optionScroll; i < visibleOptions + optionScroll; i++) {
            // The selected row is drawn in colour 126 and the rest in the given colour.
            if (selectedOption == i) {
                GameUtils.drawScrollingText(g, options[i], dx,
                        dy + rowHeight * (i - optionScroll), width, UiStyle.lineHeight, 126, outline);
            } else {
                GameUtils.drawScrollingText(g, options[i], dx,
                        dy + rowHeight * (i - optionScroll), width, UiStyle.lineHeight,
                        color, outline);
            }
        }
    }

    /*
     *  绘制带有换行、颜色和字体标签的文本
     */
    public static final void drawSignedText(Graphics g, String text, short[] sign, int maxlines, int[] rect, int bgColor) {
        // Characters from dialogStart to dialogEnd are placed one at a time, wrapping at the box's
        // right edge (x + width) and stopping after maxlines rows.
        int ox = rect[1];
        int oy = rect[2] + 3;
        int delta = 0;
        g.setColor(dialogColor);
        g.setFont(UiStyle.smallFont);
        // dialogColor sets the starting colour; tags can change it as drawing goes on.
        for (int i = dialogStart; i < dialogEnd; i++) {
            boolean newLine = false;
            int cursor = 0;
            // Every tag triple is checked for each character. Only the first tag at a given
            // position is applied, because the scan breaks on the first match.
            for (int signIndex = 0; signIndex < sign.length / 3; signIndex++) {
                // 每个标签占三个值：位置、类型、参数
                if (i == sign[cursor + 0]) {
                    // Type 0 forces a line break, 2 applies the colour and font of text style id,
                    // and 3 goes back to style 0.
                    switch (sign[cursor + 1]) {
                        case 0: // 换行
                            newLine = true;
                            break;
                        case 1: // 无处理
                            break;
                        case 2: // 使用颜色和字体设置
                            short id = sign[cursor + 2];
                            g.setColor(getTextColor(id));
                            g.setFont(getTextFont(id));
                            break;
                        case 3: // 恢复默认设置
                            g.setColor(getTextColor(0));
                            g.setFont(getTextFont(0));
                            break;
                        default:
                            System.out.println("drawSignedText():no match the dialog text sign = " + sign[cursor + 1]);
                            break;
                    }
                    break;
                }
                cursor += 3;
            }
            char c = text.charAt(i);
            // A new row starts on a break tag or when the next glyph would pass the right edge.
            // For example, a box at x 48 with width 133 wraps past x 181.
            if (newLine || ox + g.getFont().charWidth(c) > rect[1] + rect[3]) {
                delta++;
                ox = rect[1];
                oy += UiStyle.lineHeight;
                // 超过最大行数时剩余文字留到下一页
                if (delta >= maxlines) {
                    // Setting dialogEnd to i makes the loop condition fail on the next pass, so
                    // drawing stops here and the next page starts at this character.
                    dialogEnd = i;
                    continue;
                }
            }
            savedColor = g.getColor();
            // A non-negative bgColor draws the glyph offset one pixel in each of the four
            // directions first, giving an outline; -1 disables it.
            if (bgColor >= 0) { // 描边
                g.setColor(bgColor);
                g.drawChar(c, ox + 1, oy, Graphics.TOP | Graphics.LEFT);
                g.drawChar(c, ox - 1, oy, Graphics.TOP | Graphics.LEFT);
                g.drawChar(c, ox, oy + 1, Graphics.TOP | Graphics.LEFT);
                g.drawChar(c, ox, oy - 1, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(savedColor);
            g.drawChar(c, ox, oy, Graphics.TOP | Graphics.LEFT);
            ox += g.getFont().charWidth(c);
            // Reaching the last character marks the whole text as shown, which the paging code
            // checks.
            if (i == text.length() - 1) {
                dialogEnd = text.length();
            }
        }
    }

    /**
     * -1 means no portrait. Otherwise the portrait sits at x 30 on the left or x 200 when
     * portraitSide is 1, at y 242.
     */
    public static final void loadDialogPortrait(int portraitAction) {
        if (portraitAction == -1) {
            return;
        }
        short animId = ResourceTable.portraitAnimId;
        int x = 30; // 默认在左边
        if (portraitSide == 1) { // 右边
            x = 200;
        }
        // An existing portrait is kept; exitDialog releases it so the next dialog creates a fresh
        // one.
        if (portraitAnim == null) {
            portraitAnim = new AnimPlayer(ResourceTable.animations[animId], x, 242, portraitAction);
        }
    }

    /**
     * Sets up the text, portrait and bubble for the script's dialog entry dialogIndexInScript, and
     * computes dialogBox, the screen rectangle the text is drawn in.
     */
    private static void enterDialog() {
        dialogActor = ScriptEngine.findActor(speakerId);
        dialogText = ScriptEngine.dialogTexts[dialogIndexInScript];
        dialogSigns = ScriptEngine.dialogSigns[dialogIndexInScript];
        loadDialogPortrait(portraitAction);
        dialogStart = 0;
        dialogEnd = dialogText.length();
        // Text starts in white; tags can change the colour while drawing.
        dialogColor = 0x00ffffff; //默认对话框字体
        // Modes 0, 2 and 3 anchor the bubble at the horizontal centre and top edge of the
        // speaker's rectangle.
        switch (dialogMode) {
            case 0: // 对话框在人物头顶
            case 2:
            case 3:
                if (dialogActor != null) {
                    dialogActor.readOffsetBounds(1, Actor.rectBuffer); //得到角色当前矩形
                    if (bubbleAnim == null) {
                        bubbleAnim = new AnimPlayer(ResourceTable.animations[22],
                                (Actor.rectBuffer[0] + Actor.rectBuffer[2]) / 2, Actor.rectBuffer[1]);
                        bubbleAnim.setAction(2);
                        // For a speaker facing left, entries 0 and 2 of the bubble bounds are
                        // swapped and negated and entry 8 is negated. For example, left -60 and
                        // right 40 become left -40 and right 60.
                        if (dialogActor.getFacing() == -1) { // 角色朝左时镜像对话框
                            short boxLeft = bubbleAnim.bounds[0];
                            short boxTop = bubbleAnim.bounds[2];
                            bubbleAnim.setBound(0, -boxTop);
                            bubbleAnim.setBound(2, -boxLeft);
                            short boxRight = bubbleAnim.bounds[8];
                            bubbleAnim.setBound(8, -boxRight);
                        }
                        bubbleAnim.facing = dialogActor.getFacing();
                    } // 现在进入对话框矩形设置环节
                    // The first four bound entries are moved to world coordinates at the bubble's
                    // position, then compared with the camera view.
                    short[] rect = new short[4];
                    System.arraycopy(bubbleAnim.bounds, 0, rect, 0, 4);
                    GameUtils.offsetRect(rect, bubbleAnim.getX(), bubbleAnim.getY());
                    int dlgx;
                    // A bubble sticking out on the left is shifted right by the overflow, and its
                    // text box starts 5 pixels from the screen edge.
                    if (rect[0] < Camera.viewRect[0]) {
                        // 超出左边界
                        dlgx = 5;
                        // Moving the bubble by the overflow keeps its graphic inside the view,
                        // matching where the text box is placed.
                        bubbleAnim.setX(bubbleAnim.getX() + (Camera.viewRect[0] - rect[0]));
                    } else if (rect[2] > Camera.viewRect[2]) {
                        // 超出右边界
                        bubbleAnim.setX(bubbleAnim.getX() - (rect[2] - Camera.viewRect[2]));
                        // A bubble sticking out on the right is shifted left, and the text box is
                        // placed so it ends at the 240-pixel screen edge.
                        dlgx = 240 - (rect[2] - rect[0]);
                    } else {
                        // Otherwise the box keeps the bubble's position in screen terms, with 5
                        // pixels of padding.
                        dlgx = rect[0] + 5 - Camera.viewRect[0];
                    }
                    int dlgy = rect[1] + 5 - Camera.viewRect[1];
                    // Width and height lose 10 pixels, 5 of padding on each side.
                    int dlgw = rect[2] - rect[0] - 10;
                    int dlgh = rect[3] - rect[1] - 10;
                    dialogBox = new int[]{0, dlgx, dlgy, dlgw, dlgh};
                    return;
                }
                // 找不到说话的角色时，对话框放在屏幕中央
            case 1: // 对话框在屏幕中央
                // The centred bubble is used for mode 1 and also for the head modes when the
                // speaker cannot be found.
                if (bubbleAnim == null) {
                    bubbleAnim = new AnimPlayer(ResourceTable.animations[22],
                            (Camera.viewRect[0] + Camera.viewRect[2]) >> 1,
                            (Camera.viewRect[1] + Camera.viewRect[3]) >> 1);
                    bubbleAnim.setAction(0);
                }
                dialogBox = new int[]{0, 51, 132, 138, 55};
                break;
            default:
                break;
        }
    }

    private static void exitDialog() {
        if (dialogActor != null) {
            dialogActor = null;
        }
        bubbleAnim = null;
        dialogText = null;
        dialogSigns = null;
        dialogBox = null;
        if (portraitAnim != null) {
            // The portrait is released before being dropped so loadDialogPortrait creates a fresh
            // one next time.
            portraitAnim.release();
            portraitAnim = null;
        }
    }

    public static final void updateActorFrames() {
        // The next index is saved in drawHead before the actor runs, so the walk does not read
        // actorNext[i] after the actor's update.
        for (int i = GameCanvas.activeHead; i >= 0; i = drawHead) {
            drawHead = actorNext[i];
            Actor actor = actors[i];
            actor.updateAnimation();
        }
    }

    /**
     * Advances only animations while the dialog is open, then handles the bubble's opening,
     * auto-paging and confirm.
     */
    private static void updateDialog() {
        updateActorFrames();
        bubbleAnim.update();
        // Opening actions 0 (centred) and 2 (above head) turn into their open actions 1 and 3 once
        // they report flag 4.
        if (bubbleAnim.hasFlag(4)) {
            if (bubbleAnim.actionId == 0) {
                bubbleAnim.setAction(1);
            } else if (bubbleAnim.actionId == 2) {
                bubbleAnim.setAction(3);
            }
        }
        // Input is ignored while the bubble is still opening.
        if (bubbleAnim.actionId == 0 || bubbleAnim.actionId == 2) {
            return;
        } else {
            switch (dialogMode) {
                case 2: // 一段时间后自动翻页
                    if (KeyState.isPressed(16384)) {
                        autoPageTimer = 0;
                    } else {
                        autoPageTimer++;
                        // After 19 frames without a confirm, the confirm bit is set in the raw key
                        // state, so the page turns by itself about every 1.3 s.
                        if (autoPageTimer > 18) {
                            autoPageTimer = 0;
                            KeyState.rawState |= 16384;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (KeyState.isPressed(16384)) {
                // With the whole text shown, confirm closes the menu window and returns to the
                // script; otherwise it moves to the next page and keeps the last drawn colour.
                if (dialogEnd == dialogText.length()) { // 对话结束，继续执行脚本
                    ScreenEffects.closeWindow(ScreenEffects.menuWindow);
                    switchScreen(16);
                } else {
                    dialogStart = dialogEnd;
                    dialogEnd = dialogText.length();
                    dialogColor = savedColor;
                }
                KeyState.reset();
            }
        }
    }

    private static void drawDialog(Graphics graphics) {
        clearScreen(graphics, 0);
        drawMapAndActors(graphics);
        drawHud(graphics);
        // The bottom bar image is anchored to the screen's bottom edge at y 320.
        graphics.drawImage(bottomBarImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        // 根据不同类型的对话选择显示不同样式的对话框
        switch (dialogMode) {
            // Each mode shows text only after its opening action ends: action 2 for the head
            // bubble, action 0 for the centred ones.
            case 0:
            case 3:
                bubbleAnim.draw(graphics, null);
                if (bubbleAnim.actionId == 2) {
                    return;
                }
                graphics.setColor(0x003D261C);
                drawDialogText(graphics, 2, -1, dialogBox, 0x00C07B58);
                return;
            case 1:
                bubbleAnim.draw(graphics, null);
                if (bubbleAnim.actionId == 0) {
                    return;
                }
                drawDialogText(graphics, 2, -1, dialogBox, 0x00C07B58);
                break;
            case 2:
                bubbleAnim.draw(graphics, null);
                if (bubbleAnim.actionId == 0) {
                    return;
                }
                drawDialogText(graphics, 2, -1, dialogBox, 0x00C07B58);
                return;
            default:
                break;
        }
    }

    public static final void drawDialogText(Graphics g, int row, int color, int[] xywh, int outline) {
        // The stored text is replaced by its lowercase form, so later pages and length checks use
        // the lowercased string.
        dialogText = dialogText.toLowerCase();
        // Draws from dialogStart, wrapping at 30 characters per row for row rows. drawWrappedText
        // sets dialogEnd when it runs out of rows.
        drawWrappedText(g, dialogText, dialogStart, xywh[1], xywh[2],
                Graphics.TOP | Graphics.LEFT, row, 30, false, 0, 0);
    }

    /**
     * Column 1 of the text style selects small (0), medium (1) or large (2); any other value falls
     * back to small.
     */
    public static final Font getTextFont(int index) {
        short s = ResourceTable.textStyles[index][1];
        switch (s) {
            case 0:
                return UiStyle.smallFont;
            case 1:
                return UiStyle.mediumFont;
            case 2:
                return UiStyle.largeFont;
        }
        return UiStyle.smallFont;
    }

    /**
     * Column 0 of the style is a palette index, with 0 meaning white instead of palette entry 0.
     */
    public static final int getTextColor(int index) {
        short s = ResourceTable.textStyles[index][0];
        switch (s) {
            /* 0 为默认的白色 */
            case 0:
                return 0x00ffffff;
            default:
                return UiStyle.palette[s];
        }
    }

    // 更新并绘制动画，播放结束时返回 true
    public static final boolean drawOneShotAnim(Graphics g, AnimPlayer anim) {
        // A null animation counts as not finished.
        if (anim == null) {
            return false;
        }
        anim.update();
        anim.draw(g, null);
        // Flag 4 is the end signal that the other bubble code also checks.
        if (anim.hasFlag(4)) {
            return true;
        }
        return false;
    }

    /**
     * Leaving the script screen stops the engine and clears keys so script input does not carry
     * over.
     */
    private static void exitScript() {
        ScriptEngine.running = false;
        KeyState.reset();
    }

    private static void updateScript() {
        // The script engine runs once per frame and leaves through switchScreen when it needs
        // another screen.
        ScriptEngine.execute();
    }

    private static void drawScript(Graphics graphics) {
        drawGameScene(graphics);
    }

    public static final void createIntro() {
        // The splash is built only when it is enabled and still meant to show, and only once.
        if (!(splashEnabled && splashShowing)) {
            return;
        }
        if (splashCanvas == null) {
            splashCanvas = new SplashCanvas(CMIDlet.instance, CMIDlet.gameScreen, 240, 320, !soundOn);
        }
    }

    protected final void paint(Graphics graphics) {
        // The effects frame tick advances on every paint, even while the splash or the platform
        // dialog is shown.
        ScreenEffects.frameTick = ScreenEffects.nextTick();
        createIntro();

        // While the splash is up nothing else is drawn or updated.
        if (splashEnabled) {
            if (splashShowing) {
                return;
            }
            // The platform dialog replaces the game. Confirm opens linkUrl and back only stops the
            // loop; either way run then quits the app.
            if (showPlatformDialog) {
                SplashCanvas.drawMoreGame(graphics, 240, 320, false, false);
                if (KeyState.isPressed(20480)) {
                    openUrl(CMIDlet.instance, linkUrl);
                    running = false;
                    return;
                }
                if (KeyState.isPressed(8192)) {
                    running = false;
                }
                return;
            }
        }

        currentGraphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        // After the canvas was hidden outside gameplay, only the resume prompt is drawn until
        // keyPressed clears the flag.
        if (pausedByHide) {
            clearScreen(graphics, 0xffffff);
            GameUtils.drawCenteredText(graphics, "按5键继续", 120, 160, Graphics.HCENTER | Graphics.BASELINE, 0, 0xffffffff);
            return;
        }

        if (GameCanvas.currentScreen == null) {
            System.out.println("GameCanvas.paint():Current Screen is null");
        }

        // Update and render run in the same paint call, so game logic runs at the repaint rate.
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.update();
            GameCanvas.currentScreen.render(graphics);
        }
    }

    /**
     * Locked keys are ignored completely, including the resume key.
     */
    protected final void keyPressed(int keyCode) {
        if (keysLocked) {
            return;
        }

        // Keys are converted to KeyState bits before the remapping and pause checks.
        int key = KeyState.gameKeyToBit(keyCode);
        if (pausedByHide) {
            if (key == 16384) {
                pausedByHide = false;
            }
            return;
        }
        // 操作反转时上下、左右互换，与 keyReleased 相同
        if (GameCanvas.screenId == 4 && hero.isControlReversed() && (key == 1 || key == 2 || key == 4 || key == 8)) {
            // XOR with 3 swaps bits 1 and 2, and XOR with 12 swaps 4 and 8. keyReleased must map
            // the same way, or the remapped bit would never be cleared.
            key ^= key < 4 ? 3 : 12;
        }
        // Only sets the bit; KeyState.update in the run loop turns raw bits into press and hold
        // states.
        pressKey(key);
    }

    public static final void pressKey(int keyCode) {
        // Other code can call it to simulate input.
        KeyState.rawState |= keyCode;
        if (Debug.logKeys) {
            System.out.print("press -----> ");
        }
    }

    protected final void keyReleased(int keyCode) {
        if (keysLocked) {
            return;
        }

        // Uses the same mapping as keyPressed so a reversed press is released on the same bit.
        int key = KeyState.gameKeyToBit(keyCode);
        // 操作反转时上下、左右互换
        if (GameCanvas.screenId == 4 && hero.isControlReversed()) {
            switch (key) {
                case 8:
                    key = 4;
                    break;
                case 4:
                    key = 8;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 1;
                    break;
                default:
                    break;
            }
        }
        releaseKey(key);
    }

    public static final void releaseKey(int keyCode) {
        KeyState.rawState &= ~keyCode;
        if (Debug.logKeys) {
            System.out.print("release <----- ");
        }
    }

    /**
     * Each pass reads keys, repaints and waits for the paint to finish, then yields until 70 ms
     * after the pass began. A pass that overruns goes straight on to the next.
     */
    public final void run() {
        long endTime = 0L;
        while (running) {
            endTime = System.currentTimeMillis() + 70L;
            KeyState.update();
            repaint();
            serviceRepaints();
            while (endTime > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // Leaving the loop always ends the application.
        if (!running) {// 游戏已停止，退出程序
            quitApp();
        }
    }

    public static final void quitApp() {
        // The MIDlet is told it has been destroyed, and then its cleanup runs.
        CMIDlet.instance.notifyDestroyed();
        CMIDlet.instance.destroyApp(true);
    }

    public static final void clearScreen(Graphics graphics, int colorRGB888) {
        graphics.setColor(colorRGB888);
        // Also resets the clip to the full screen, which later drawing in the same frame inherits.
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
    }

    // 释放关卡数据
    public static final void releaseStage(boolean releaseAll) {
        // Stage tables are dropped here, and the cinematic ids are set to -1 so no cinematic runs
        // after the release.
        ResourceTable.actorData = null;
        ResourceTable.actorOffsets = null;
        actorSlots = null;
        actorMasks = null;
        if (mapManager != null) {
            mapManager.tileMap.release(releaseAll);
        }
        releaseAnimations(releaseAll);
        ResourceTable.cinematicLengths = null;
        ResourceTable.cinematicActorCounts = null;
        ResourceTable.cinematicActors = null;
        ResourceTable.cinematicData = null;
        // These -1 values are what the cinematic code reads as "none".
        cinematicId = -1;
        cinematicStep = -1;
        cinematicActorId = -1;
        ScriptEngine.scripts = null;
        ScriptEngine.scriptData = null;
        ScriptEngine.dialogTexts = null;
        if (backImage != null) {
            backImage = null;
        }
        // Asks for a collection once the stage references are gone.
        System.gc();
    }

    /**
     * Does nothing unless releaseAll is set; then every loaded animation and sprite sheet is
     * released and the tile cache is dropped.
     */
    public static final void releaseAnimations(boolean releaseAll) {
        if (releaseAll) {
            for (int i = 0; i < ResourceTable.animationCount; i++) {
                if (ResourceTable.animations[i] != null) {
                    ResourceTable.animations[i].release();
                    ResourceTable.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int i = 0; i < ResourceTable.spriteSheets.length; i++) {
                if (ResourceTable.spriteSheets[i] != null) {
                    ResourceTable.spriteSheets[i].release();
                    ResourceTable.spriteSheets[i] = null;
                }
            }
            com.valvotia.mdl.map.GameMap.tileCache = null;
        }
    }

    /**
     * Each actor record in actorData begins at its offset. Entry 0 is the type, entry 2 the flags
     * and entries 10 to 13 the rectangle; a negative index returns -1.
     */
    public static final short getActorType(int actorIndex) {
        if (actorIndex < 0) {
            return -1;
        }
        return ResourceTable.actorData[0 + ResourceTable.actorOffsets[actorIndex]];
    }

    /**
     * Stored for the next shell created without an actor index, which uses and then clears it.
     */
    public static final void setPendingClass(int actorIndex) {
        pendingClassId = ResourceTable.classBehaviours[getActorType(actorIndex)];
    }

    // 从空闲链中取出一个壳激活角色，并挂到活动链表头
    public static final Actor activateActor(int actorIndex, boolean force) {
        // Preconditions: a free shell must exist, and a level actor must not already be active.
        Debug.check(freeHead >= 0, "No available actor shells!");
        Debug.check(actorIndex < 0 || actorSlots[actorIndex] < 0,
                "actor #" + actorIndex + " has been already activated.");
        // The free list head is always the slot used.
        short slot = (short) freeHead;
        if (slot < 0) {
            return null;
        }
        createActorShell(actorIndex, slot, force);
        // If activate fails, the slot stays at the head of the free list and null is returned.
        if (actors[slot].activate(slot, actorIndex, force)) {
            if (actorIndex >= 0) {
                actorSlots[actorIndex] = slot;
            }
            // Unlinks the slot from the front of the free list, then pushes it onto the active
            // list. For example, free 3→4 and active 2→0 become free 4 and active 3→2→0.
            freeHead = actorNext[slot];
            if (freeHead >= 0) {
                actorPrev[freeHead] = -1;
            }
            actorNext[slot] = activeHead;
            if (activeHead >= 0) {
                actorPrev[activeHead] = slot;
            }
            activeHead = slot;
            Debug.onActorActivated();
            return actors[slot];
        }
        return null;
    }

    // 按角色类型创建对应的角色类
    public static final void createActorShell(int actorIndex, int slot, boolean force) {
        // A shell without an actor index is built only when forced, using pendingClassId.
        if (actorIndex < 0 && !force) {
            return;
        }
        int classId;
        if (actorIndex >= 0) {
            short flags = ResourceTable.actorData[2 + ResourceTable.actorOffsets[actorIndex]];
            // Actors with flag bit 2 get no new object unless forced; the slot then keeps its
            // previous object.
            if ((flags & 2) != 0 && !force) {
                return;
            }
            short type = ResourceTable.actorData[0 + ResourceTable.actorOffsets[actorIndex]];
            classId = ResourceTable.classBehaviours[type];
        } else {
            classId = pendingClassId;
        }
        if (classId < 0) {
            return;
        }
        // The listed class ids get ScriptedObject and the 52 to 59 group get Enemy. Every other id
        // gets a plain Actor, except that the hero's slot keeps the hero.
        switch (classId) {
            case 3:
            case 4:
            case 5:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 60:
            case 81:
            case 102:
            case 103:
            case 104:
                actors[slot] = new game.object.ScriptedObject();
                break;
            case 52:
            case 53:
            case 56:
            case 57:
            case 58:
            case 59:
                actors[slot] = new game.object.Enemy();
                break;
            default:
                if (actors[slot] != hero) {
                    actors[slot] = new Actor();
                }
                break;
        }
        // A state of -1 marks a shell that has not entered yet.
        actors[slot].state = -1;
        // The pending class is used once, so the next shell without an index needs a new
        // setPendingClass call.
        if (pendingClassId >= 0) {
            pendingClassId = -1;
        }
    }

    // 把壳从活动链移回空闲链
    public static final Actor deactivateActor(int slot) {
        int actorIndex;
        // Precondition: a level actor must currently be active.
        Debug.check((actorIndex = actors[slot].actorId) < 0 || actorSlots[actorIndex] >= 0,
                "actor " + actorIndex + " has not been activated yet.");
        // If the actor refuses release, it stays linked and null is returned.
        if (actors[slot].release()) {
            if (actorIndex >= 0) {
                actorSlots[actorIndex] = -1;
            }
            // Unlinks in constant time using the prev and next links; a slot with no prev is the
            // active head.
            if (actorPrev[slot] >= 0) {
                actorNext[actorPrev[slot]] = actorNext[slot];
            } else {
                activeHead = actorNext[slot];
            }
            if (actorNext[slot] >= 0) {
                actorPrev[actorNext[slot]] = actorPrev[slot];
            }
            actorPrev[slot] = -1;
            // The freed slot becomes the free head, so the next activation reuses it first.
            actorNext[slot] = freeHead;
            if (freeHead >= 0) {
                actorPrev[freeHead] = slot;
            }
            freeHead = slot;
            Debug.activeActors--;
            if (Debug.enabled) {
                Debug.log(" -- _active_actors_count " + Debug.activeActors);
            }
            return actors[slot];
        }
        return null;
    }

    /**
     * Activates and enters an inactive actor on demand, even off screen; startCinematic relies on
     * this.
     */
    public static final Actor getActor(int actorIndex) {
        if (actorSlots[actorIndex] < 0) {
            Actor actor = activateActor(actorIndex, true);
            actor.enter();
        }
        return actors[actorSlots[actorIndex]];
    }

    public static final void drawMapAndActors(Graphics graphics) {
        // Stage flag 4 hides the map, leaving only actors over the background.
        if (!hasStageFlag((byte) 4)) {
            mapManager.draw(graphics, Camera.cameraX, Camera.cameraY);
        }
        drawActors(graphics);
    }

    // 按深度插入排序后绘制角色
    public static final void drawActors(Graphics graphics) {
        // Visible actors are inserted into the drawNext chain in ascending depth and painted back
        // to front. Only actors with depth ≥ 0 and the tested flags are drawn.
        int sortedHead = -1;
        for (int i = GameCanvas.activeHead; i >= 0; i = actorNext[i]) {
            int depth;
            if ((depth = actors[i].depth) >= 0 && actors[i].hasFlag(-2147483640)) {
                int next = sortedHead;
                int prev = -1;
                // The walk stops at the first actor with depth ≥ the new one, so among equal
                // depths the later-visited actor goes first. For example, A(5), B(2), C(5) paint
                // in the order B, C, A.
                for (; next >= 0 && actors[next].depth < depth; next = drawNext[next]) {
                    prev = next;
                }
                if (prev < 0) {
                    sortedHead = i;
                } else {
                    drawNext[prev] = i;
                }
                drawNext[i] = next;
            }
        }
        // drawHead is used as the paint cursor and ends at -1.
        drawHead = sortedHead;
        while (drawHead >= 0) {
            actors[drawHead].paint(graphics);
            drawHead = drawNext[drawHead];
        }
        // Text over actors is drawn after all sprites, for every active actor, at its pixel
        // position minus the camera.
        for (int i = GameCanvas.activeHead; i >= 0; i = actorNext[i]) {
            Actor actor = actors[i];
            actor.paintTexts(graphics, (actor.posX >> 8) - Camera.cameraX, (actor.posY >> 8) - Camera.cameraY);
        }
    }

    public static final void updateWorld() {
        updateActors();
        // A running cinematic controls the camera. The pan screen updates it with false, and every
        // other screen with true.
        if (cinematicId >= 0) {
            updateCinematic();
        } else if (screenId == 17) {
            Camera.updateCamera(false);
        } else {
            Camera.updateCamera(true);
        }
        mapManager.update(Camera.cameraX, Camera.cameraY, needsRedraw);
        needsRedraw = false;
    }

    /**
     * Every slot gets a new Actor, and then slot 0 is pointed at the hero.
     */
    private static void resetActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
            if (actors[i].animation != null) {
                actors[i].animation.release();
                actors[i].animation = null;
            }
        }
        // The hero is made once and kept across stages; only its animation is cleared.
        if (hero == null) {
            hero = new PlayerCharacter();
        }
        hero.animation = null;
        actors[0] = hero;
    }

    private static void resetActorLists() {
        if (Debug.enabled) {
            Debug.activeActors = 0;
        }
        // Builds the free list 0→1→…→99 with matching prev links and leaves the active list empty.
        for (int i = 0; i < 100; i++) {
            actorNext[i] = i + 1;
            actorPrev[i] = i - 1;
            actors[i].state = -1;
        }
        actorPrev[0] = -1;
        actorNext[99] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    // 激活进入视野的角色，回收离开视野的角色，然后更新所有活动角色
    private static void updateActors() {
        // Pass 1 decides activity for every level actor. Pass 2 updates the active shells.
        long viewMask = getTileMask(Camera.viewRect);
        // Runs from the last actor index down to 0. An actor is active when flag 4 is set, or when
        // it shares a map cell with the view and its rectangle overlaps the view.
        for (int i = ResourceTable.actorTotal - 1; i >= 0; i--) {
            short flags = ResourceTable.actorData[2 + ResourceTable.actorOffsets[i]];
            boolean alwaysActive = (flags & 4) == 4;
            boolean inTiles = (actorMasks[i] & viewMask) != 0L;
            boolean inView = GameUtils.rectsIntersect(Camera.viewRect, getActorRect(i, Actor.rectBuffer));
            boolean active = alwaysActive || (inTiles && inView);
            boolean inactive = !active;
            short slot = actorSlots[i];
            if (active) {
                Actor actor;
                // Only unforced activation is used here, so actors with flag bit 2 keep their
                // slot's existing object. Errors in enter are printed and the walk goes on.
                if (slot < 0 && (actor = activateActor(i, false)) != null) {
                    try {
                        actor.enter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Actor actor;
                // Actors that leave the view are returned to the free list and their links are
                // cleared.
                if (inactive && slot >= 0 && (actor = deactivateActor(slot)) != null) {
                    actor.clearLinks();
                }
            }
        }
        boolean cinematicRunning = cinematicStep >= 0 && cinematicId >= 0;
        // Each actor takes one branch: cinematic step first, then script move, then script action,
        // otherwise normal update. Script moves and actions are skipped on the cinematic screen
        // 19.
        for (int i = GameCanvas.activeHead; i >= 0; i = drawHead) {
            drawHead = actorNext[i];
            Actor actor = actors[i];
            if (cinematicRunning && actor.cinematicIndex >= 0) {
                actor.updateAnimation();
                actor.runCinematicStep();
            } else if (ScriptEngine.moveCount > 0 && actor.scriptMoving && screenId != 19) {
                actor.updateAnimation();
                actor.runScriptMove();
                // When script moves finish and the current script actor exits on finish, control
                // goes back to the script screen and the rest of the walk is skipped.
                if (!ScriptEngine.updateMoves() && ScriptEngine.currentActor != null
                        && ScriptEngine.currentActor.exitOnFinish) {
                    switchScreen(16);
                    return;
                }
            } else if (ScriptEngine.actionCount > 0 && actor.scriptActing && screenId != 19) {
                actor.runScriptAction();
                if (!ScriptEngine.updateActions() && ScriptEngine.currentActor != null
                        && ScriptEngine.currentActor.exitOnFinish) {
                    switchScreen(16);
                    return;
                }
            } else {
                actor.updateAnimation();
                // During a camera pan the hero is not updated, but other actors go on.
                if (screenId == 17) {
                    if (actor != hero) {
                        actor.update();
                        actor.updatePhysics();
                    }
                } else {
                    actor.update();
                    actor.updatePhysics();
                    // Once the screen is 16, either already or because this actor switched to it,
                    // the walk stops. Later actors and the camera wait until the next frame.
                    if (screenId == 16) {
                        return;
                    }
                    // A set camera target takes priority over the hero for camera updates.
                    if (Camera.target != null) {
                        Camera.target.updateCamera();
                    } else if (hero == actor) {
                        hero.updateCamera();
                    }
                }
            }
        }
    }

    // 计算矩形覆盖的地图格位掩码
    public static final long getTileMask(short[] rect) {
        // Cells are 256 pixels square and bit row * cols + col stands for a cell. For example, a
        // 1024×512 map has 4 columns; the rectangle (300,100)-(600,300) covers cells 1, 2, 5 and
        // 6, giving 0x66.
        long mask = 0L;
        // Minus binds tighter than shift, so this is (width - 1) >> 8, the last column index.
        int maxCol = mapManager.tileMap.width - 1 >> 8;
        int maxRow = mapManager.tileMap.height - 1 >> 8;
        int right;
        // The rectangle is clamped to the map; a rectangle entirely outside it produces an empty
        // loop and mask 0.
        if ((right = rect[2] >> 8) > maxCol) {
            right = maxCol;
        }
        int bottom;
        if ((bottom = rect[3] >> 8) > maxRow) {
            bottom = maxRow;
        }
        int top;
        if ((top = rect[1] >> 8) < 0) {
            top = 0;
        }
        int left;
        if ((left = rect[0] >> 8) < 0) {
            left = 0;
        }
        int cols = maxCol + 1;
        // Starts at the top row's first bit, and each later row shifts by one row of columns.
        long rowBits = 1L << top * cols;
        for (; top <= bottom; top++) {
            for (int col = left; col <= right; col++) {
                mask |= rowBits << col;
            }
            rowBits <<= cols;
        }
        return mask;
    }

    /**
     * Copies entries 10 to 13 of the actor's record into rect and returns the same array.
     */
    public static final short[] getActorRect(int actorIndex, short[] rect) {
        System.arraycopy(ResourceTable.actorData, ResourceTable.actorOffsets[actorIndex] + 10, rect, 0, 4);
        return rect;
    }

    public static final void startCinematic() {
        // Every active actor is taken out of the cinematic first, so only the actors listed for
        // cinematicId follow its steps.
        for (int i = GameCanvas.activeHead; i >= 0; i = actorNext[i]) {
            actors[i].cinematicIndex = -1;
        }
        cinematicStep = 0;
        cinematicTick = 0;
        // Listed actors are activated even off screen and run their first step at once.
        // cinematicActor must already be set, because its status is read next.
        for (int i = 0; i < ResourceTable.cinematicActorCounts[cinematicId]; i++) {
            short actorIndex = ResourceTable.cinematicActors[cinematicId][i];
            Actor actor = getActor(actorIndex);
            actor.cinematicIndex = i;
            actor.cinematicKey = 0;
            actor.runCinematicStep();
        }
        // Status 16399 values 0 and 1 put effects into mode 0 for the cinematic.
        if (cinematicActor.readStatus(16399) == 0 || cinematicActor.readStatus(16399) == 1) {
            ScreenEffects.setMode(0);
        }
    }

    public static final void endCinematic() {
        cinematicId = -1;
        cinematicStep = -1;
        cinematicTick = -1;
        short slot;
        // The cinematic actor is unlocked only if it is still active.
        if ((slot = actorSlots[cinematicActorId]) >= 0) {
            actors[slot].setLocked(false);
        }
        cinematicActorId = -1;
        cinematicActor = null;
        ScreenEffects.setMode(3);
        // If the hero took part, it leaves the cinematic, goes idle and has its flags masked and
        // reset.
        if (hero.cinematicIndex >= 0) {
            hero.endCinematic();
            hero.changeState(0, -1, true);
            hero.flags &= 0x300000ff;
            hero.addFlags(1077936128);
        }
    }

    /**
     * Runs world updates without drawing until updateCinematic reaches the end, which sets the
     * step and id to -1.
     */
    public static final void skipCinematic() {
        while (cinematicId >= 0 && cinematicStep >= 0) {
            updateWorld();
        }
    }

    public static final void checkSkipCinematic(boolean hasAnim) {
        // Skipping needs a cinematic that was running at the start of the frame, status 0 on its
        // actor and the 4096 key bit.
        if (cinematicActor != null && cinematicActor.readStatus(16399) == 0 && hasAnim && KeyState.isPressed(4096)) {
            skipCinematic();
        }
    }

    public static final void updateCinematic() {
        // The first call only starts the cinematic, and steps begin on the next call.
        if (cinematicStep < 0) {
            startCinematic();
            return;
        }
        // With effects paused, a step happens every third tick. For example, a 30-step cinematic
        // takes 30 frames normally and about 90 while paused.
        if (ScreenEffects.paused) {
            cinematicTick++;
            if (cinematicTick % 3 == 0) {
                cinematicStep++;
            }
        } else {
            cinematicTick += 3;
            cinematicStep++;
        }
        // After the last step the cinematic ends, and the cinematic screen returns to the screen
        // it was entered from.
        if (cinematicStep >= ResourceTable.cinematicLengths[cinematicId]) {
            endCinematic();
            if (screenId == 19) {
                switchScreen(lastScreenId);
                return;
            }
        } else if (cinematicActor.readStatus(16399) != 2 && cinematicActor.readStatus(16399) != 1) {
            // Status values other than 1 and 2 make the camera follow the cinematic actor. Key 0
            // uses the update flagged true, other keys the unflagged one.
            Camera.focusX = cinematicActor.posX >> 8;
            Camera.focusY = cinematicActor.posY >> 8;
            if (cinematicActor.cinematicKey == 0) {
                Camera.updateCamera(true);
                return;
            }
            Camera.updateCamera(false);
        } else {
            // Status 1 and 2 keep the normal camera, and with 1 the hero also updates the camera.
            Camera.updateCamera(true);
            if (cinematicActor.readStatus(16399) == 1) {
                hero.updateCamera();
                return;
            }
        }
    }

    /**
     * The stage index is stored before switching to screen 3, which then starts from it.
     */
    public static final void selectStage(int stage) {
        GameCanvas.stageIndex = stage;
        switchScreen(3);
    }

    // 恢复本关卡记录的角色状态；键的高2位为类型，24~29位为关卡，低24位为角色编号
    private static final void applyStateEntries(int stage) {
        // Keys decode as kind = bits 30 to 31, stage = bits 24 to 29, actor = low 24 bits. For
        // example, "83886097" is 5 << 24 | 17: stage 5, kind 0, actor 17.
        Enumeration keys = savedStates.keys();
        while (keys.hasMoreElements()) {
            String key;
            int packed;
            // Only entries of the given stage are applied; other stages' entries stay stored.
            if (stage == ((packed = Integer.parseInt(key = (String) keys.nextElement())) >> 24 & 0x3f)) {
                int kind = packed >> 30 & 3;
                int actorIndex = packed & 0xffffff;
                short[] values = (short[]) savedStates.get(key);
                switch (kind) {
                    case 0:
                        {
                            // Only kind 0 is handled, and only for actors active at this moment.
                            if (actorSlots[actorIndex] < 0) {
                                continue;
                            }
                            Actor actor;
                            byte[][] fields;
                            if ((actor = actors[actorSlots[actorIndex]]) != null && actor.hasFlag(-2147483628)
                                    && (fields = actor.getSavedFields()) != null) {
                                // values is read in order: first one value per status field in
                                // fields[0], then one per stat index in fields[1], sharing pos.
                                int pos = 0;
                                if (fields[0] != null) {
                                    int length = fields[0].length;
                                    for (int k = 0; k < length; k++) {
                                        short value = values[pos++];
                                        Actor.setStatusOf(actor.actorId, (short) fields[0][k], value);
                                        // Status ids 2, 8, 9, 7 and 3 also update flags, pixel
                                        // position (shifted to fixed point), animation and action
                                        // directly.
                                        if (fields[0][k] == 2) {
                                            actor.flags = value;
                                        } else if (fields[0][k] == 8) {
                                            actor.posX = value << 8;
                                        } else if (fields[0][k] == 9) {
                                            actor.posY = value << 8;
                                        } else if (fields[0][k] == 7) {
                                            actor.animIndex = value;
                                            actor.setAnimation(actor.animIndex);
                                        } else if (fields[0][k] == 3) {
                                            actor.actionId = value;
                                            actor.setAction(actor.actionId);
                                        }
                                    }
                                }
                                // Stats are not restored when fields[1] is null or the actor has
                                // the tested flags set.
                                if (actor.hasFlag(-2147483392) || fields[1] == null) {
                                    continue;
                                }
                                int length = fields[1].length;
                                for (int k = 0; k < length; k++) {
                                    actor.stats[fields[1][k]] = values[pos++];
                                }
                            }
                            continue;
                        }
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Every HUD image is loaded once at startup; the prompt images are loaded lazily by drawCha
     * and drawGou.
     */
    public static final void loadHudImages() {
        timeIcon = GameUtils.loadImage("time");
        scoreIcon = GameUtils.loadImage("score");
        hpTileImage = GameUtils.loadImage("hpTile");
        hpImage = GameUtils.loadImage("hp");
        pauseImage = GameUtils.loadImage("pause");
        startImage = GameUtils.loadImage("start");
        bottomBarImage = GameUtils.loadImage("bg");
        spareImages = new Image[]{GameUtils.loadImage("a_left")};
    }

    /**
     * Clears all script variables and switches, and forgets every saved actor state.
     */
    public static final void clearScriptVars() {
        for (int i = 0; i < ScriptEngine.vars.length; i++) {
            ScriptEngine.vars[i] = 0;
        }
        for (int i = 0; i < ScriptEngine.switches.length; i++) {
            ScriptEngine.switches[i] = 0;
        }
        savedStates.clear();
    }

    // 切到后台时暂停游戏
    protected final void hideNotify() {
        // Hiding during gameplay opens the pause menu instead of the resume prompt; on other
        // screens the prompt is shown.
        if (GameCanvas.screenId == 4) {
            switchScreen(7);
            pausedByHide = false;
        } else {
            pausedByHide = true;
        }
        // On the pause screen, whether it was already open or just opened, no prompt is needed.
        if (GameCanvas.screenId == 7) {
            pausedByHide = false;
        }
    }

    protected final void showNotify() {
        // Keys held while hidden would otherwise stay set in the key state.
        KeyState.reset();
    }

    // 音乐播放结束后从头循环
    public final void playerUpdate(Player player, String event, Object eventData) {
        // Rewinds to the start on end of media so the track loops; a failure to rewind is ignored.
        if (event.equals("endOfMedia")) {
            try {
                player.setMediaTime(0L);
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Tests the bits of flag against the stage's flag word.
     */
    public static final boolean hasStageFlag(byte flag) {
        if ((ResourceTable.stageFlags & flag) != 0) {
            return true;
        }
        return false;
    }

    // 记录存档点：角色属性、位置和脚本变量
    public static final void saveCheckpoint() {
        // Copies the first 38 hero stats (which include the continue count in stat 8), position,
        // gold, script variables and the whole actor table.
        for (int i = 0; i < savedAttrs.length; i++) {
            savedAttrs[i] = hero.stats[i];
        }
        savedX = hero.posX;
        savedY = hero.posY;
        savedGold = gold;
        for (int i = 0; i < ScriptEngine.savedVars.length; i++) {
            ScriptEngine.savedVars[i] = ScriptEngine.vars[i];
        }
        // The current actorData length is copied, so savedMap must be at least as long.
        System.arraycopy(ResourceTable.actorData, 0, savedMap, 0, ResourceTable.actorData.length);
    }

    /**
     * Restores the snapshot from saveCheckpoint into the tables it came from, then refills HP.
     */
    public static final void restoreCheckpoint() {
        System.arraycopy(savedMap, 0,
                ResourceTable.actorData, 0, ResourceTable.actorData.length);
        for (int i = 0; i < savedAttrs.length; i++) {
            if (i < 38) {
                hero.stats[i] = (short) savedAttrs[i];
            }
        }
        hero.posX = savedX;
        hero.posY = savedY;
        gold = savedGold;
        // HP is set to its maximum, so a continue always starts at full health.
        hero.stats[1] = hero.stats[2];
        hero.updateCamera();
        Camera.updateCamera(false);
        // Type-2 variables are zeroed, but the copy below overwrites the first savedVars.length
        // entries, so the zero only remains past that range.
        for (int i = 0; i < ScriptEngine.vars.length; i++) {
            if (ScriptEngine.varTypes[i] == 2) {
                ScriptEngine.vars[i] = 0;
            }
        }
        for (int i = 0; i < ScriptEngine.savedVars.length; i++) {
            ScriptEngine.vars[i] = ScriptEngine.savedVars[i];
        }
    }

    /**
     * Any failure of the platform request is ignored, and the loop is stopped either way, which
     * quits the app.
     */
    public static final void openUrl(CMIDlet dlet, String url) {
        try {
            try {
                dlet.platformRequest(url);
            } catch (Exception ex) {}
            running = false;
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Screens without a case here do nothing in update.
     */
    public final void update() {
        switch (screenId) {
            case 4:
                updateGame();
                return;
            case 7:
                updatePauseMenu();
                break;
            case 15:
                updateDialog();
                return;
            case 16:
                updateScript();
                return;
            case 17:
                updateCameraPan();
                return;
            case 18:
                updateChoice();
                return;
            case 19:
                updateCinematicScreen();
                return;
            case 23:
                updateContinuePrompt();
                return;
            default:
                break;
        }
    }

    /**
     * Runs while screenId still names the screen being left; only pause, dialog, script and choice
     * need cleanup.
     */
    public final void unload() {
        switch (screenId) {
            case 4:
                return;
            case 7:
                exitPauseMenu();
                break;
            case 15:
                exitDialog();
                return;
            case 16:
                exitScript();
                return;
            case 17:
                return;
            case 18:
                exitChoice();
                return;
            default:
                break;
        }
    }

    /**
     * Runs after screenId names the new screen; gameplay, pause, dialog, pan and choice have setup
     * steps.
     */
    public final void load() {
        switch (screenId) {
            case 4:
                enterGame();
                return;
            case 7:
                enterPauseMenu();
                break;
            case 15:
                enterDialog();
                return;
            case 16:
                return;
            case 17:
                initCameraPan();
                return;
            case 18:
                enterChoice();
                return;
            default:
                break;
        }
    }

    /**
     * Each screen id maps to its draw method; unknown ids draw nothing.
     */
    public final void render(Graphics graphics) {
        switch (screenId) {
            case 4:
                drawGame(graphics);
                return;
            case 7:
                drawPauseMenu(graphics);
                break;
            case 15:
                drawDialog(graphics);
                return;
            case 16:
                drawScript(graphics);
                return;
            case 17:
                drawCameraPan(graphics);
                return;
            case 18:
                drawChoice(graphics);
                return;
            case 19:
                drawCinematicScreen(graphics);
                return;
            case 23:
                drawContinuePrompt(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * stageIndex must be within the 16 entries of timeLimits.
     */
    public static final void resetTimer(int stageIndex) {
        timeLeft = timeLimits[stageIndex];
    }

    // 每三帧剩余时间减一
    public static final void tickTimer() {
        // One time unit per three frames: 1500 units last 4500 frames.
        frameCounterLong += 1L;
        if (frameCounterLong % 3L == 0L) {
            timeLeft--;
        }
    }

    public static final void computeScore() {
        prevScore = totalScore;
        // Score adds the remaining time and ten points per HP to the previous total. For example,
        // 200 + 900 + 50 * 10 = 1600.
        totalScore = timeLeft + hero.stats[1] * 10 + prevScore;
        if (totalScore > highScores[stageIndex]) {
            highScores[stageIndex] = totalScore;
        }
    }

    // 按行绘制文本：splitByBar 为 true 时以 '|' 分行，否则按每行字符数在空格处断行
    public static final boolean drawWrappedText(Graphics graphics, String text, int startfrom, int x, int y,
            int anchor,
            int maxrows, int charsPerRow,
            boolean splitByBar, int color, int border) {

        // Resets the clip, then draws up to maxrows rows starting at startfrom and moves y by a
        // line height per row.
        graphics.setClip(0, 0, 240, 320);
        int rowEnd = startfrom;
        int len = text.length();
        while (maxrows > 0) {
            // In bar mode a row runs to the next '|', which is skipped when the next row starts.
            if (splitByBar) {
                while (rowEnd < len && text.charAt(rowEnd) != '|')
                    rowEnd++;
            } else {
                rowEnd += charsPerRow;
                // Otherwise it jumps charsPerRow ahead and backs up to a space, ending the row
                // just past it. For example, "the quick brown fox" with 10 per row splits after
                // "the quick ".
                if (rowEnd < len) {
                    while (rowEnd > startfrom && text.charAt(rowEnd) != ' ')
                        rowEnd--;
                    if (rowEnd > startfrom)
                        rowEnd++;
                }
                else rowEnd = len;
            }

            // Stops without drawing once a row would start below the 320-pixel screen.
            if (y > 320) {
                return false;
            }

            // Rows at or above the top edge are skipped but still consumed.
            if (y > 0)
                drawChars(graphics, text, startfrom, rowEnd, x, y, anchor, border);

            // At the end of the text dialogEnd is left alone; true is returned only if the last
            // row was above the screen.
            if (rowEnd == len) {
                if (y < 0) {
                    return true;
                } else {
                    return false;
                }
            }

            // Rows are spaced by the bitmap font when it exists, otherwise by lineHeight.
            if (fontRenderer != null)
            {
                y += fontRenderer.getLineHeight();
            }
            else
            {
                y += GameCanvas.lineHeight;
            }
            if (splitByBar) {
                rowEnd++;
            }
            startfrom = rowEnd;
            maxrows--;
        }
        // Running out of rows leaves dialogEnd at the start of the first row not drawn, where the
        // next dialog page begins.
        GameCanvas.dialogEnd = rowEnd;
        if (y < 0) {
            return true;
        }
        return false;
    }

    // 逐字绘制字符串的一段
    public static final void drawChars(Graphics g, String chars, int startfrom, int endat, int startX, int startY, int anchor, int color) {
        // Each character is drawn on its own and the pen moves by that character's width in the
        // bitmap font.
        int offsetX = 0;
        for (int i = startfrom; i < endat; i++)
        {
            char c = chars.charAt(i);
            String letter = String.valueOf(c);
            fontRenderer.drawString(g, letter, startX + offsetX, startY, anchor, 0, -1, (byte) 0);
            offsetX += fontRenderer.stringWidth(letter);
        }
    }

    // 第一次调用时只加载图片
    public static final void drawCha(Graphics graphics) {
        // The first call only loads the image, so the icon appears from the second frame on.
        if (chaImage == null) {
            chaImage = GameUtils.loadImage("cha");
            return;
        }
        // Placed in the bottom-right corner with a 4-pixel margin.
        graphics.drawImage(chaImage, 240 - chaImage.getWidth() - 4, 320 - chaImage.getHeight() - 4, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Loads on the first call like drawCha and draws from the next frame on.
     */
    public static final void drawGou(Graphics graphics) {
        if (gouImage == null) {
            gouImage = GameUtils.loadImage("gou");
            return;
        }
        // Placed in the bottom-left corner with a 4-pixel margin.
        graphics.drawImage(gouImage, 4, 320 - gouImage.getHeight() - 4, Graphics.TOP | Graphics.LEFT);
    }
}
