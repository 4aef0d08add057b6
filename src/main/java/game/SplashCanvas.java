/*
 * Runs the startup splash on its own thread in up to three timed phases: an intro with the game
 * logo, a star row and an optional sound-ask image, then a sound prompt that waits for a soft key
 * or tap, then a logo animation. On tall screens the animation steps through the frames table and
 * can play a prepared sound, and on short screens each loaded logo is shown for a second. Static
 * flags shared by run, keyPressed and paint decide the phase, and paused freezes the phases until
 * select or 5 is pressed. When run ends it frees resources and hands the display to the game
 * canvas.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas
        extends Canvas implements Runnable {
    private int screenWidth;
    private int screenHeight;

    private MIDlet midlet;

    private Displayable nextScreen;

    /**
     * Chosen at the sound prompt and checked by startSound.
     */
    public static boolean soundEnabled = false;

    /**
     * Static like introPlaying and soundPrompt, so these phase flags outlive one instance; run and
     * keyPressed both change them.
     */
    private static boolean animating = true;

    private static boolean introPlaying = true;

    public static boolean soundPrompt = false;

    /**
     * Screens taller than 200 pixels use the frame table, the extra logo images and sound.
     */
    private boolean largeScreen;

    /**
     * Number of stars drawn from the left cell of the star image; 0 hides the star row and centres
     * the logo.
     */
    private int starRating;
    /**
     * 0 selects MIDI, 1 WAV and 2 MP3 in createPlayer.
     */
    private int soundType = 0;
    private Player player;
    private Image background;
    private Image logo;
    private Image[] logos;
    private Image gameLogo;
    private Image soundAskImage;
    private Image starImage;
    private Image logo51;
    private Image logo52;
    private static Image moreGameImage;
    private int starsX;
    private int starsY;
    private int starSpacing;
    private int logoBaseY;
    private int logoAdjust;
    /**
     * Set by hideNotify and cleared only by keyPressed, so showNotify alone does not resume.
     */
    public static boolean paused;
    private volatile Thread animThread;
    /**
     * End time of the previous large-screen frame, 0 until the first one.
     */
    long lastFrameTime = 0L;
    private static int frameDelay = 40;

    /**
     * Static, so a new instance does not reset it; run advances it and paint indexes with it.
     */
    private static int frameIndex = 0;
    /**
     * Horizontal centres of the three logo slots; loadImages overwrites them for some screen
     * sizes.
     */
    int[] logoX = {
            35, 88, 140
    };
    /**
     * Vertical offsets from the slot centre; entry 6 (2) is the resting position.
     */
    int[] offsets = {
            16, 14, 5, 1, -3, -2, 2
    };
    /**
     * Sprite selectors for kind 5: 18 draws logo51, 15 draws logos[5], -2 draws logo52 and 0 draws
     * nothing.
     */
    int[] spriteCodes = {
            18, 15, -2, 0
    };
    /**
     * One row per large-screen frame: three (kind, value) pairs for slots 0 to 2, then the hold
     * time in ms at index 6. Kind -1 hides the slot, 5 picks a sprite by value, and any other kind
     * draws logos[kind] shifted down by value. Rows copy offsets and spriteCodes when the object
     * is built, so those arrays must be declared above, and later edits to them do not reach here.
     * Row 0 draws logos[2], logos[0] and logos[1] at offset 2 and holds them for 500 ms.
     */
    int[][] frames = {
            {
                    2, offsets[6], 0, offsets[6], 1, offsets[6], 500
            },
            {
                    2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay
            },
            {
                    2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay
            },
            {
                    2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2
            },
            {
                    -1, spriteCodes[0], -1, spriteCodes[0], -1, spriteCodes[0], frameDelay
            },
            {
                    -1, spriteCodes[0], 5, spriteCodes[0], -1, spriteCodes[0], frameDelay
            },
            {
                    -1, spriteCodes[0], 5, spriteCodes[1], -1, spriteCodes[0], frameDelay
            },
            {
                    -1, spriteCodes[0], 5, spriteCodes[2], -1, spriteCodes[0], frameDelay
            },
            {
                    -1, spriteCodes[0], 5, spriteCodes[3], -1, spriteCodes[0], frameDelay
            },
            {
                    -1, spriteCodes[0], 5, spriteCodes[0], -1, spriteCodes[0], frameDelay
            },
            {
                    -1, spriteCodes[0], 5, spriteCodes[1], 5, spriteCodes[0], frameDelay, 1
            },
            {
                    -1, spriteCodes[0], 5, spriteCodes[2], 5, spriteCodes[1], frameDelay
            },
            {
                    5, spriteCodes[0], 5, spriteCodes[3], 5, spriteCodes[2], frameDelay
            },
            {
                    5, spriteCodes[1], 5, spriteCodes[0], 5, spriteCodes[3], frameDelay
            },
            {
                    5, spriteCodes[2], 5, spriteCodes[1], 5, spriteCodes[0], frameDelay
            },
            {
                    5, spriteCodes[3], 5, spriteCodes[2], 5, spriteCodes[1], frameDelay
            },
            {
                    5, spriteCodes[0], 5, spriteCodes[3], 5, spriteCodes[2], frameDelay
            },
            {
                    5, spriteCodes[1], 5, spriteCodes[0], 5, spriteCodes[3], frameDelay
            },
            {
                    5, spriteCodes[2], 2, offsets[0], 5, spriteCodes[0], frameDelay
            },
            {
                    5, spriteCodes[3], 2, offsets[1], 5, spriteCodes[1], frameDelay
            },
            {
                    5, spriteCodes[0], 2, offsets[2], 5, spriteCodes[2], frameDelay
            },
            {
                    5, spriteCodes[1], 2, offsets[3], 5, spriteCodes[3], frameDelay
            },
            {
                    5, spriteCodes[2], 2, offsets[4], 5, spriteCodes[0], frameDelay
            },
            {
                    5, spriteCodes[3], 2, offsets[5], 5, spriteCodes[1], frameDelay
            },
            {
                    3, offsets[0], 2, offsets[6], 5, spriteCodes[2], frameDelay
            },
            {
                    3, offsets[1], 2, offsets[6], 5, spriteCodes[3], frameDelay
            },
            {
                    3, offsets[2], 2, offsets[6], 5, spriteCodes[0], frameDelay
            },
            {
                    3, offsets[3], 2, offsets[6], 5, spriteCodes[1], frameDelay
            },
            {
                    3, offsets[4], 2, offsets[6], 5, spriteCodes[2], frameDelay
            },
            {
                    3, offsets[5], 2, offsets[6], 5, spriteCodes[3], frameDelay
            },
            {
                    4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay
            },
            {
                    4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay
            },
            {
                    4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay
            },
            {
                    4, offsets[6], 2, offsets[6], 3, offsets[6], 1000
            }
    };

    /**
     * soundPrompt and largeScreen are set before loadImages and createPlayer because both read
     * them; the canvas then makes itself current and starts run.
     */
    public SplashCanvas(MIDlet midlet, Displayable nextScreen, int width, int height, boolean soundAsk) {
        setFullScreenMode(true);

        this.midlet = midlet;
        this.nextScreen = nextScreen;
        soundPrompt = soundAsk;

        String star = midlet.getAppProperty("gplus-star");
        // A missing property means no stars.
        starRating = (star != null ? Integer.parseInt(star.trim()) : 0);
        String sndType = midlet.getAppProperty("gplus-sound");
        soundType = (sndType != null ? Integer.parseInt(sndType.trim()) : soundType);

        screenWidth = width;
        screenHeight = height;

        largeScreen = (screenHeight > 200);

        loadImages();

        createPlayer();

        Display.getDisplay(this.midlet).setCurrent(this);

        animThread = new Thread(this);
        animThread.start();
    }

