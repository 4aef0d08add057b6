/*
 * Turns a focus point into the top-left corner of a 240x320 view, keeps that corner inside
 * optional limit and world rectangles and inside the tile map, then either snaps the camera there
 * or moves it part of the way on each call. All state is public and static: callers set the focus
 * and the rectangle flags, call updateCamera, then read cameraX, cameraY and viewRect. The screen
 * effects code also reads cameraX and cameraY and nudges them for shake.
 */
package game.render;

import game.GameCanvas;
import game.object.Actor;

public final class Camera {

    /**
     * The focus is the point meant to sit at the view centre, so the default 120,160 is half of
     * the 240x320 view and gives a target corner of 0,0.
     */
    public static int focusX = 120;
    public static int focusY = 160;
    public static int cameraX; //cameraX，cameraY相机坐标= 屏幕左上角的绝对坐标
    public static int cameraY;
    /**
     * Rebuilt from cameraX and cameraY at the end of every updateCamera call, as left, top,
     * left+240 and top+320, each cast to short.
     */
    public static short[] viewRect = new short[4]; // 相机当前可视矩形，左上角与右下角坐标
    public static short[] limitRect = new short[4]; // 相机限制矩形，左上角与右下角坐标
    public static short[] worldRect = new short[4]; // 世界限制矩形，左上角与右下角坐标
    public static boolean useLimitRect; //使用limitRect约束
    public static boolean useWorldRect; //使用worldRect约束
    public static Actor target; // 主控角色对象

    /**
     * With smooth false the camera jumps to the clamped target and the focus is pulled back to
     * match it; with smooth true only cameraX and cameraY move, and the focus stays where the
     * caller put it.
     */
    public static final void updateCamera(boolean smooth) {
        int targetX = focusX - 120;
        int targetY = focusY - 160;
        if (useLimitRect || useWorldRect) {
            // When both rectangles are on, only the horizontal bounds are intersected, and the
            // result is written back into limitRect, so it persists after this call; the vertical
            // bounds come from worldRect alone.
            if (useLimitRect && useWorldRect) {
                // 取两个矩形的交集
                if (worldRect[0] >= limitRect[0]) {
                    limitRect[0] = worldRect[0];
                }

                if (worldRect[2] <= limitRect[2]) {
                    limitRect[2] = worldRect[2];
                }

                if (targetX < limitRect[0]) {
                    targetX = limitRect[0];
                }

                // Keeps the right edge of the 240-wide view inside the rectangle, e.g. a right
                // bound of 1000 caps targetX at 759.
                if (targetX >= limitRect[2] - 240) {
                    targetX = limitRect[2] - 240 - 1;
                }

                if (targetY < worldRect[1]) {
                    targetY = worldRect[1];
                }

                if (targetY >= worldRect[3] - 320) {
                    targetY = worldRect[3] - 320 - 1;
                }
            } else if (useWorldRect) {
                if (targetX < worldRect[0]) {
                    targetX = worldRect[0];
                }

                if (targetX >= worldRect[2] - 240) {
                    targetX = worldRect[2] - 240 - 1;
                }

                if (targetY < worldRect[1]) {
                    targetY = worldRect[1];
                }

                if (targetY >= worldRect[3] - 320) {
                    targetY = worldRect[3] - 320 - 1;
                }
            } else if (useLimitRect) {
                if (targetX < limitRect[0]) {
                    targetX = limitRect[0];
                }

                if (targetX >= limitRect[2] - 240) {
                    targetX = limitRect[2] - 240 - 1;
                }

                if (targetY < limitRect[1]) {
                    targetY = limitRect[1];
                }

                if (targetY >= limitRect[3] - 320) {
                    targetY = limitRect[3] - 320 - 1;
                }
            }

            // The map clamp runs after the rectangle clamps, so map size has the last word; if the
            // map is narrower than 240, say 200, targetX is first set to 0 and then to 200-241 =
            // -41.
            if (targetX < 0) {
                targetX = 0;
            }

            if (targetX >= GameCanvas.mapManager.tileMap.width - 240) {
                targetX = GameCanvas.mapManager.tileMap.width - 240 - 1;
            }

            if (targetY < 0) {
                targetY = 0;
            }

            if (targetY >= GameCanvas.mapManager.tileMap.height - 320) {
                targetY = GameCanvas.mapManager.tileMap.height - 320 - 1;
            }
        } else {
            if (targetX < 0) {
                targetX = 0;
            }

            if (targetX >= GameCanvas.mapManager.tileMap.width - 240) {
                targetX = GameCanvas.mapManager.tileMap.width - 240 - 1;
            }

            if (targetY < 0) {
                targetY = 0;
            }

            if (targetY >= GameCanvas.mapManager.tileMap.height - 320) {
                targetY = GameCanvas.mapManager.tileMap.height - 320 - 1;
            }
        }

        // The larger axis is capped at 30 pixels and the other keeps the same ratio through an
        // 8-bit fixed-point slope. Example dx=90, dy=45: slope = (45<<8)/90 = 128, dx becomes 30,
        // dy = 30*128>>8 = 15; the camera then moves 30-15 = 15 and 15-7 = 8. Because v - v/2
        // rounds up in size, a remaining step of 1 still moves 1 pixel, so the target is reached.
        if (smooth) {
            int dx = targetX - cameraX;
            int dy = targetY - cameraY;
            int absDx = dx >= 0 ? dx : -dx;
            int absDy = dy >= 0 ? dy : -dy;
            int slope;
            // 单帧移动量限制在30像素内，按8位定点比例缩放另一轴
            if (absDx > absDy) {
                if (absDx > 30) {
                    slope = (dy << 8) / dx;
                    dx = dx > 0 ? 30 : -30;
                    dy = dx * slope >> 8;
                }
            } else if (absDy > 30) {
                slope = (dx << 8) / dy;
                dy = dy > 0 ? 30 : -30;
                dx = dy * slope >> 8;
            }

            cameraX += dx - dx / 2;
            cameraY += dy - dy / 2;
        } else {
            cameraX = targetX;
            cameraY = targetY;
            focusX = targetX + 120;
            focusY = targetY + 160;
        }

        viewRect[0] = (short) cameraX;
        viewRect[1] = (short) cameraY;
        viewRect[2] = (short) (cameraX + 240);
        viewRect[3] = (short) (cameraY + 320);
    }

    /**
     * Only stores the point; the camera follows it on the next updateCamera call.
     */
    public static final void setFocus(int x, int y) {
        //静默的更改焦点坐标
        focusX = x;
        focusY = y;
    }
}
