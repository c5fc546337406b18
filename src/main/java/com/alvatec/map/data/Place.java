package com.alvatec.map.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import android.util.Base64;

import nav.sdk.Location2;
import nav.sdk.Place2;

/**
 * A named place with its location. Its bytes (toByteArray) are URL-safe text, so that a place can
 * stand in a map URL and be read back from it.
 */
public class Place {
	private final Place2 place;

	public Place(Place2 place) {
		this.place = place;
	}

	public Place(String name, Location2 location) {
		this(new Place2(name, location));
	}

	/**
	 * Reads a place written by toByteArray.
	 *
	 * @throws IllegalArgumentException when the bytes hold no place.
	 */
	public Place(byte[] data) {
		try {
			this.place = Place2.read(new DataInputStream(new ByteArrayInputStream(
					Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP))));
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			place.write(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
		return Base64.encode(bytes.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public Object getInternalObject() {
		return place;
	}

	public String getName() {
		return place.getName();
	}

	public Location2 getLocation() {
		return place.getLocation();
	}

	/**
	 * Escapes a text so that it can stand as a value in a map URL.
	 */
	public static String makeSafeString(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Escapes a text so that it can stand as a value in a command to another application.
	 */
	public static String makeStringForApp2App(String text) {
		return makeSafeString(text);
	}

	/**
	 * Reverses makeSafeString.
	 */
	public static String makeUnicodeString(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
