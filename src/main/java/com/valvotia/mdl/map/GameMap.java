/*
 * Holds a tile grid and answers lookups by column and row; the tile image is static, so it is
 * shared by every map and survives release(false).
 */
package com.valvotia.mdl.map;

import javax.microedition.lcdui.Image;

// 地图层：16像素的格子，tiles按行存放，低6位为类型，0x80为镜像斜坡
public final class GameMap {

    public static Image tileCache; // 图块图片
    public static int lastTileFlags; // 最后一次tileAt读到的原始字节
    public int width; // 像素宽
    public int height; // 像素高
    public int rowStride; // 每行格数
    public byte[] tiles;

    public GameMap(int cols, int rows, byte[] data) {
        rowStride = cols;
        width = cols << 4;
        height = rows << 4;
        tiles = data;
    }

    // 地图外视为空格
    public final int tileAt(int col, int row) {
        if (col < 0 || row < 0 || col >= width >> 4 || row >= height >> 4) {
            return lastTileFlags = 0;
        }
        // The raw byte is sign-extended: 0x89 yields type 9 and lastTileFlags -119, so test the
        // flag with & 0x80.
        return (lastTileFlags = tiles[row * rowStride + col]) & 0x3F;
    }

    public final void release(boolean releaseAll) {
        tiles = null;
        if (releaseAll) {
            tileCache = null;
        }
    }
}
