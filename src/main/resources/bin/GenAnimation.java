/*
 * Builds the sprite sheet, the bubble image and animation.bin from the tables below: writeAnim
 * turns each id's kind and body box into pieces and 32 actions of frames, and main prefixes every
 * record with its length. Sheet numbers 0 and 1 in each record index the two names written first,
 * so their order must match.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

// 生成 animation.bin、sprite.png、bubble.png：java src/main/resources/bin/GenAnimation.java
// animation.bin: u8 图片数, UTF 名字...; u8 动画数; 每个动画: int 长度, u8 图片, u8 块数, 块 (x,y,w,h), u8 动作数,
// 每个动作: short[10] 矩形, u8 帧数, 每帧: u8 长度, 时长,标志,伤害,位移X,数值,动画,vx,vy,ax,ay,(块,dx,dy)...
public class GenAnimation {
	/**
	 * KIND gives each animation id its generation rule and BOX its body rectangle around the
	 * anchor; both need 40 rows.
	 */
	static final int HERO = 0, SPARK = 1, FIGHTER = 2, WALKER = 3, ROLLER = 4, PROJECTILE = 5, THROWER = 6, OBJECT = 7, BUBBLE = 8, AURA = 9;
	static final int[] KIND = { HERO, SPARK, FIGHTER, FIGHTER, WALKER, ROLLER, PROJECTILE, THROWER, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT,
			OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, BUBBLE, OBJECT, FIGHTER, OBJECT, AURA, AURA, OBJECT, AURA, FIGHTER, WALKER,
			OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT, OBJECT };
	static final int[][] BOX = { { -8, -32, 8, 0 }, { -8, -8, 8, 8 }, { -10, -24, 10, 0 }, { -14, -36, 14, 0 }, { -10, -16, 10, 0 }, { -8, -16, 8, 0 },
			{ -6, -12, 6, 0 }, { -10, -28, 10, 0 }, { -12, -24, 12, 0 }, { -24, -16, 24, 0 }, { -16, -16, 16, 0 }, { -8, -16, 8, 0 }, { -8, -16, 8, 0 },
			{ -6, -12, 6, 0 }, { -8, -16, 8, 0 }, { -16, -48, 16, 0 }, { -8, -16, 8, 0 }, { -4, -8, 4, 0 }, { -16, -16, 16, 0 }, { -16, -32, 16, 0 },
			{ -8, -16, 8, 0 }, { -8, -32, 8, 0 }, { -100, -35, 100, 35 }, { -24, -48, 24, 0 }, { -20, -48, 20, 0 }, { -16, -32, 16, 0 }, { -12, -6, 12, 6 },
			{ -12, -6, 12, 6 }, { -8, -8, 8, 8 }, { -12, -6, 12, 6 }, { -12, -28, 12, 0 }, { -12, -20, 12, 0 }, { -16, -8, 16, 0 }, { -8, -24, 8, 0 },
			{ -24, -24, 24, 0 }, { -12, -12, 12, 0 }, { -20, -16, 20, 0 }, { -8, -40, 8, 0 }, { -10, -10, 10, 10 }, { -16, -16, 16, 16 } };
	// 主角动作: 帧数, 时长, vx, vy, ax, ay, 攻击
	static final int[][] HERO_ACT = { { 4, 4 }, { 6, 4 }, { 4, 3, 4 }, { 4, 2, 6 }, { 5, 2, 0, 0, 0, 0, 1 }, { 8, 4 }, { 4, 3, -2, -3, 0, 1 }, { 4, 2 },
			{ 2, 4, 0, -12, 0, 1 }, { 2, 4, 0, 0, 0, 1 }, { 2, 4, 6, -12, 0, 1 }, { 2, 3, 0, 4, 0, 1 }, { 3, 2, 0, 0, 0, 1 }, { 2, 4, 0, 0, 0, 1 },
			{ 2, 4, 0, 0, 0, 1 }, { 3, 2 }, { 4, 4 }, { 3, 2 }, { 3, 2 }, { 4, 2 }, { 5, 2, 0, 0, 0, 0, 1 }, { 5, 2, 0, 0, 0, 0, 1 }, { 4, 3 }, { 4, 3 },
			{ 3, 2 }, { 3, 2 }, { 4, 2, 5 }, { 2, 2 }, { 2, 4, 0, -10, 0, 1 }, { 4, 2 }, { 2, 3, 0, 6, 0, 1 }, { 2, 4, 0, -14, 0, 1 } };

	public static void main(String[] a) throws Exception {
		String dir = "src/main/resources/bin";
		// Cell i sits at column i % 8, row i / 8 of 48-pixel cells, so id 13 is at (240, 48) and
		// the shared white cell 40 at (0, 240).
		BufferedImage sheet = new BufferedImage(384, 288, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i <= 40; i++) {
			int rgb = i == 40 ? 0xFFFFFF : Color.HSBtoRGB(i * 0.618f % 1, 0.75f, 0.9f);
			for (int y = 0; y < 48; y++)
				for (int x = 0; x < 48; x++)
					sheet.setRGB(i % 8 * 48 + x, i / 8 * 48 + y, rgb);
		}
		ImageIO.write(sheet, "png", new File(dir, "sprite.png"));
		BufferedImage bubble = new BufferedImage(200, 70, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 70; y++)
			for (int x = 0; x < 200; x++)
				bubble.setRGB(x, y, 0xE8D8B0);
		ImageIO.write(bubble, "png", new File(dir, "bubble.png"));

		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "animation.bin")));
		out.writeByte(2);
		out.writeUTF("sprite");
		out.writeUTF("bubble");
		out.writeByte(40);
		for (int id = 0; id < 40; id++) {
			// Buffering first gives the byte count that loadAnimations uses to skip an unwanted
			// record.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			writeAnim(new DataOutputStream(buf), id);
			out.writeInt(buf.size());
			buf.writeTo(out);
		}
		out.close();
	}

	static void writeAnim(DataOutputStream o, int id) throws IOException {
		int k = KIND[id];
		int[] b = BOX[id];
		int w = b[2] - b[0], h = b[3] - b[1];
		// Fighters strike 16 pixels past the right edge (box -10,-24,10,0 gives 6,-20,26,-4),
		// throwers use an 8-pixel square at the top right, other non-hero kinds grow the body by 4
		// on the left, top and right.
		int[] at = k == HERO ? new int[] { 4, -28, 28, -4 } : k == FIGHTER ? new int[] { b[2] - 4, b[1] + 4, b[2] + 16, b[3] - 4 }
				: k == THROWER ? new int[] { b[2], b[1], b[2] + 8, b[1] + 8 } : new int[] { b[0] - 4, b[1] - 4, b[2] + 4, b[3] };
		if (k == BUBBLE) {
			// Bubbles use sheet 1 and three top-left pieces of bubble.png: 66 by 23, 133 by 46 and
			// 200 by 70.
			o.writeByte(1);
			o.writeByte(3);
			for (int i = 1; i <= 3; i++)
				shorts(o, 0, 0, 200 * i / 3, 70 * i / 3);
		} else {
			o.writeByte(0);
			// Piece 0 is the id's own cell cropped to the body size; piece 1 is the white cell 40
			// cropped to the attack size.
			o.writeByte(2);
			shorts(o, id % 8 * 48, id / 8 * 48, w, h);
			shorts(o, 40 % 8 * 48, 40 / 8 * 48, at[2] - at[0], at[3] - at[1]);
		}
		o.writeByte(32);
		for (int act = 0; act < 32; act++) {
			if (k == BUBBLE) {
				// Actions 2 and 3 sit higher; actions 0 and 2 grow through all three pieces at 2
				// ticks each, the others show only the full piece for 8 ticks.
				int t = act == 2 || act == 3 ? -78 : -35;
				shorts(o, -100, t, 100, t + 70, 0, 0, 0, 0, 0, 0);
				boolean open = act == 0 || act == 2;
				o.writeByte(open ? 3 : 1);
				for (int f = open ? 0 : 2; f < 3; f++) {
					int pw = 200 * (f + 1) / 3, ph = 70 * (f + 1) / 3;
					// Each piece is centred on the box: piece 0 with top -35 draws at (-33, -11).
					frame(o, open ? 2 : 8, 0, 0, 0, 0, 0, 0, 0, f, -pw / 2, t + 35 - ph / 2);
				}
				continue;
			}
			// 帧数, 时长, vx, vy, ax, ay, 攻击(有效帧从 first 到 first+1)
			int[] s = k == HERO ? HERO_ACT[act] : new int[] { 4, 4 };
			// Rows default to 4 frames of 4 ticks; first is where the hit turns on, and the lines
			// below override specific kind and action pairs.
			int first = 2;
			if (k == SPARK || k == AURA) s = new int[] { 4, 2 };
			if (k == FIGHTER && act == 1 || (k == WALKER || k == ROLLER) && act == 0) s = new int[] { 4, 3, k == ROLLER ? 2 : 1 };
			if (k == FIGHTER && act == 2) s = new int[] { 6, 3, 0, 0, 0, 0, 1 };
			if (k == FIGHTER && act >= 3 && act <= 7) s = new int[] { act == 6 ? 6 : 4, 3, act == 7 ? -3 : 0, 0, act == 7 ? 1 : 0, 0 };
			if ((k == WALKER || k == ROLLER || k == PROJECTILE) && act == 1) { s = new int[] { 4, 3, 0, 0, 0, 0, 1 }; first = 1; }
			if (k == THROWER && act == 1) { s = new int[] { 6, 3, 0, 0, 0, 0, 1 }; first = 3; }
			if (id == 9 && act == 2) s = new int[] { 4, 4, 0, 2, 0, 1 }; // crumbling platform: falls away
			// Any entry past index 5 marks an attack, whatever its value, and adds the attack
			// rectangle to the box row.
			boolean attack = s.length > 6;
			if (attack) shorts(o, b[0], b[1], b[2], b[3], at[0], at[1], at[2], at[3], 0, 0);
			else shorts(o, b[0], b[1], b[2], b[3], 0, 0, 0, 0, 0, 0);
			o.writeByte(s[0]);
			for (int f = 0; f < s[0]; f++) {
				// Hits are live on first and the next frame, or first alone for throwers: a
				// fighter's action 2 hits on frames 2 and 3.
				boolean active = attack && (f == first || f == first + 1 && k != THROWER);
				int[] m = new int[4];
				for (int i = 0; i < 4; i++) m[i] = s.length > 2 + i ? s[2 + i] : 0;
				// Odd frames lift the body piece one pixel, except for aura and spark.
				int bob = (k == AURA || k == SPARK) ? 0 : f & 1;
				// Live frames add piece 1 at the attack rectangle's top-left; offsets are written
				// as single bytes, so values outside -128..127 wrap.
				if (active) frame(o, s[1], 1, k == HERO ? 2 : 1, k == HERO ? 2 : 3, m[0], m[1], m[2], m[3], 0, b[0], b[1] - bob, 1, at[0], at[1]);
				else frame(o, s[1], 0, 0, 0, m[0], m[1], m[2], m[3], 0, b[0], b[1] - bob);
			}
		}
	}

	// 时长,标志,伤害,位移X, (数值,动画 = 0), vx,vy,ax,ay, (块,dx,dy)...
	static void frame(DataOutputStream o, int ticks, int flags, int damage, int moveX, int vx, int vy, int ax, int ay, int... pieces) throws IOException {
		// The leading byte is the length Model reads before readFully: ten fixed bytes plus one
		// per piece value.
		o.writeByte(10 + pieces.length);
		o.write(new byte[] { (byte) ticks, (byte) flags, (byte) damage, (byte) moveX, 0, 0, (byte) vx, (byte) vy, (byte) ax, (byte) ay });
		for (int p : pieces) o.writeByte(p);
	}

	static void shorts(DataOutputStream o, int... v) throws IOException {
		for (int x : v) o.writeShort(x);
	}
}
