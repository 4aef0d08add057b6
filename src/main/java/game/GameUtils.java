/*
 * Static helpers for a fixed 240 by 320 screen: image loading, random ranges, box overlap on
 * four-element short arrays, text layout and drawing, digit-strip numbers, byte decoding,
 * short-array streaming, tile line-of-sight and simple steering. Helpers that narrow the clip
 * restore the full-screen clip before returning. The marquee keeps its offset and text in static
 * fields, so it advances one step per call and restarts when given new text; splitString likewise
 * reuses one static buffer.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.config.UiStyle;
import game.object.Actor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
    static Random random = new Random();
    /**
     * Marquee state kept between drawScrollingText calls.
     */
    private static int scrollOffset = 0;
    private static String scrollText = "";
    public static Image digitImage;
    public static Image cursorImage;

    /**
     * Returns null after printing the trace if "/bin/<s>.png" cannot be loaded.
     */
    public final static Image loadImage(String s) {
        Image image = null;

        try {
            image = Image.createImage("/bin/" + s + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return image;
    }

    /**
     * Both bounds are inclusive: min 2 and max 5 give abs(r) % 4 + 2.
     */
    public final static int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Boxes are {x1, y1, x2, y2} with inclusive edges, so boxes that only touch count as
     * overlapping; a box whose two x values are equal never overlaps anything.
     */
    public final static boolean rectsIntersect(short[] rect1, short[] rect2) {
        if (rect1[0] != rect1[2] && rect2[0] != rect2[2] && rect1[0] <= rect2[2]
                && rect1[2] >= rect2[0] && rect1[1] <= rect2[3]
                && rect1[3] >= rect2[1]) {
            return true;
        } else {
            return false;
        }
    }

    public final static void offsetRect(short[] rect, int dx, int dy) {
        rect[0] += dx;
        rect[2] += dx;
        rect[1] += dy;
        rect[3] += dy;
    }

    public final static void fillBand(Graphics g, int color, int y, int height) {
        g.setClip(0, y, 240, height);
        g.setColor(color);
        g.fillRect(0, y, 240, height);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * DirectGraphics takes an ARGB colour, so the top byte of color sets the opacity.
     */
    public final static void fillQuad(Graphics g, int x, int y, int w, int h, int color) {
        int[] xValues = {x, x + w, x + w, x};
        int[] yValues = {y, y, y + h, y + h};
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(xValues, 0, yValues, 0, 4, color);
    }

    /**
     * Big-endian: the byte at offset is the most significant. Masking after each shift stops sign
     * bits from spreading; only lengths 1 and 2 are then sign-extended, so {0xFF, 0xFE} with
     * length 2 gives -2.
     */
    public final static int bytesToInt(byte[] bytes, int offset, int length) {
        int value = 0;
        int shift;

        for (int i = length - 1; i >= 0; --i) {
            shift = ((length - i - 1) << 3);
            value |= (((bytes[offset + i]) << shift) & (0xFF << shift));
        }

        switch (length) {
            case 1:
                value = (byte) value;
                break;
            case 2:
                value = (short) value;
                break;
            case 4:
                break;
            default:
                break;
        }

        return value;
    }

    public final static void drawScrollingText(Graphics g, String text, int x, int y, int width, int height, int color, int outlineColor) {
        if (text == null || text == "") {
            return;
        }

        if (!scrollText.equals(text)) {
            // New text restarts from its left edge.
            scrollOffset = 0;
            scrollText = text;
        }

        g.setClip(x, y, width - 3, height);
        drawCenteredText(g, text, x - scrollOffset, y, Graphics.TOP | Graphics.LEFT, color, outlineColor);
        scrollOffset += 6;

        // Once past the text's width, the offset jumps to -width and the text re-enters from the
        // right; with width 100 and text 50 wide it runs 0, 6, ..., 54, then -100.
        if (scrollOffset > UiStyle.smallFont.stringWidth(text)) {
            scrollOffset = -width;
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * The strip holds 11 equal cells, digits 0 to 9 then '-'; position[1] and position[2] are x
     * and y. Each character clips to one cell and draws the whole strip shifted so its cell lands
     * there: with 8-pixel cells, '7' at x 100 draws the strip at 44. Other anchors draw nothing.
     */
    public final static void drawDigits(Graphics g, Image image, String digits, int[] position, int anchor) {
        int digitWidth = image.getWidth() / 11;
        int digitHeight = image.getHeight();
        int baseX = position[1];
        int baseY = position[2];
        int i = 0;

        while (i < digits.length()) {
            int digitValue = 0;

            switch (digits.charAt(i)) {
                case '-':
                    digitValue = 10;
                    break;
                default:
                    digitValue = digits.charAt(i) - 48;
                    break;
            }

            if (anchor == (Graphics.TOP | Graphics.LEFT)) {
                g.setClip(baseX + i * digitWidth, baseY, digitWidth, digitHeight);
                g.drawImage(image, baseX + i * digitWidth - digitValue * digitWidth, baseY, anchor);
            } else if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
                g.setClip(baseX + i * digitWidth - digitWidth / 2, baseY - digitHeight / 2, digitWidth, digitHeight);
                g.drawImage(image, baseX + i * digitWidth - digitValue * digitWidth - digitWidth / 2, baseY - digitHeight / 2, Graphics.TOP | Graphics.LEFT);
            }

            ++i;
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * The layout is a short count followed by the elements, read back by readShortArray; an array
     * of more than 32767 elements would not round-trip.
     */
    public final static void writeShortArray(short[] array, DataOutputStream out) throws Exception {
        int length = array.length;

        out.writeShort(length);

        for (int i = 0; i < length; ++i) {
            out.writeShort(array[i]);
        }
    }

    public final static short[] readShortArray(DataInputStream in) throws Exception {
        short length = in.readShort();
        short[] array = new short[length];

        for (int i = 0; i < length; ++i) {
            array[i] = in.readShort();
        }

        return array;
    }

    /**
     * Masking low stops its sign bits from covering high: 0x01 and 0xFF give 511, not -1.
     */
    public final static short bytesToShort(byte high, byte low) {
        return (short) ((((high) << 8) | ((low) & 0xFF)));
    }

    /**
     * An x of -1 centres the text on the 240-pixel screen, using the small font's width.
     */
    public final static void drawCenteredText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        if (x == -1) {
            x = (240 - UiStyle.smallFont.stringWidth(text)) / 2;
        }

        g.setFont(UiStyle.smallFont);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Steps in 8.8 fixed point, about every half 16-pixel tile along the longer axis, and tests
     * every sample except the start for tile id 10. For example, (0,0) to (64,32) takes max(4, 2)
     * * 2 = 8 steps of 8 by 4 pixels, ending on (64,32).
     */
    public final static boolean isPathClear(int startX, int startY, int endX, int endY) {
        int deltaX = endX - startX;
        int deltaY = endY - startY;

        int steps = Math.max(Math.abs(deltaX / 16), Math.abs(deltaY / 16));
        steps <<= 1;
        int stepCount;

        if (steps < 1) {
            stepCount = 1;
        } else {
            stepCount = steps;
        }

        int stepX = (deltaX << 8) / stepCount;
        int stepY = (deltaY << 8) / stepCount;
        int curX = startX << 8;
        int curY = startY << 8;

        for (int i = 0; i < stepCount; ++i) {
            curX += stepX;
            curY += stepY;

            int tileId = GameCanvas.mapManager.tileMap.tileAt((curX >> 8) / 16, (curY >> 8) / 16);

            if (tileId == 10) {
                return false;
            }
        }

        return true;
    }

    /**
     * Greedy per-character wrap, so words may be split; '|' forces a break and is dropped. A
     * character wider than maxWidth arriving on an empty line pushes an empty line first. Returns
     * null, not an empty array, for empty text.
     */
    public final static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector(10, 5);
        StringBuffer lineBuffer = new StringBuffer("");
        int textLength = text.length();
        int i = 0;

        while (i < textLength) {
            char character = text.charAt(i);

            if (character == 124) {
                lines.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());
            } else {
                int currentWidth = font.stringWidth(lineBuffer.toString());
                int charWidth = font.charWidth(character);

                if (currentWidth + charWidth > maxWidth) {
                    lines.addElement(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());
                }

                lineBuffer.append(character);
            }

            ++i;
        }

        if (i == textLength && lineBuffer.length() > 0) {
            lines.addElement(lineBuffer.toString());
        }

        int lineCount = lines.size();

        if (lineCount > 0) {
            String[] lineArray = new String[lineCount];

            for (int j = 0; j < lineCount; ++j) {
                lineArray[j] = (String) lines.elementAt(j);
            }

            return lineArray;
        } else {
            return null;
        }
    }

    /**
     * An x of -1 centres each line separately.
     */
    public final static void drawLines(Graphics g, String[] lines, int x, int y, int color, int outlineColor, int anchor) {
        for (int i = 0; i < lines.length; ++i) {
            drawCenteredText(g, lines[i], x, y + UiStyle.lineHeight * i, anchor, color, outlineColor);
        }
    }

    /**
     * Octagonal estimate of the length, about max + 3/8 min: (30, 40) gives 70 - 15 - 7 + 3 = 51,
     * against a true 50.
     */
    public final static int approxDistance(int dx, int dy) {
        int absDx = dx >= 0 ? dx : -dx;
        int absDy = dy >= 0 ? dy : -dy;
        int minVal = absDx > absDy ? absDy : absDx;
        return absDx + absDy - (minVal >> 1) - (minVal >> 2) + (minVal >> 3);
    }

    /**
     * Returns true without touching velocity on arrival, at zero speed, or once the distance is
     * within speed << 8, so the check treats distance as 256 times finer than speed. Otherwise,
     * speed 2 toward a point 1024 to the right sets velX 512 and velY 0.
     */
    public final static boolean moveTowards(Actor actor, int targetX, int targetY, int speed) {
        int currentX = actor.posX;
        int currentY = actor.posY;
        int distance = approxDistance(targetX - currentX, targetY - currentY);

        if (distance == 0) {
            return true;
        }

        if (speed << 8 >= distance) {
            return true;
        }

        if (speed == 0) {
            return true;
        }

        int velocityX = speed * (targetX - currentX) / distance;
        int velocityY = speed * (targetY - currentY) / distance;

        actor.velX = velocityX << 8;
        actor.velY = velocityY << 8;
        return false;
    }

    /**
     * Shared by every splitString call.
     */
    static Vector splitParts = new Vector();
    static String[] lastSplit = null;

    /**
     * Each piece keeps its trailing delimiter: "a,b" on ',' gives {"a,", "b"}. A trailing
     * delimiter adds no empty piece, and empty input returns null.
     */
    public static final String[] splitString(String s, char delimiter) {
        lastSplit = null;
        splitParts.removeAllElements();

        int i = 0;
        int lastDelimiterIndex = 0;

        while (i < s.length()) {
            if (s.charAt(i) == delimiter) {
                splitParts.addElement(s.substring(lastDelimiterIndex, i + 1));
                // The character right after a delimiter is not checked as a delimiter.
                ++i;
                lastDelimiterIndex = i;
            }

            // At the last character, the text after the latest delimiter becomes the final piece.
            if (i == s.length() - 1 && lastDelimiterIndex <= i) {
                splitParts.addElement(s.substring(lastDelimiterIndex, i + 1));
            }

            ++i;
        }

        if (splitParts.size() > 0) {
            lastSplit = new String[splitParts.size()];
            splitParts.copyInto(lastSplit);
            return lastSplit;
        }

        return null;
    }
}
