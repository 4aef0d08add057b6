/*
 * Draws full-screen overlay effects and small animated dialog windows for a 240x320 screen, all
 * held in static state advanced once per draw call. A 19-slot timer array switches effects on:
 * drawEffects runs the block wipe when slot 2 is positive, the curtain or letterbox bars for slot
 * 8 and the colour fade for slot 10, and each effect clears its own slot when it finishes. Screen
 * shake and the queued line overlay work on the camera position instead. Up to six windows are
 * kept in a table whose first column is a state code: addWindow fills a free slot, drawWindows
 * steps each slot's open, close or pulse animation, and activateWindow moves a fully open window
 * into its closing state.
 */
package game.render;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.GameCanvas;
import game.GameUtils;
import game.Debug;

import javax.microedition.lcdui.Graphics;

public final class ScreenEffects {

    /**
     * Runs from 0 to 18; drawCurtain steps it by one per call and scales bar heights by it.
     */
    public static int stepCounter; //幕布动画步数
    /**
     * Holds one of the modes 0 to 6 chosen in setMode.
     */
    public static int stateMode;
    static int curtainTopBase; //幕布上半部分的起始高度
    static int curtainBottomBase; //幕布下半部分的起始高度
    private static int shakeAmount; //画面的震动量
    private static int shakeTimer; //画面的震动延时
    private static int wipeTick = -1; //划像效果计数器
    private static byte wipeDirection; //划像方向
    private static int wipeX; //画面左上角坐标X
    private static int wipeY; //画面左上角坐标Y
    private static int wipeWidth; //画面的宽度
    private static int wipeHeight; //画面的高度
    private static int wipeStep; //划像块的大小
    private static int wipeCount; //块数
    private static boolean wipeHorizontal; //划像方向
    public static byte fadeDirection; //渐变方向
    public static int fadeSpeed; //渐变速度
    private static int fadeAlpha; //渐变Alpha
    private static int fadeColor; //渐变Color
    private static int[] polyX = {0, 240, 240, 0};
    private static int[] polyY = {0, 0, 320, 320};
    public static int viewX; //画面左上角坐标X
    public static int viewY; //画面左上角坐标Y
    public static int viewWidth = 240; //画面的宽度
    public static int viewHeight = 320; //画面的高度
    /**
     * Room for 20 lines of five ints each; addLine refuses more and drawLines empties the list.
     */
    public static int[] lineData = new int[100]; //闪光线数据，[0]～[4]表示 颜色、X1、Y1、X2、Y2，[5]～[9]表示下一条
    public static int lineCount; //闪光线数量
    public static int[] effectFlags; //画面特效标志
    /**
     * A positive value in a slot turns an effect on; slots 2, 8 and 10 are read by drawEffects.
     */
    private static int[] effectTimers = new int[19]; //画面特效计数器数组
    public static boolean paused; //暂停标志
    public static int frameTick; //画面帧数
    public static int defaultColor = -1081657055; //对话框默认边框颜色
    public static int blackColor = -16777216; //幕布黑色填充色
    public static int repeatCount = 2; //对话框上弹或下压的效果（重复）次数
    public static int noWindow = -1; //对话框未使用下标标记
    public static int menuWindow = -1; //选项窗口id，-1表示没有
    /**
     * A slot whose column 0 is 0 is free; column 9 is written only when an opening animation ends
     * and is read by activateWindow.
     */
    public static int[][] windows = new int[6][10]; //同时最多6个窗口，10项属性
    //10项属性如下 [0]当前效果（值为对话框最新状态） [1]x [2]y [3]width [4]height [5]颜色 [6]周期性效果0 [7]周期性效果1 [8]周期标志 [9]上一次状态

    private static int windowRedraws; //窗口重绘计数


