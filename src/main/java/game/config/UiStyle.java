/*
 * Creates the three system fonts once, at class load. lineHeight, one pixel less than the small
 * font's height, spaces stacked text. The static block measures a CJK character, stores the
 * baseline and builds a sixteen-entry colour table.
 */
package game.config;

import javax.microedition.lcdui.Font;

public final class UiStyle 
{
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final int lineHeight = smallFont.getHeight() - 1;
    private static final int baseline;
    public static final int[] palette;
    static 
    {

        smallFont.stringWidth("宽");
        baseline = smallFont.getBaselinePosition();
        palette = new int[]{65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960};
    }
}
