/*
 * Gives each widget its own zero-sized Bounds at construction.
 */
package com.valvotia.ui;

public class Widget {
	public Bounds bounds = new Bounds(0, 0, 0, 0);
}
