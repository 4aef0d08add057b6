import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

// Writes map.bin (16 stages sharing layout 0) and tiles.png (one 16x16 flat colour per tile type 0..17).
// Run from the repo root: java src/main/resources/bin/GenMap.java
public class GenMap {
    static final int W = 200, H = 30;
    static byte[] t = new byte[W * H];

    static void set(int c0, int c1, int r0, int r1, int v) {
        for (int c = c0; c <= c1; c++) for (int r = r0; r <= r1; r++) t[r * W + c] = (byte) v;
    }

    public static void main(String[] a) throws Exception {
        String dir = "src/main/resources/bin/";
        set(0, W - 1, 26, 29, 10);           // ground, surface y = 416
        set(0, 0, 0, 29, 10);                // walls
        set(W - 1, W - 1, 0, 29, 10);
        set(32, 39, 24, 25, 7);              // hill body: slope foot (stops falls, not walkers)
        set(30, 30, 25, 25, 0x89);           // rising slope (0x80 = rises to the right), 1:2
        set(31, 31, 25, 25, 0x88);
        set(32, 32, 24, 24, 0x89);
        set(33, 33, 24, 24, 0x88);           // plateau cols 34..37, surface y = 384
        set(38, 38, 24, 24, 8);              // falling slope
        set(39, 39, 24, 24, 9);
        set(40, 40, 25, 25, 8);
        set(41, 41, 25, 25, 9);
        set(50, 57, 22, 22, 17);             // one-way platform, surface y = 352
        set(70, 70, 24, 25, 10);             // low wall
        set(85, 87, 26, 26, 14);             // hazard
        set(120, 122, 0, 29, 0);             // bottomless pit
        DataOutputStream out = new DataOutputStream(new FileOutputStream(dir + "map.bin"));
        out.writeByte(16);
        for (int s = 0; s < 16; s++) out.writeByte(0);
        out.writeByte(1);
        out.writeShort(W);
        out.writeShort(H);
        out.write(t);
        out.close();
        int[] rgb = { 0x80C8F0, 0xFF00FF, 0xFF00FF, 0xFF00FF, 0xA07040, 0xA07040, 0xA07040, 0x805030, 0xB08048,
                0xB08048, 0x6A4A2A, 0x40A040, 0xA07040, 0xFF00FF, 0xE02020, 0x808080, 0x606060, 0xE0C040 };
        BufferedImage img = new BufferedImage(16 * rgb.length, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < rgb.length; i++)
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(i * 16 + x, y, rgb[i]);
        ImageIO.write(img, "png", new File(dir + "tiles.png"));
    }
}
