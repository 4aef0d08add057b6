// Stand-in for the Nokia UI API's DirectGraphics (served by no registry): draws through MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_180 = 180;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void setARGBColor(int argb) {
        g.setColor(argb & 0xFFFFFF);
    }

    /** Fills the polygon as a fan of triangles from its first point. */
    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        setARGBColor(argb);
        for (int i = 1; i + 1 < n; i++) {
            g.fillTriangle(xs[xOff], ys[yOff], xs[xOff + i], ys[yOff + i], xs[xOff + i + 1], ys[yOff + i + 1]);
        }
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR
                : manipulation == FLIP_VERTICAL ? Sprite.TRANS_MIRROR_ROT180
                : manipulation == ROTATE_180 ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
