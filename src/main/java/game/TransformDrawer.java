/*
 * Draws part of an image with one of eight Sprite transforms picked by index, trimming the source
 * rectangle to the image first; one lazily created instance is shared.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TransformDrawer {
    /**
     * Indexes 0 to 7 map to transforms, and a rotate value outside that range throws.
     */
    public static final int[] transformMap = {
            Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270
    };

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
        // Shrinks the region so it ends at the image edge: image width 100, x_src 80 and width 40
        // give width 20.
        if (x_src + width > img.getWidth()) {
            width -= x_src + width - img.getWidth();
        }
        if (y_src + height > img.getHeight()) {
            height -= y_src + height - img.getHeight();
        }
        // Resets the clip to the view size on each call, replacing any earlier clip.
        g.setClip(0, 0, game.render.ScreenEffects.viewWidth, game.render.ScreenEffects.viewHeight);
        g.drawRegion(img, x_src, y_src, width, height, rot, x_dest, y_dest, anchor);
    }
}
