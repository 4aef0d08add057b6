/*
 * Draws the visible part of a GameMap, one 16-pixel slice of the tile image per cell at type times
 * 16; update loads the image if missing, so it or init must run before draw.
 */
package com.valvotia.mdl.map;

import game.GameUtils;

import javax.microedition.lcdui.Graphics;

// 地图绘制：每种格子类型在tiles.png中占一个16x16的纯色块
public final class MapRenderer {

    public GameMap tileMap;

    public MapRenderer(MapLoader loader) {
        tileMap = loader.map;
    }

    public static final void init() {
        GameMap.tileCache = GameUtils.loadImage("tiles");
    }

    public final void update(int camX, int camY, boolean redraw) {
        if (GameMap.tileCache == null) {
            init();
        }
    }

    public final void draw(Graphics g, int camX, int camY) {
        // Starts on the grid line at or left of the camera: camX 37 begins at x 32, drawn at -5.
        for (int y = camY & ~15; y < camY + 320; y += 16) {
            for (int x = camX & ~15; x < camX + 240; x += 16) {
                g.drawRegion(GameMap.tileCache, tileMap.tileAt(x >> 4, y >> 4) << 4, 0, 16, 16, 0,
                        x - camX, y - camY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