    /**
     * Every mode except 6 writes timer slot 8, to 1 or, for mode 3, to 0; mode 6 clears the screen
     * and leaves slot 8 unchanged. Any other value does nothing.
     */
    public static final void setMode(int mode) {
        if (mode == 1) {    //幕布缓慢拉开，结束后关闭幕布效果
            stateMode = 1;
            stepCounter = 18;
            setTimer(1, 8);
        } else if (mode == 2) {    //幕布缓慢合拢，结束后清屏
            stateMode = 2;
            stepCounter = 0;
            setTimer(1, 8);
        } else if (mode == 4) {    //上下黑边快速展开
            curtainTopBase = 0;
            curtainBottomBase = 0;
            stateMode = 4;
            stepCounter = 0;
            setTimer(1, 8);
        } else if (mode == 5) {    //上下黑边快速收回
            curtainTopBase = 64;
            curtainBottomBase = 32;
            stateMode = 5;
            stepCounter = 18;
            setTimer(1, 8);
        } else if (mode == 0) {    //保持上下黑边
            stepCounter = 0;
            curtainTopBase = 64;
            curtainBottomBase = 32;
            stateMode = 0;
            setTimer(1, 8);
        } else if (mode == 3) {    //关闭幕布效果
            stateMode = 3;
            curtainTopBase = 0;
            curtainBottomBase = 0;
            stepCounter = 0;
            setTimer(0, 8);
        } else if (mode == 6) {    //清屏
            GameUtils.fillBand(GameCanvas.currentGraphics, 0, 0, 320);
            stateMode = 6;
        }
    }

    /**
     * Moves stepCounter one step per call and chains modes at the ends: 1 goes to 3 (off), 2 goes
     * to 6, 4 settles in 0, and 5 goes to 3.
     */
    public static final void drawCurtain(Graphics g) {
        int topHeight = 0;
        int bottomHeight = 0;
        if (stateMode == 1) {
            --stepCounter;
            if (stepCounter < 0) {
                stepCounter = 0;
                setMode(3);
            }
        } else if (stateMode == 2) {
            ++stepCounter;
            if (stepCounter > 18) {
                stepCounter = 18;
                setMode(6);
            }
        } else if (stateMode == 4) {
            ++stepCounter;
            if (stepCounter > 18) {
                stepCounter = 18;
                setMode(0);
            }
        } else if (stateMode == 5) {
            --stepCounter;
            if (stepCounter < 0) {
                stepCounter = 0;
                setMode(3);
            }
        } else if (stateMode == 0) {
            stepCounter = 0;
        }
        //stateMode 1 2 0绘制全屏幕布
        int s = 0;
        // Heights run from the base up to 161, so two bars meet at step 18. Example mode 0 with
        // bases 64 and 32 at step 0: bars of 64 on top and 32 below. Modes 2 and 1 use the bases
        // left by an earlier mode; with bases 0, step 9 gives 9*161/18 = 80.
        if (stateMode == 2 || stateMode == 1 || stateMode == 0) {
            s = stepCounter > 18 ? 18 : stepCounter;
            topHeight = curtainTopBase + s * (160 - curtainTopBase + 1) / 18;
            bottomHeight = curtainBottomBase + s * (160 - curtainBottomBase + 1) / 18;
        } else if (stateMode == 4 || stateMode == 5) {
            s = stepCounter;
            topHeight = s * 64 / 18;
            bottomHeight = s * 32 / 18;
        }
        g.setClip(0, 0, 240, 320);

        GameUtils.fillQuad(g, 0, 0, 240, topHeight, blackColor);// 上幕布
        GameUtils.fillQuad(g, 0, 320 - bottomHeight, 240, bottomHeight, blackColor);    // 下幕布

        // The two shaded edge lines are skipped only at the final step, when the bars cover the
        // whole screen.
        if (s != 18) {    //绘制边缘线条

            g.setColor(4276545);
            g.drawLine(0, topHeight, 240, topHeight);//1像素
            g.drawLine(0, 320 - bottomHeight - 1, 240, 320 - bottomHeight - 1);
            g.setColor(6974058);
            g.drawLine(0, topHeight + 1, 240, topHeight + 1);//第2像素
            g.drawLine(0, 320 - bottomHeight - 2, 240, 320 - bottomHeight - 2);
        }

    }