/**
 * Taps in the bottom 33-pixel band within 23 pixels of the left or right edge act as the left (-6)
 * or right (-7) soft key.
 */
protected final void pointerReleased(int x, int y) {
        if (soundPrompt) {
            if ((x < 23) && (y > screenHeight - 33)) {
                keyPressed(-6);
            } else if ((x > screenWidth - 23) && (y > screenHeight - 33)) {
                keyPressed(-7);
            }
        }
    }


    public final void hideNotify() {
        paused = true;
    }


    public final void showNotify() {
    }

/**
 * While paused, only the select codes or 5 resume, and every other key is dropped. During the
 * prompt the left soft key codes set sound to largeScreen and the right ones to its opposite;
 * either ends the prompt, so run moves on to the animation.
 */
public final void keyPressed(int keyCode) {
        if (paused) {
            if (keyCode == -5 || keyCode == -103 || keyCode == 103 || keyCode == Canvas.KEY_NUM5) {
                paused = false;
                GameCanvas.pausedByHide = false;
            }
            return;
        }

        if (soundPrompt) {

            if ((keyCode == -6) || (keyCode == -21) || (keyCode == 21)) {
                soundEnabled = largeScreen;
                animating = true;
                soundPrompt = false;
            }
            else if ((keyCode == -7) || (keyCode == -22) || (keyCode == 22)) {
                soundEnabled = (!largeScreen);
                animating = true;
                soundPrompt = false;
            }
        }
    }

