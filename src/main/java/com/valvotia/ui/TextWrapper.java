package com.valvotia.ui;

import com.valvotia.font.BitmapFont;
import game.GameCanvas;
import game.GameUtils;

public final class TextWrapper extends Widget {
    public String[] lines;

    public int pageCount;

    public int lineCount;

    public BitmapFont font;

    public String text;

    boolean largeMode = false;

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
        int temLineW = 0;
        int lowIndex = 0;
        int sNumEnter = 0;
        int nline = 0;
        String[] es = null;

        if (lines == null) {
            lines = new String[lineCapacity];
        }

        if (t == null) {
            return;
        }

        if (singleLine) {
            lines[0] = t;
            lineCount = 1;
            font.stringWidth(t);
            return;
        }

        int high = 0;

        int offset = 0;

        String[] enters = new String[t.length()];
        // 每个词和每段最多各占一行
        if (lines.length < t.length() + 2) {
            lines = new String[t.length() + 2];
        }

        // split the text into paragraphs at each '|'
        for (; high < t.length(); high++, lowIndex++) {
            if ((t.charAt(high) == '|') || (high == t.length() - 1)) {
                if (high == t.length() - 1) {
                    lowIndex++;
                }
                enters[sNumEnter++] = t.substring(offset, lowIndex);
                offset = lowIndex + 1;
            }
        }

        int startLine = 0;

        for (int i = 0; (i < enters.length) && (enters[i] != null); i++) {
            if ((es = GameUtils.splitString(enters[i], ' ')) != null) {
                for (int j = 0; j < es.length; j++) {
                    int w = font.stringWidth(es[j]);

                    if (temLineW + w > bounds.width) {
                        if (lines[startLine + 1] == null) {
                            lines[(++startLine)] = es[j];
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            lines[(++startLine)] = buffer.append(lines[startLine]).append(es[j]).toString();
                        }

                        lineCount += 1;
                        temLineW = w;
                    } else {
                        if (lines[startLine] == null) {
                            lines[startLine] = es[j];
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            lines[startLine] = buffer.append(lines[startLine]).append(es[j]).toString();
                        }

                        temLineW += w;
                    }
                }

                startLine++;

                lineCount += 1;
                temLineW = 0;
            }
        }

        if (largeMode) {
            int line = 0;
            int page = 1;

            for (int i = 0; (i < lines.length) && (lines[i] != null); i++) {
                if (line + font.getHeight() > this.bounds.height) {
                    line = 0;
                    pageCount = (++page);
                }

                line += font.getHeight();
            }

            if (pageCount <= 0) {
                pageCount = 1;
            }
        }
    }
}
