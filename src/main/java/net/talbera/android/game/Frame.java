/*
 * Plain value class: four public ints fixed by the constructor, Serializable so a Frame can be
 * saved along with other serialized state.
 */
package net.talbera.android.game;

import java.io.Serializable;

/**
 * Source rectangle of an image: left, top, width and height in pixels.
 */
public class Frame implements Serializable {
	public static final long serialVersionUID = 1L;
	public int x;
	public int y;
	public int width;
	public int height;

	public Frame(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