public final void paint(Graphics graphics) {
        if (paused) {
            drawPausePrompt(graphics, screenWidth, screenHeight);
            return;
        }

        if ((introPlaying) || (soundPrompt)) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Subtraction binds before the shift, so the logo is centred across the width and
            // within the top half: height 320 and logo height 60 give y = (160 - 60) / 2 = 50.
            graphics.drawImage(gameLogo, screenWidth - gameLogo.getWidth() >> 1,
                    (screenHeight / 2) - gameLogo.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);

            if (starRating == 0) {
                graphics.drawImage(largeScreen ? logos[2] : logo,
                        screenWidth >> 1, starsY, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(largeScreen ? logos[2] : logo, starsX, starsY, Graphics.TOP | Graphics.LEFT);

                // Centres the star cell vertically on the logo beside it.
                int starsTop = starsY + ((largeScreen ? logos[2].getHeight() : logo.getHeight()) - starImage.getHeight() >> 1);
                for (int i = 0; i < 5; i++) {
                    // Star i sits after the logo at a step of spacing plus half the star image;
                    // stars at or past starRating show the right half of the image, the rest the
                    // left half.
                    drawStar(starsX + (largeScreen ? logos[2].getWidth() : logo.getWidth()) + starSpacing + i * (starSpacing + (starImage.getWidth() >> 1)), starsTop, i >= starRating ? starImage.getWidth() >> 1 : 0, 0, graphics);
                }
            }

            // The sound-ask image is drawn at the bottom left only while the game's sound is off.
            if (!GameCanvas.soundOn) {
                graphics.drawImage(soundAskImage, 0, screenHeight - soundAskImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else if (animating) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (largeScreen) {
                drawLogoFrame(graphics);
            } else {
                graphics.drawImage(logos[frameIndex],
                        screenWidth - logos[frameIndex].getWidth() >> 1,
                        screenHeight - logos[frameIndex].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.setColor(0);
            // After the animation only a black screen is drawn until the hand-off.
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        }
    }

    public final synchronized void stopThread() {
        if (animThread != null) {
            animThread = null;
        }
    }

/**
 * Returns before the try when started paused, so the finally hand-off does not run in that case.
 * Otherwise the loops run in order, and while paused each one just re-checks its flag.
 */
public final void run() {
        if (paused) {
            return;
        }
        try {
            int count = 0;
            // Three 500 ms intro frames, about 1.5 s in total.
            while (introPlaying) {
                if (!paused) {
                    repaintRegion(-1);
                    Thread.sleep(500L);
                    introPlaying = (++count < 3);
                }
            }

            // Repaints every 200 ms until keyPressed clears soundPrompt.
            while (soundPrompt) {
                if (!paused) {
                    repaintRegion(-1);
                    Thread.sleep(200L);
                }
            }

            while (animating) {
                if (!paused) {
                    if (largeScreen) {
                        // Sound starts with the first frame so that it lines up with the
                        // animation.
                        if (frameIndex == 0) {
                            startSound();
                        }
                        repaintRegion(-1);
                        // Column 6 is the frame's hold time: 500 ms first, 1000 ms last,
                        // frameDelay otherwise.
                        Thread.sleep(frames[frameIndex][6]);
                        // 停在最后一帧，绘制时下标不会越界
                        if (frameIndex + 1 < frames.length)
                            frameIndex++;
                        else
                            animating = false;

                        // Tops up the wait so that at least frameDelay ms pass between frame ends.
                        if (lastFrameTime == 0L) {
                            lastFrameTime = System.currentTimeMillis();
                        } else {
                            long now = System.currentTimeMillis();
                            long elapsedTime = now - lastFrameTime;
                            if (elapsedTime < frameDelay) {
                                Thread.sleep(frameDelay - elapsedTime);
                            }
                            lastFrameTime = System.currentTimeMillis();
                        }
                    } else {
                        repaintRegion(-1);
                        // Short screens show each loaded logo for one second, three in all.
                        Thread.sleep(1000L);
                        if (frameIndex + 1 < logos.length)
                            frameIndex++;
                        else
                            animating = false;
                    }
                }

            }
        } catch (Exception e) {
            // Any exception, such as an interrupt during sleep, ends the splash, and finally still
            // runs.
            return;
        } finally {
            stopThread();
            // Cleared first so that a later startApp shows the game screen instead of the splash.
            GameCanvas.splashShowing = false;
            if (nextScreen != null) {
                // nextScreen only has to be non-null, and the display goes to GameCanvas.instance;
                // resources are freed before the screen switch.
                Display.getDisplay(midlet).setCurrent(GameCanvas.instance);
                GameCanvas.pausedByHide = false;
                releaseResources();
                GameCanvas.switchScreen(2);
            }
        }
    }

    /**
     * Exceptions are swallowed, so every image after a failed load stays null.
     */
    public final void loadImages() {
        try {
            starImage = Image.createImage("/bin/gplus/star.png");
            gameLogo = Image.createImage("/bin/gplus/gameLogo.png");

            if (soundPrompt) {
                soundAskImage = Image.createImage("/bin/gplus/soundAsk.png");
            }

            // Large screens load logo0 to logo5, small ones logo0 to logo2.
            logos = new Image[largeScreen ? 6 : 3];
            for (int i = 0; i < logos.length; i++) {
                logos[i] = Image.createImage("/bin/gplus/logo" + i + ".png");
            }

            if (largeScreen) {
                background = Image.createImage("/bin/gplus/bg.png");
                logo51 = Image.createImage("/bin/gplus/logo51.png");
                logo52 = Image.createImage("/bin/gplus/logo52.png");
                // Per-height layout: other heights keep the default slot positions with base and
                // adjust at 0, and 208 changes positions only when the width is also 208.
                switch (screenHeight) {
                    case 240:
                        logoX[0] = 60;
                        logoX[1] = 161;
                        logoX[2] = 251;

                        logoBaseY = 20;
                        logoAdjust = 0;
                        break;
                    case 320:
                        logoX[0] = 49;
                        logoX[1] = 120;
                        logoX[2] = 190;

                        logoBaseY = 58;
                        logoAdjust = 38;
                        break;
                    case 208:
                        if (screenWidth == 208) {
                            logoX[0] = 46;
                            logoX[1] = 102;
                            logoX[2] = 165;
                        }
                        break;
                }
            } else {
                logo = Image.createImage("/bin/gplus/logoo.png");
            }
            starSpacing = 2;
            // Centres the logo plus five half-width stars: width 240, a 20-pixel star image,
            // logos[2] 60 wide and spacing 2 give (240 - 60 - 60 - 2) >> 1 = 59.
            starsX = screenWidth - 5 * (starSpacing + starImage.getWidth() / 2) - logos[2].getWidth() - starSpacing >> 1;

            starsY = screenHeight >> 1;
        } catch (Exception e) {
        }
    }

    /**
     * The player is built only on large screens with the prompt; realize and prefetch load it
     * ahead so that start has less to do.
     */
    public final void createPlayer() {
        if ((!soundPrompt) || (!largeScreen)) {
            return;
        }
        try {
            // Any other soundType leaves player null, realize then throws, and the catch leaves
            // startSound with nothing to play.
            switch (soundType) {
                case 0:
                    player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mid"), "audio/midi");
                    break;
                case 1:
                    player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/bin/gplus/sound1.wav"), "audio/x-wav");
                    break;
                case 2:
                    player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mp3"), "audio/mpeg");
                    break;
            }
            player.realize();
            player.prefetch();
        } catch (Exception e) {
        }
    }

    /**
     * Plays only if sound was enabled at the prompt on a large screen.
     */
    public final void startSound() {
        if ((!soundEnabled) || (!largeScreen)) {
            return;
        }
        try {
            if (player != null) {
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(100);
                }
                player.start();

                // Gives playback a chance to begin before the next frame is drawn.
                Thread.yield();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from run's finally; stopping and closing the player releases its audio resources.
     */
    public final void releaseResources() {
        gameLogo = null;
        soundAskImage = null;
        starImage = null;
        background = null;
        for (int i = 0; i < logos.length; i++) {
            logos[i] = null;
        }
        logos = null;
        logo51 = null;
        logo52 = null;
        logo = null;
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
            } catch (Exception e) {
            }
        }
    }

    private void drawLogoFrame(Graphics graphics) {
        if (!largeScreen) {
            return;
        }
        // Anchor 0 draws from the top-left corner.
        graphics.drawImage(background, 0, 0, 0);

        // Slots are centred on y = 100 + logoBaseY, which is 158 on a 320-high screen.
        int logoCenterY = 100 + logoBaseY;
        // Nudges the logo51 and logo52 sprites one pixel left in slots 1 and 2.
        int[] xadj = {
                0, -1, -1
        };
        for (int i = 0; i < 3; i++) {
            if (frames[frameIndex][i * 2] == -1) {
                continue;
            }
            int posX = logoX[i];
            // Kinds 3 and 4 are drawn at the first and last slot positions, whichever slot they
            // occupy.
            if (frames[frameIndex][i * 2] == 3) {
                posX = logoX[0];
            } else if (frames[frameIndex][i * 2] == 4) {
                posX = logoX[2];
            }
            if (frames[frameIndex][i * 2] == 5) {
                if (frames[frameIndex][i * 2 + 1] == spriteCodes[0]) {
                    graphics.drawImage(logo51, posX + xadj[i], 73 + logoAdjust, Graphics.HCENTER | Graphics.TOP);
                } else if (frames[frameIndex][i * 2 + 1] == spriteCodes[1]) {
                    graphics.drawImage(logos[frames[frameIndex][i * 2]], posX, logoCenterY, Graphics.HCENTER | Graphics.VCENTER);
                } else if (frames[frameIndex][i * 2 + 1] == spriteCodes[2]) {
                    graphics.drawImage(logo52, posX + xadj[i], 72 + logoAdjust, Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                graphics.drawImage(logos[frames[frameIndex][i * 2]], posX, logoCenterY + frames[frameIndex][i * 2 + 1], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

/**
 * Region 0 covers a band from the top of the sound-ask image, half the screen tall; any other
 * value, such as run's -1, repaints the whole screen. serviceRepaints blocks until the paint
 * finishes, so the caller's sleep follows a finished frame.
 */
public final void repaintRegion(int region) {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        switch (region) {
            case 0:
                y = screenHeight - soundAskImage.getHeight();
                width = screenWidth;
                height = screenHeight >> 1;
                break;
            default:
                width = screenWidth;
                height = screenHeight;
        }

        repaint(x, y, width, height);

        serviceRepaints();
    }

    /**
     * The star image holds two cells side by side. Clipping to one cell and shifting the image
     * left by clipX shows the right cell when clipX is half the width. The clip is reset to the
     * full screen afterwards.
     */
    private void drawStar(int x, int y, int clipX, int clipY, Graphics graphics) {
        graphics.setClip(x, y, starImage.getWidth() >> 1, starImage.getHeight());

        graphics.drawImage(starImage, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Loads the image on first use and keeps it in a static field; every call draws it centred on
     * black.
     */
    public static final void drawMoreGame(Graphics g, int w, int h, boolean signature, boolean msgBox) {
        g.setColor(0);

        g.fillRect(0, 0, w, h);
        if (moreGameImage == null) {
            try {
                moreGameImage = Image.createImage("/bin/gplus/moreGame.png");
            } catch (Exception e) {
            }
        }
        g.drawImage(moreGameImage, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawPausePrompt(Graphics graphics, int width, int height) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // White text, matching the resume keys accepted in keyPressed.
        graphics.setColor(16777215);

        graphics.drawString("按中间键或5键继续", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
    }
}
