/*
 * Lazily creates one pool whose constructor sets the static models array to 50 null slots, so
 * models stays null until getInstance is first called.
 */
package com.valvotia.ui;

import com.valvotia.mdl.Model;

public final class ModelPool {
	public static Model[] models;

	static ModelPool instance = null;

	private ModelPool() {
		models = new Model[50];
	}

	public final static ModelPool getInstance() {
		if (instance == null)
			instance = new ModelPool();
		return instance;
	}
}
