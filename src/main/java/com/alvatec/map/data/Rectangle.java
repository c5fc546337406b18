package com.alvatec.map.data;

/**
 * A rectangle in screen pixels: its left and top corner, its width and its height.
 */
public class Rectangle {
	private int left;
	private int top;
	private int width;
	private int height;

	public Rectangle() {
	}

	public Rectangle(int left, int top, int width, int height) {
		set(left, top, width, height);
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void set(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public void set(Rectangle r) {
		set(r.left, r.top, r.width, r.height);
	}

	public Rectangle makeClone() {
		return new Rectangle(left, top, width, height);
	}

	/**
	 * The right and bottom edges are outside: a point at left + width is not in the rectangle.
	 */
	public boolean isPointInRectangle(int x, int y) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	/**
	 * True when the given rectangle lies wholly inside this one.
	 */
	public boolean contains(int x, int y, int w, int h) {
		return x >= left && y >= top && x + w <= left + width && y + h <= top + height;
	}

	/**
	 * True when the two rectangles share some area; touching edges do not count.
	 */
	public boolean intersects(int x, int y, int w, int h) {
		return x < left + width && left < x + w && y < top + height && top < y + h;
	}

	public boolean intersects(Rectangle r) {
		return intersects(r.left, r.top, r.width, r.height);
	}

	public String toString() {
		return "[" + left + "," + top + " " + width + "x" + height + "]";
	}
}
