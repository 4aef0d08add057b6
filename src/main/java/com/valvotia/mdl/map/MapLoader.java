/*
 * Reads a stage-to-map table from a binary resource, then decodes maps in file order up to the one
 * the stage names, keeping only the last one decoded in map.
 */
package com.valvotia.mdl.map;

import java.io.DataInputStream;

// 读取/bin/map.bin：关卡数，每关的地图号，地图数，每张地图(列,行,格子)
public final class MapLoader {

    private static MapLoader instance;
    public GameMap map;

    public static MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    public final void load(int stage, String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            byte[] stageMaps = new byte[in.readUnsignedByte()];
            in.readFully(stageMaps);
            // The map count is skipped because the loop stops at the wanted map.
            in.readUnsignedByte();
            // Maps are stored back to back with no index, so every earlier map is read to reach
            // entry stageMaps[stage], and each pass replaces map.
            for (int i = 0; i <= stageMaps[stage]; i++) {
                int cols = in.readUnsignedShort();
                int rows = in.readUnsignedShort();
                byte[] data = new byte[cols * rows];
                in.readFully(data);
                map = new GameMap(cols, rows, data);
            }
            in.close();
        } catch (Exception ex) {
            // Failures are printed, not thrown.
            ex.printStackTrace();
        }
    }
}
