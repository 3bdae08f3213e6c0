/*
 * Holds a pixel position whose x and y are changed in place through the setters; clone builds a
 * new instance from the current values instead of sharing this one.
 */
package com.xtremelabs.nyko.common;

/**
 * A mutable x/y position in pixels.
 */
public class Coordinates implements Cloneable {

	private int x;
	private int y;

	public Coordinates(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * An independent copy, so a caller can move it without moving the original.
	 */
	@Override
	public Coordinates clone() {
		return new Coordinates(x, y);
	}
}