    /**
     * A zero argument keeps the previous value; the delay is divided by 70, so 700 gives 10 calls
     * of updateShake.
     */
    public static final void setShake(int shakeWidth, int shakeDelay) {
        if (shakeWidth != 0) {
            shakeAmount = shakeWidth;
        }

        if (shakeDelay != 0) {
            shakeTimer = shakeDelay / 70;
        }

    }

    /**
     * Alternates the sign each call, so an even number of calls adds and subtracts the same amount
     * and the camera ends where it began, apart from any other movement.
     */
    public static final void updateShake() {
        if (shakeTimer > 0) {
            if ((shakeTimer & 1) == 0) {
                Camera.cameraX += shakeAmount;
                Camera.cameraY += shakeAmount;
            } else {
                Camera.cameraX -= shakeAmount;
                Camera.cameraY -= shakeAmount;
            }
            --shakeTimer;
        }
    }

    /**
     * Setting timer slot 2 makes drawEffects start calling drawWipe; the geometry comes from
     * startWipe.
     */
    public static final void setWipeDirection(byte direction) {
        wipeDirection = direction;
        setTimer(1, 2);
    }

    public static final void startWipe(int x, int y, int width, int height, int step, boolean horizontal) {
        wipeX = x;
        wipeY = y;
        wipeWidth = width;
        wipeHeight = height;
        wipeStep = step;
        if (horizontal) {
            // One extra block covers a partial remainder, e.g. 240/16+1 = 16 blocks.
            wipeCount = wipeWidth / wipeStep + 1;
        } else {
            wipeCount = wipeHeight / wipeStep + 1;
        }

        wipeHorizontal = horizontal;
        wipeTick = 0;
    }

    /**
     * Returns true while the wipe is still drawing; once wipeTick leaves the range from -wipeWidth
     * to 2*wipeWidth it turns slot 2 off, sets the direction to -1 and resets the tick. The range
     * uses wipeWidth even for vertical wipes.
     */
    private static boolean drawWipe(Graphics g) {
        int edge;
        int block;
        boolean result;
        ++wipeTick;
        if (wipeTick >= -wipeWidth && wipeTick < 2 * wipeWidth) {
            g.setClip(wipeX, wipeY, wipeWidth, wipeHeight);
            g.setColor(0);
            // Direction 0 makes the edge shrink from wipeStep as ticks grow; any other direction
            // makes it grow with the tick. Each block subtracts its index, so later blocks trail
            // by one pixel each, and widths of zero or less draw nothing in Graphics.fillRect.
            edge = wipeDirection == 0 ? wipeStep - wipeTick : wipeTick;
            if (wipeHorizontal) {
                for (block = 0; block < wipeCount; ++block) {
                    g.fillRect(wipeX + block * wipeStep, wipeY, edge - block, wipeHeight);
                }
            } else {
                for (block = 0; block < wipeCount; ++block) {
                    g.fillRect(wipeX, wipeY + block * wipeStep, wipeWidth, edge - block);
                }
            }
            result = true;
        } else {
            setTimer(0, 2);
            wipeDirection = -1;
            wipeTick = 0;
            result = false;
        }
        return result;
    }

    /**
     * Rebuilds the four-corner polygon that drawFade fills, so it must run before a fade that
     * should cover something other than the full screen.
     */
    public static final void setViewBounds(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        polyX = new int[]{viewX, viewX + viewWidth, viewX + viewWidth, viewX};
        polyY = new int[]{y, y, y + viewHeight, y + viewHeight};
    }

