/*
 * Decodes standard Base64 text held in a byte array into raw bytes, skipping spaces, tabs,
 * carriage returns and newlines. The shared instance builds a 128-entry reverse lookup from the
 * 64-character alphabet once. decode turns each group of four characters into three bytes through
 * that table, and handles the last four characters apart so that '=' padding yields one or two
 * bytes.
 */
package nav.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes Base64 encoded bytes.
 */
public final class Base64Decoder {
	private byte[] alphabet = { 
			(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', 
			(byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', 
			(byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', 
			(byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', 
			(byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i', 
			(byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', 
			(byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', 
			(byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3', 
			(byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', 
			(byte) '/' 
	};

	private byte padChar = (byte) '=';

	/**
	 * Reverse of alphabet, indexed by a character's ASCII code; entries for characters outside the
	 * alphabet keep the default 0, the same value as 'A'.
	 */
	private byte[] decodeTable = new byte[128];
	
	private static Base64Decoder instance;

	private void buildDecodeTable() {
		for (int i = 0; i < alphabet.length; i++)
			decodeTable[alphabet[i]] = (byte) i;
	}

	private Base64Decoder() {
		buildDecodeTable();
	}

	public static Base64Decoder getInstance() {
		if (instance == null)
			instance = new Base64Decoder();

		return instance;
	}

	public final byte[] decode(byte[] data, int start, int length) throws IOException {
		// decoding begins at the start offset
		int tail = start + length;

		// skip trailing whitespace
		while (tail > start && isWhitespace((char) data[tail - 1]))
			--tail;

		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		// Index of the final four characters: the loop decodes everything before it and leaves the
		// last quantum to the padded-case code below. For example, 8 characters from start 0 give
		// groups 4, so the loop decodes characters 0 to 3 and the tail code decodes 4 to 7.
		int groups = tail - 4;

		for (int i = skipWhitespace(data, start, groups); i < groups; i = skipWhitespace(data, i,
				groups)) {
			byte b0 = decodeTable[data[i++]];

			i = skipWhitespace(data, i, groups);

			byte b1 = decodeTable[data[i++]];

			i = skipWhitespace(data, i, groups);

			byte b2 = decodeTable[data[i++]];

			i = skipWhitespace(data, i, groups);

			byte b3 = decodeTable[data[i++]];

			// Packs four 6-bit values into three bytes. For 'TWFu' the values are 19, 22, 5 and
			// 46: 19<<2|22>>4 is 77, (22<<4)|(5>>2) is 353, whose low byte is 97, and (5<<6)|46 is
			// 366, whose low byte is 110, giving "Man". ByteArrayOutputStream.write keeps only the
			// low eight bits.
			buf.write((b0 << 2) | (b1 >> 4));
			buf.write((b1 << 4) | (b2 >> 2));
			buf.write((b2 << 6) | b3);
		}

		// last quantum, which may be padded
		char c1 = (char) data[tail - 4];
		char c2 = (char) data[tail - 3];
		char c3 = (char) data[tail - 2];
		char c4 = (char) data[tail - 1];

		OutputStream out1 = buf;
		// A '=' in the third place means two pad characters and one output byte. A '=' only in the
		// fourth place gives two bytes, and no padding gives three.
		if (c3 == padChar) {
			out1.write((decodeTable[c1] << 2) | (decodeTable[c2] >> 4));
		} else if (c4 == padChar) {
			byte b0 = decodeTable[c1];
			byte b1 = decodeTable[c2];
			byte b2 = decodeTable[c3];
			out1.write((b0 << 2) | (b1 >> 4));
			out1.write((b1 << 4) | (b2 >> 2));
		} else {
			byte b0 = decodeTable[c1];
			byte b1 = decodeTable[c2];
			byte b2 = decodeTable[c3];
			byte b3 = decodeTable[c4];
			out1.write((b0 << 2) | (b1 >> 4));
			out1.write((b1 << 4) | (b2 >> 2));
			out1.write((b2 << 6) | b3);
		}

		byte[] out = buf.toByteArray();

		// Closing a ByteArrayOutputStream has no effect, so its IOException is ignored.
		try {
			buf.close();
		} catch (IOException e) {
		}

		return out;
	}

	private int skipWhitespace(byte[] data, int start, int end) {
		while (start < end && isWhitespace((char) data[start]))
			++start;

		return start;
	}

	private static boolean isWhitespace(char c) {
		switch (c) {
		case '\n':
		case '\r':
		case '\t':
		case ' ':
			return true;
		}

		return false;
	}
}
