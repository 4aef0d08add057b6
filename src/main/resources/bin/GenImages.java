/*
 * Writes one single-colour PNG per table entry at its listed size, into the directory given as the
 * first argument or the default resources folder.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

// Placeholder UI art: one flat colour each. Run from the repo root:
//   java src/main/resources/bin/GenImages.java
public class GenImages {
    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : "src/main/resources/bin";
        // Rows are name, width, height, RGB; a name with a slash such as gplus/star lands in that
        // subfolder.
        Object[][] list = {
            // name, width, height, RGB
            {"time", 16, 16, 0x3080FF}, {"score", 16, 16, 0xFFC020}, {"hpTile", 18, 18, 0xE04040},
            {"hp", 60, 8, 0xFF3030}, {"pause", 40, 18, 0x606060}, {"start", 40, 18, 0x40A040},
            {"selectLine", 120, 4, 0xFF8000}, {"cha", 20, 20, 0xC02020}, {"gou", 20, 20, 0x20A020},
            {"mainMenu", 240, 320, 0xFFF0C0}, {"levelSelect", 240, 320, 0xD0F0D0}, {"opened", 24, 24, 0x4060C0},
            {"select", 32, 32, 0xFF4040}, {"bestscore", 50, 16, 0xC080FF}, {"bg", 240, 40, 0xE0D0B0},
            {"a_left", 8, 8, 0x804020}, {"a_right", 8, 8, 0x804020},
            {"gplus/star", 20, 10, 0xFFE000}, {"gplus/gameLogo", 160, 60, 0xFF6000}, {"gplus/bg", 240, 320, 0x102040},
            {"gplus/logo0", 48, 48, 0x2060FF}, {"gplus/logo1", 48, 48, 0x20C060}, {"gplus/logo2", 48, 48, 0xC02060},
            {"gplus/logo3", 48, 48, 0x60C0FF}, {"gplus/logo4", 48, 48, 0xC0C020}, {"gplus/logo5", 48, 48, 0xA040E0},
            {"gplus/logo51", 48, 48, 0x40E0E0}, {"gplus/logo52", 48, 48, 0xE08040}, {"gplus/moreGame", 200, 100, 0x2080C0},
        };
        for (Object[] e : list) {
            // These casts unbox the table values, so each size and colour must be an Integer.
            int w = (Integer) e[1], h = (Integer) e[2], c = (Integer) e[3];
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    img.setRGB(x, y, c);
            File f = new File(dir, e[0] + ".png");
            // Creates the subfolder first; an existing one is fine, and ImageIO.write replaces any
            // PNG of the same name.
            f.getParentFile().mkdirs();
            ImageIO.write(img, "png", f);
        }
    }
}