    /**
     * Alpha rises by fadeSpeed up to 255 and stays there while fadeDirection is 1; otherwise it
     * falls, and on reaching 0 the view bounds go back to full screen and timer slot 10 is
     * cleared, ending the fade.
     */
    public static final void drawFade(Graphics g, int x, int y, int width, int height) {
        if (fadeDirection == 1) {
            fadeAlpha += fadeSpeed;
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
            }
        } else {
            fadeAlpha -= fadeSpeed;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                setViewBounds(0, 0, 240, 320);
                setTimer(0, 10);
            }
        }

        // Alpha takes the top byte of the ARGB colour, e.g. alpha 128 over colour 0 gives
        // 0x80000000.
        int argb = fadeColor | fadeAlpha << 24;
        g.setClip(x, y, width, height);
        GameCanvas.directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, argb);
    }

    /**
     * Coordinates are in world space; calls past the twentieth line are dropped without notice.
     */
    public static final void addLine(int color, int x1, int y1, int x2, int y2) {
        if (lineCount < 20) {
            lineData[lineCount * 5] = color;
            lineData[lineCount * 5 + 1] = x1;
            lineData[lineCount * 5 + 2] = y1;
            lineData[lineCount * 5 + 3] = x2;
            lineData[lineCount * 5 + 4] = y2;
            ++lineCount;
        }
    }

    /**
     * Drains the list from the last line to the first, so each queued line is drawn once and
     * lineCount ends at 0. World coordinates become screen ones by subtracting the camera
     * position, and the colour is ORed with a fixed alpha byte.
     */
    public static final void drawLines(Graphics g) {
        while (lineCount > 0) {
            --lineCount;
            g.setClip(0, 0, 240, 320);
            GameCanvas.directGraphics.setARGBColor(lineData[lineCount * 5] | 0x8d000000);
            g.drawLine(lineData[lineCount * 5 + 1] - Camera.cameraX, lineData[lineCount * 5 + 2] - Camera.cameraY, lineData[lineCount * 5 + 3] - Camera.cameraX, lineData[lineCount * 5 + 4] - Camera.cameraY);
        }
    }

    /**
     * The value comes first and the slot second; slots outside 0 to 18 are ignored.
     */
    public static final void setTimer(int timer, int timerId) {
        if (timerId >= 0 && timerId < 19) {
            effectTimers[timerId] = timer;
        }

    }

    public static final void clearTimer(int timerId) {
        if (timerId >= 0 && timerId < 19) {
            effectTimers[timerId] = 0;
        }

    }

    /**
     * Returns the live array, so writes through it change the effect state directly.
     */
    public static final int[] getTimers() {
        return effectTimers;
    }

    public static final void clearTimers() {
        for (int i = 0; i < effectTimers.length; ++i) {
            effectTimers[i] = 0;
        }
    }

    public static final void startEffect(int timerId) { //打开一个特效计数器
        setTimer(1, timerId);
    }

    /**
     * Reads frameTick plus one without changing it.
     */
    public static final int nextTick() {
        return frameTick + 1;
    }

    public static final void reset() { //关卡开始时清除特效与窗口
        clearTimers();
        clearWindows();
        menuWindow = -1;
    }

    /**
     * The order sets the stacking: the wipe is drawn first, the curtain over it and the fade on
     * top.
     */
    public static final void drawEffects(Graphics g) {
        if (effectTimers[2] > 0) {
            drawWipe(g);
        }

        if (effectTimers[8] > 0) {
            drawCurtain(g);
        }

        if (effectTimers[10] > 0) {
            drawFade(g, viewX, viewY, viewWidth, viewHeight);
        }

    }

    public static final void setPaused(boolean isPaused) {
        if (paused != isPaused) {
            paused = isPaused;

        }
    }

    /**
     * Takes the first free slot and returns its index, or -1 when all six are in use. Types 2, 4,
     * 5 and 6 start columns 6 and 7 as inset counters; other types leave those columns as they
     * were. Example type 2 with width 180 and height 120: 180/2/6-1 = 14 and 120/2/6-1 = 9.
     */
    public static final int addWindow(int x, int y, int width, int height, int type, int fillColor, int flag) {
        int slot = 0;

        int winId = -1;// 保存窗口id
        while (slot < 6) {
            //只是设定了各项初始值
            if (windows[slot][0] == 0) {
                windows[slot][0] = type;// 窗口动画类型
                windows[slot][1] = x; // 窗口X坐标
                windows[slot][2] = y; // 窗口Y坐标
                windows[slot][3] = width; // 窗口宽度
                windows[slot][4] = height; // 窗口高度
                windows[slot][5] = fillColor; // 窗口内填充色
                if (windows[slot][0] == 4) {
                    windows[slot][6] = width / 4 - 1; // 窗口x坐标收缩值
                    windows[slot][7] = height / 4 - 1; // 窗口Y坐标收缩值
                } else if (windows[slot][0] == 2) {
                    windows[slot][6] = width / 2 / 6 - 1;
                    windows[slot][7] = height / 2 / 6 - 1;
                } else if (windows[slot][0] == 6) {
                    windows[slot][6] = 0;
                    windows[slot][7] = height / 2 / 4 - 1;
                } else if (windows[slot][0] == 5) {
                    windows[slot][6] = width / 2 / 4 - 1;
                    windows[slot][7] = 0;
                }

                windows[slot][8] = flag; // 周期标志
                winId = slot;
                slot = 6;    //跳出，记录下第一个空闲的窗口位置
            }

            ++slot;    //继续找...
        }
        return winId;
    }

    /**
     * Frees the slots through column 0 only; the other columns keep old values until addWindow
     * reuses the slot.
     */
    public static final void clearWindows() {
        int i;
        if (windows == null) {
            return;
        }

        for (i = 0; i < 6; ++i) {
            windows[i][0] = 0;
        }
    }

    /**
     * The index must be below 6; a negative one is ignored.
     */
    public static final void closeWindow(int idx) {
        if (windows == null || idx < 0) {
            return;
        }

        windows[idx][0] = 0;
        windows[idx][6] = 0;
    }

    /**
     * Starts closing with the animation matching how the window opened: 2 becomes 3, 5 becomes 7
     * and 6 becomes 8. Any other recorded type leaves the state unchanged.
     */
    public static final void activateWindow(int idx) {
        if (windows == null) {
            return;
        }

        if (windows[idx][9] == 2) {
            windows[idx][0] = 3;
        } else if (windows[idx][9] == 5) {
            windows[idx][0] = 7;
        } else if (windows[idx][9] == 6) {
            windows[idx][0] = 8;
        }

    }

    public static final void drawWindows(Graphics g) {
        int i = 0;

        // The clip is reset before each window is drawn; free slots fall to the default case and
        // draw nothing.
        g.setClip(0, 0, 240, 320);
        if (windows == null) {
            return;
        }

        while (i < 6) {
            drawWindow(g, i);
            ++i;
        }

    }

    public static final void drawWindow(Graphics g, int idx) {
        int pass;
        int offsetX;
        int offsetY;
        int maxX;
        int maxY;

        if (idx < 0) {
            Debug.check(false, "windowID 不正确");
            return;
        }

        switch (windows[idx][0]) {

            // Fully open window: drawn plainly each call with type 0, so the fill and border are
            // included.
            case 1:    // 窗口完全展开

                drawWindowFrame(g, windows[idx][1], windows[idx][2], windows[idx][3], windows[idx][4], windows[idx][5], 0);
                ++windowRedraws;
                if (windowRedraws > 3) {
                    break;
                }
                break;
            // 窗口展开
            case 2:
            case 5:
            // Each call runs repeatCount passes but draws only on the last, so the inset drops
            // several steps per frame. Example type 2 with counter 14 and repeatCount 2: pass 0
            // lowers it to 13 without drawing, pass 1 draws at inset 13*6 = 78 and lowers it to
            // 12. When both counters reach 0 the type is saved in column 9 and the state becomes
            // 1.
            case 6: {
                windowRedraws = 0;

                pass = 0;
                while (pass < repeatCount) {
                    if (windows[idx][0] == 2) {
                        offsetX = windows[idx][6] * 6;
                        offsetY = windows[idx][7] * 6;
                    } else {
                        offsetX = windows[idx][6] * 4;
                        offsetY = windows[idx][7] * 4;
                    }

                    if (pass == repeatCount - 1) {
                        drawWindowFrame(g, windows[idx][1] + offsetX, windows[idx][2] + offsetY, windows[idx][3] - offsetX * 2, windows[idx][4] - offsetY * 2, windows[idx][5], 0);
                    }

                    if (windows[idx][0] == 2) {
                        if (windows[idx][6] > 0) {
                            --windows[idx][6];
                        }
                        if (windows[idx][7] > 0) {
                            --windows[idx][7];
                        }

                    } else if (windows[idx][0] == 5) {
                        if (windows[idx][6] > 0) {
                            --windows[idx][6];
                        }
                    } else if (windows[idx][0] == 6 && windows[idx][7] > 0) {
                        --windows[idx][7];
                    }

                    if (windows[idx][0] != 1 && windows[idx][6] == 0 && windows[idx][7] == 0) { // 只记下展开的类型
                        windows[idx][9] = windows[idx][0];
                        windows[idx][0] = 1;
                    }
                    pass++;
                }
                break;
            }
            // 窗口收起，结束后移除窗口
            case 3:
            case 7:
            // Closing grows the counters up to half the size divided by the step, less one, then
            // frees the slot by writing state 0. States 3, 7 and 8 all use the 4-pixel step, e.g.
            // width 180 gives a limit of 180/2/4-1 = 21, an inset of 84.
            case 8: {
                windowRedraws = 0;

                pass = 0;
                while (pass < repeatCount) {
                    if (windows[idx][0] == 2) {
                        offsetX = windows[idx][6] * 6;
                        offsetY = windows[idx][7] * 6;
                        maxX = windows[idx][3] / 2 / 6 - 1;
                        maxY = windows[idx][4] / 2 / 6 - 1;
                    } else {
                        offsetX = windows[idx][6] * 4;
                        offsetY = windows[idx][7] * 4;
                        maxX = windows[idx][3] / 2 / 4 - 1;
                        maxY = windows[idx][4] / 2 / 4 - 1;
                    }

                    if (pass == repeatCount - 1) {
                        drawWindowFrame(g, windows[idx][1] + offsetX, windows[idx][2] + offsetY, windows[idx][3] - offsetX * 2, windows[idx][4] - offsetY * 2, windows[idx][5], 0);
                    }
                    if (windows[idx][0] == 3) {
                        if (windows[idx][6] < maxX) {
                            ++windows[idx][6];
                        }
                        if (windows[idx][7] < maxY) {
                            ++windows[idx][7];
                        }
                    } else if (windows[idx][0] == 7) {
                        if (windows[idx][6] < maxX) {
                            ++windows[idx][6];
                        }
                    } else if (windows[idx][0] == 8 && windows[idx][7] < maxY) {
                        ++windows[idx][7];
                    }

                    if (windows[idx][0] == 3) {
                        if (windows[idx][6] == maxX && windows[idx][7] == maxY) {
                            windows[idx][0] = 0;
                        }
                    } else if (windows[idx][0] == 7) {
                        if (windows[idx][6] == maxX) {
                            windows[idx][0] = 0;
                        }
                    } else if (windows[idx][0] == 8 && windows[idx][7] == maxY) {
                        windows[idx][0] = 0;
                    }
                    pass++;
                }
                break;
            }
            // 窗口往复缩放
            case 4:
                // Pulses between the full size and a quarter inset on each side, one pixel per
                // pass and three passes per call; column 8 chooses the direction and flips at each
                // end. Passing type 4 to drawWindowFrame leaves out the fill and the border, so
                // only the corner images are drawn.
                windowRedraws = 0;
                int cycles = 3; // 往复缩放的重复次数
                if (windows[idx][8] == 0) {    //收缩阶段
                    for (int i = 0; i < cycles; ++i) {
                        offsetX = windows[idx][6];
                        offsetY = windows[idx][7];
                        if (i == cycles - 1) {
                            drawWindowFrame(g, windows[idx][1] + offsetX, windows[idx][2] + offsetY, windows[idx][3] - offsetX * 2, windows[idx][4] - offsetY * 2, windows[idx][5], windows[idx][0]);
                        }

                        if (windows[idx][6] < windows[idx][3] / 4 - 1)//一次增1
                        {
                            ++windows[idx][6];
                        }

                        if (windows[idx][7] < windows[idx][4] / 4 - 1) {
                            ++windows[idx][7];
                        }

                        if (windows[idx][6] == windows[idx][3] / 4 - 1 && windows[idx][7] == windows[idx][4] / 4 - 1) {
                            windows[idx][8] = 1;
                        }
                    }
                } else {
                    for (pass = 0; pass < cycles; ++pass) {
                        offsetX = windows[idx][6];
                        offsetY = windows[idx][7];
                        if (pass == cycles - 1) {
                            drawWindowFrame(g, windows[idx][1] + offsetX, windows[idx][2] + offsetY, windows[idx][3] - offsetX * 2, windows[idx][4] - offsetY * 2, windows[idx][5], windows[idx][0]);
                        }

                        if (windows[idx][6] > 0) {
                            --windows[idx][6];
                        }

                        if (windows[idx][7] > 0) {
                            --windows[idx][7];
                        }

                        if (windows[idx][6] == 0 && windows[idx][7] == 0) {
                            windows[idx][8] = 0;
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

//填补外框，对话框绘制主流程
    public static final void drawWindowFrame(Graphics g, int x, int y, int width, int height, int clr, int type) {
        // The fill reaches 2 pixels beyond the frame on each side (width plus 5 from x-2); the
        // corner image is centred on each corner and flipped or rotated for the other three, and
        // it is skipped when no image is loaded.
        if (type != 4) {
            GameUtils.fillQuad(g, x - 2, y - 2, width + 5, height + 5, clr);

            drawBorderLines(g, x, y, width, height);//画边框
        }

        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        if (GameCanvas.spareImages != null && GameCanvas.spareImages[0] != null) {
            int cornerHalfW = GameCanvas.spareImages[0].getWidth() >> 1;    //四角图片的半宽
            int cornerHalfH = GameCanvas.spareImages[0].getHeight() >> 1;

            g.drawImage(GameCanvas.spareImages[0], x - cornerHalfW, y - cornerHalfH, Graphics.LEFT | Graphics.TOP);
            directGraphics.drawImage(GameCanvas.spareImages[0], x - cornerHalfW, y + height - cornerHalfH, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_VERTICAL);
            directGraphics.drawImage(GameCanvas.spareImages[0], x + width - cornerHalfW, y - cornerHalfH, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
            directGraphics.drawImage(GameCanvas.spareImages[0], x + width - cornerHalfW, y + height - cornerHalfH, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_180);
        }
    }

    //绘制对话框的双层边框线
    private static void drawBorderLines(Graphics g, int x, int y, int width, int height) {

        g.setColor(10629659);
        g.drawLine(x, y - 4, x + width, y - 4);    //上
        g.drawLine(x, y - 5, x + width, y - 5);

        g.drawLine(x, y + height + 4, x + width, y + height + 4);//下
        g.drawLine(x, y + height + 5, x + width, y + height + 5);

        g.drawLine(x - 4, y, x - 4, y + height);//左
        g.drawLine(x - 5, y, x - 5, y + height);

        g.drawLine(x + width + 4, y, x + width + 4, y + height);
        g.drawLine(x + width + 5, y, x + width + 5, y + height);    //右

        // 绘制内侧边框线条
        g.setColor(8655378);
        g.drawLine(x, y - 3, x + width, y - 3);    //第二层

        g.drawLine(x, y + height + 3, x + width, y + height + 3);
        g.drawLine(x - 3, y, x - 3, y + height);
        g.drawLine(x + width + 3, y, x + width + 3, y + height);
    }
}
