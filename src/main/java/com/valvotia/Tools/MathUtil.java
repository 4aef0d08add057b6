/*
 * Integer trigonometry on a 256-step circle: lengths are projected onto x and y by cosine and sine
 * with truncation toward zero, and angleOf turns a vector back into its nearest step by testing
 * all 256.
 */
package com.valvotia.Tools;

// 角度：一圈 256 步，0 向右，64 向下
public final class MathUtil {

	public static final int projectX(int len, int angle) {
		return (int) (len * Math.cos(angle * Math.PI / 128));
	}

	public static final int projectY(int len, int angle) {
		return (int) (len * Math.sin(angle * Math.PI / 128));
	}

	public static final int polarX(int r, int a) {
		return projectX(r, a);
	}

	public static final int polarY(int r, int a) {
		return projectY(r, a);
	}

	// (dx,dy) 的方向：与之最接近的一步（CLDC 没有 atan2）
	public static final int angleOf(int dx, int dy) {
		int best = 0;
		double max = dx;
		// Keeps the step whose unit vector gives the largest dot product with (dx, dy), so (0, 5)
		// peaks at step 64; ties and a zero vector keep step 0.
		for (int a = 1; a < 256; a++) {
			double d = dx * Math.cos(a * Math.PI / 128) + dy * Math.sin(a * Math.PI / 128);
			if (d > max) {
				max = d;
				best = a;
			}
		}
		return best;
	}

	// trig(0, 度) = sin，trig(1, 度) = cos，乘以 256
	public static final int trig(int type, int degrees) {
		double r = Math.toRadians(degrees);
		return (int) (256 * (type == 0 ? Math.sin(r) : Math.cos(r)));
	}
}
