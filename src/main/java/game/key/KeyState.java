/*
 * Keeps key input as bitmasks, refreshed by one update call per frame. Normally update copies
 * rawState into pressed and puts newly down bits in justPressed. While queueActive is set, it
 * instead plays a script from queue, four strings per step: key index, action, frames to hold, and
 * repeats. Query methods read the masks from the latest update.
 */
package game.key;

import game.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
    public static int pressed = 0;
    public static int justPressed = 0;
    public static int doubleTapped = 0;
    public static int lastPressed = 0;
    public static int frameCounter = 0;
    public static int rawState = 0;
    private static int[] keyHold = new int[6];
    public static Vector queue = new Vector();
    public static boolean queueActive = false;

    /**
     * Clears every mask and counter but leaves queue and queueActive alone.
     */
    public final static void reset() {
        pressed = 0;
        justPressed = 0;
        doubleTapped = 0;
        lastPressed = 0;
        frameCounter = 0;
        rawState = 0;
        for (int i = 0; i < keyHold.length; ++i) {
            keyHold[i] = 0;
        }
    }

    /**
     * Index n gives the bit of keypad digit n, 10 gives star and 11 gives pound, matching
     * gameKeyToBit; any other index gives -1, which sets every bit.
     */
    public final static int keypadIndexToMask(int key) {
        switch (key) {
            case 0:
                return 16;
            case 1:
                return 32;
            case 2:
                return 1;
            case 3:
                return 64;
            case 4:
                return 4;
            case 5:
                return 16384;
            case 6:
                return 8;
            case 7:
                return 256;
            case 8:
                return 2;
            case 9:
                return 512;
            case 10:
                return 1024;
            case 11:
                return 2048;
            default:
                return -1;
        }
    }

    public final static void update() {
        int currentState;

        if (queueActive) {
            // An empty queue ends the script and, if lastScreenId is 16, switches back to that
            // screen.
            if (queue.size() == 0) {
                queueActive = false;
                if (GameCanvas.lastScreenId == 16){
                    GameCanvas.switchScreen(GameCanvas.lastScreenId);
                }
                return;
            }
            int mask; 
            int duration = Integer.parseInt((String) queue.elementAt(2));
            int action = Integer.parseInt((String) queue.elementAt(1));
            int repeat = Integer.parseInt((String) queue.elementAt(3));
            int key = Integer.parseInt((String) queue.elementAt(0));
            currentState = mask = keypadIndexToMask(key);
            // Action 2 drops the key from pressed first, so a held key registers as a fresh press.
            if (action == 2){
                pressed &= ~mask;
            }
            // At zero duration the key is released. Each remaining repeat spends one update that
            // clears all state and returns early; the four entries are dropped only after that. A
            // negative duration holds the key and never consumes the step.
            if (duration == 0) {
                currentState &= ~mask;
                if (repeat > 0) {
                    reset();
                    --repeat;
                    queue.removeElementAt(3);
                    queue.insertElementAt(String.valueOf(repeat), 3);
                    return;
                }
                queue.removeElementAt(3);
                queue.removeElementAt(2);
                queue.removeElementAt(1);
                queue.removeElementAt(0);
            } else if (duration > 0) {
                --duration;
                queue.removeElementAt(2);
                queue.insertElementAt(String.valueOf(duration), 2);
            }
            justPressed = currentState & ~pressed;
            pressed = currentState;
        } else {
            justPressed = rawState & ~pressed;
            pressed = rawState;
        }
        ++frameCounter;
        if (justPressed != 0) {
            // A double tap is the same exact mask pressed again within three updates of the first
            // press; clearing lastPressed stops a third press from counting too.
            if (lastPressed != 0 && frameCounter < 4 && lastPressed == justPressed) {
                doubleTapped = justPressed;
                lastPressed = 0;
            } else {
                frameCounter = 0;
                doubleTapped = 0;
                lastPressed = justPressed;
            }
        } else if (doubleTapped != 0) {
            doubleTapped = 0;
        }
    }

    /**
     * True while any bit of mask is down.
     */
    public final static boolean isHeld(int mask) {
            return (pressed & mask) != 0;
    }

    /**
     * True if some key went down in the latest update.
     */
    public final static boolean isAnyPressed() {
            return justPressed != 0;
    }

    public final static boolean isDoubleTapped(int mask) {
            return (doubleTapped & mask) != 0;
    }

    /**
     * True only on the update where a bit of mask went down.
     */
    public final static boolean isPressed(int mask) {
            return (justPressed & mask) != 0;
    }

    /**
     * Negative codes are negated first, so a code and its negative give the same bit. Codes 1 to 5
     * share the bits of keypad 2, 8, 4, 6 and 5, codes 6 and 7 get bits of their own, and unknown
     * codes give 0.
     */
    public final static int gameKeyToBit(int keyCode) {
            if (keyCode < 0) {
                    keyCode = -keyCode;
            }

            switch (keyCode) {
            case -1:
                    return 32768;

            case 1:
            case Canvas.KEY_NUM2:
                    return 1;

            case 2:
            case Canvas.KEY_NUM8:
                    return 2;

            case 3:
            case Canvas.KEY_NUM4:
                    return 4;

            case 4:
            case Canvas.KEY_NUM6:
                    return 8;

            case 5:
            case Canvas.KEY_NUM5:
                    return 16384;

            case Canvas.KEY_NUM9:
                    return 512;

            case Canvas.KEY_NUM7:
                    return 256;

            case Canvas.KEY_NUM0:
                    return 16;

            case Canvas.KEY_NUM1:
                    return 32;

            case Canvas.KEY_NUM3:
                    return 64;

            case Canvas.KEY_POUND:
                    return 2048;

            case Canvas.KEY_STAR:
                    return 1024;

            case 6:
                    return 4096;

            case 7:
                    return 8192;
            }

            return 0;
    }
}
