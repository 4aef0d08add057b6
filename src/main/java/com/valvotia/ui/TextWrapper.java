/*
 * Breaks a string into display lines that fit the widget width, treating '|' as a paragraph break
 * and measuring each word with the bitmap font. setText resets the line array and counters, then
 * calls wrapText. wrapText splits the text into paragraphs and adds words to the current line
 * until the next one would overflow. In large mode it also counts how many pages of font-height
 * lines fit the widget height.
 */
package com.valvotia.ui;

import com.valvotia.font.BitmapFont;
import game.GameCanvas;
import game.GameUtils;

public final class TextWrapper extends Widget {
    /**
     * Wrapped output, filled from index 0 and read up to the first null entry.
     */
    public String[] lines;

    /**
     * Set only in large mode, and at least 1 once a large-mode wrap finishes.
     */
    public int pageCount;

    public int lineCount;

    public BitmapFont font;

    public String text;

    boolean largeMode = false;

    /**
     * When set, wrapText stores the whole text as one unwrapped line.
     */
    boolean singleLine = false;

    public int lineCapacity = 15;

public TextWrapper(int width, int height) {
        bounds.setSize(0, 0, width, height);
        pageCount = 0;
        font = GameCanvas.fontRenderer;
        lineCount = 0;
    }

    public final void setLargeMode(boolean mode) {
        largeMode = mode;

        if (largeMode) {
            lineCapacity = 150;
        } else {
            lineCapacity = 15;
        }
    }

/**
 * wrapText only adds to lineCount and pageCount, so they are cleared here first, and lines is
 * freshly sized from lineCapacity.
 */
public final void setText(String str) {
        text = str;
        lines = null;
        lineCount = 0;
        pageCount = 0;

        if (lines == null) {
            lines = new String[lineCapacity];
        }

        wrapText(text);
    }

public final void wrapText(String t) {
        int lineWidth = 0;
        int paragraphEnd = 0;
        int paragraphCount = 0;
        String[] words = null;

        if (lines == null) {
            lines = new String[lineCapacity];
        }

        if (t == null) {
            return;
        }

        if (singleLine) {
            lines[0] = t;
            lineCount = 1;
            return;
        }

        int pos = 0;

        int paragraphStart = 0;

        String[] paragraphs = new String[t.length()];
        // 每个词和每段最多各占一行
        if (lines.length < t.length() + 2) {
            lines = new String[t.length() + 2];
        }

        // split the text into paragraphs at each '|'
        for (; pos < t.length(); pos++, paragraphEnd++) {
            if ((t.charAt(pos) == '|') || (pos == t.length() - 1)) {
                if (pos == t.length() - 1) {
                    paragraphEnd++;
                }
                paragraphs[paragraphCount++] = t.substring(paragraphStart, paragraphEnd);
                paragraphStart = paragraphEnd + 1;
            }
        }

        int currentLine = 0;

        for (int i = 0; (i < paragraphs.length) && (paragraphs[i] != null); i++) {
            if ((words = GameUtils.splitString(paragraphs[i], ' ')) != null) {
                for (int j = 0; j < words.length; j++) {
                    int w = font.stringWidth(words[j]);

                    // A word that would overflow starts the next line and becomes its running
                    // width: with width 100, a line already at 80 and a 30-pixel word, the word
                    // moves down.
                    if (lineWidth + w > bounds.width) {
                        if (lines[currentLine + 1] == null) {
                            lines[(++currentLine)] = words[j];
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            lines[(++currentLine)] = buffer.append(lines[currentLine]).append(words[j]).toString();
                        }

                        lineCount += 1;
                        lineWidth = w;
                    } else {
                        if (lines[currentLine] == null) {
                            lines[currentLine] = words[j];
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            lines[currentLine] = buffer.append(lines[currentLine]).append(words[j]).toString();
                        }

                        lineWidth += w;
                    }
                }

                // Each paragraph closes its line, so the next paragraph starts on a fresh one.
                currentLine++;

                lineCount += 1;
                lineWidth = 0;
            }
        }

        if (largeMode) {
            int pageHeight = 0;
            int page = 1;

            for (int i = 0; (i < lines.length) && (lines[i] != null); i++) {
                // Adds one font height per line: with height 50 and font height 20, two lines fit
                // and the third starts page 2.
                if (pageHeight + font.getHeight() > this.bounds.height) {
                    pageHeight = 0;
                    pageCount = (++page);
                }

                pageHeight += font.getHeight();
            }

            if (pageCount <= 0) {
                pageCount = 1;
            }
        }
    }
}
