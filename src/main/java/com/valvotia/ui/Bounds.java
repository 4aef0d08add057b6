/*
 * Holds a width and height narrowed to short, so values above 32767 wrap (70000 becomes 4464); the
 * x and y arguments are discarded.
 */
package com.valvotia.ui;

public final class Bounds {
	short width, height;

	public Bounds(int x, int y, int width, int height) {
		this.width = (short) width;
		this.height = (short) height;
	}

	public final void setSize(int x, int y, int width, int height) {
		this.width = (short) width;
		this.height = (short) height;
	}

}
