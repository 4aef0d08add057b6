package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransformDrawer {
    public static final int[] transformMap = {
            0, 6, 3, 5, 2, 1, 7, 4
    };

    static {
        int[] rotations = {
                0, 90, 180, 270, 8192, 16384, 8282, 8462
        };
    }

    public static TransformDrawer instance;

    public static final TransformDrawer getInstance() {
        if (instance == null) {
            instance = new TransformDrawer();
        }
        return instance;
    }

    private TransformDrawer() {
    }


    public final void drawTransformedRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor, int rotate) {
        int rot = transformMap[rotate];
        if (x_src < 0) {
            x_src = 0;
        }
        if (y_src < 0) {
            y_src = 0;
        }
        if (x_src + width > img.getWidth()) {
            width -= x_src + width - img.getWidth();
        }
        if (y_src + height > img.getHeight()) {
            height -= y_src + height - img.getHeight();
        }
        g.setClip(0, 0, game.render.ScreenEffects.viewWidth, game.render.ScreenEffects.viewHeight);
        g.drawRegion(img, x_src, y_src, width, height, rot, x_dest, y_dest, anchor);
    }
}
