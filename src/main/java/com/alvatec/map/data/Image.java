package com.alvatec.map.data;

/**
 * An image: where it comes from and its bytes.
 */
public class Image {
	private final String url;
	private final byte[] data;

	public Image(String url, byte[] data) {
		this.url = url;
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getData() {
		return data;
	}
}
