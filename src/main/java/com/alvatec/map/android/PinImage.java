package com.alvatec.map.android;

import android.graphics.Bitmap;

/**
 * Pin information display image.
 */
public class PinImage {
	/**
	 * The tip coordinates are stored exactly as given, with no bounds check against the bitmap's
	 * size.
	 */
	private int tipX, tipY;
	private Bitmap image;

	/**
	 * Tip at (0, 0) and no bitmap until set.
	 */
	public PinImage() {
		this(0, 0, null);
	}

	public PinImage(int x, int y, Bitmap bitmap) {
		tipX = x;
		tipY = y;
		image = bitmap;
	}
	
	/**
	 *  Gets the x-coordinate at which the middle of the tip of the pin is placed.
	 * @return the x-coordinate
	 */
	public int getTipX() {
		return tipX;
	}
	
	/**
	 *  Sets the x-coordinate where the middle of the tip of the pin is placed.
	 * @param tipX
	 */
	public void setTipX(int tipX) {
		this.tipX = tipX;
	}
	
	/**
	 *  Gets the y-coordinate at which the tip of the pin is placed.
	 * @return the y-coordinate
	 */
	public int getTipY() {
		return tipY;
	}
	
	/**
	 * Sets the y-coordinate where the tip of the pin is placed.
	 * @param tipY
	 */
	public void setTipY(int tipY) {
		this.tipY = tipY;
	}
	
	/**
	 * Gets the pin image
	 * @return the pin image
	 */
	public Bitmap getImage() {
		return image;
	}
	
	/**
	 * Sets the pin image
	 * @param image the pin image
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}

}
