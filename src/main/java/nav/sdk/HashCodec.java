/*
 * Computes a SHA-1 digest of a string as 40 lowercase hex characters, and encodes bytes as
 * standard Base64 with '=' padding. sha1 packs the string's bytes (platform default charset) into
 * big-endian words and pads them. It then runs the 80-step compression over each 64-byte block and
 * passes the 20-byte result to toHex. The two lookup tables are filled once when the class loads.
 */
package nav.sdk;

public final class HashCodec
{
	private static int rotateLeft( final int value, final int bits )
	{
		return value << bits | value >>> 32 - bits;
	}

	public static final String sha1( final String s )
	{
		final byte[] bytes = s.getBytes();
		int[] input = new int[bytes.length];
		for( int j = 0; j < bytes.length; j++ )
		{
			input[j] = bytes[j] & 0xff;
		}

		// Total word count, rounded up to whole 16-word blocks with room for the 0x80 byte and the
		// 8-byte length: 3 bytes give 16 words, 56 bytes give 32.
		int k = ( input.length + 8 >> 6 ) + 1 << 4;
		int[] blocks = new int[k];
		int l;
		for( l = 0; l < input.length; l++ )
		{
			// Byte l goes into word l/4, and a byte with l%4 == 0 takes the top 8 bits.
			blocks[l >> 2] |= input[l] << 24 - ( l % 4 << 3 );
		}

		// l now equals the input length, so the 0x80 marker sits right after the data.
		blocks[l >> 2] |= 128 << 24 - ( l % 4 << 3 );
		// Only the low 32 bits of the bit count are stored, in the last word.
		blocks[blocks.length - 1] = input.length << 3;
		int[] w = new int[80];
		int a = 1732584193;
		int b = -271733879;
		int c = -1732584194;
		int d = 271733878;
		int e = -1009589776;
		for( int offset = 0; offset < blocks.length; offset += 16 )
		{
			final int oldA = a;
			final int oldB = b;
			final int oldC = c;
			final int oldD = d;
			final int oldE = e;
			for( int t = 0; t < 80; t++ )
			{
				if( t < 16 )
				{
					w[t] = blocks[offset + t];
				}
				else
				{
					w[t] = rotateLeft( w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1 );
				}
				int temp = rotateLeft( a, 5 ) + e + w[t];
				if( t < 20 )
				{
					temp += 1518500249 + ( b & c | ~b & d );
				}
				else if( t < 40 )
				{
					temp += 1859775393 + ( b ^ c ^ d );
				}
				else if( t < 60 )
				{
					temp += -1894007588 + ( b & c | b & d | c & d );
				}
				else
				{
					temp += -899497514 + ( b ^ c ^ d );
				}
				e = d;
				d = c;
				c = rotateLeft( b, 30 );
				b = a;
				a = temp;
			}

			// Adds this block's output to the running state that the next block starts from.
			a += oldA;
			b += oldB;
			c += oldC;
			d += oldD;
			e += oldE;
		}

		final int[] state =
		{
			a, b, c, d, e
		};
		final byte[] digest = new byte[20];
		for( int n = 0; n < state.length; n++ )
		{
			digest[n << 2] = (byte)( state[n] >>> 24 );
			digest[( n << 2 ) + 1] = (byte)( state[n] >> 16 );
			digest[( n << 2 ) + 2] = (byte)( state[n] >> 8 );
			digest[( n << 2 ) + 3] = (byte)state[n];
		}

		return toHex( digest );
	}

	public static final String toHex( final byte[] bytes )
	{
		final StringBuffer stringbuffer = new StringBuffer();
		for( int i = 0; i < bytes.length; i++ )
		{
			final byte value = bytes[i];
			// The loop runs twice, high nibble then low: byte 0x3f gives "3f", and the masks keep
			// negative bytes in the range 0 to 15.
			int nibble = value >>> 4 & 0xf;
			int pass = 0;
			do
			{
				if( nibble >= 0 && nibble <= 9 )
				{
					stringbuffer.append( (char)( 48 + nibble ) );
				}
				else
				{
					stringbuffer.append( (char)( 97 + ( nibble - 10 ) ) );
				}
				nibble = value & 0xf;
			}
			while( pass++ <= 0 );
		}

		return stringbuffer.toString();
	}

	private static char base64Chars[] = new char[64];
	static
	{
		int i = 0;
		for( char ch = 'A'; ch <= 'Z'; ch++ )
		{
			base64Chars[i++] = ch;
		}

		for( char ch = 'a'; ch <= 'z'; ch++ )
		{
			base64Chars[i++] = ch;
		}

		for( char ch = '0'; ch <= '9'; ch++ )
		{
			base64Chars[i++] = ch;
		}

		base64Chars[i++] = '+';
		base64Chars[i] = '/';
	}

	private static byte base64Indexes[];
	static
	{
		// Reverse map from ASCII code to 6-bit value; codes outside the alphabet stay -1.
		base64Indexes = new byte[128];
		for( int i = 0; i < base64Indexes.length; i++ )
		{
			base64Indexes[i] = -1;
		}

		for( int j = 0; j < 64; j++ )
		{
			base64Indexes[base64Chars[j]] = (byte)j;
		}
	}

	public static char[] base64Encode( final byte data[] )
	{
		final int length = data.length;
		// dataLength counts the characters that carry data, and outLength rounds up to whole
		// 4-character groups: 1 byte gives 2 and 4, ending in "==", and 2 bytes give 3 and 4.
		final int dataLength = ( ( length << 2 ) + 2 ) / 3;
		final int outLength = ( length + 2 ) / 3 << 2;
		final char out[] = new char[outLength];
		int in = 0;
		int pos = 0;
		while( in < length )
		{
			final int high = data[in++] & 0xff;
			final int mid = in < length ? data[in++] & 0xff : 0;
			final int low = in < length ? data[in++] & 0xff : 0;
			final int first = high >>> 2;
			final int second = ( high & 3 ) << 4 | mid >>> 4;
			final int third = ( mid & 15 ) << 2 | low >>> 6;
			final int fourth = low & 63;
			out[pos++] = base64Chars[first];
			out[pos++] = base64Chars[second];
			// positions past the encoded data length are padding
			out[pos] = pos < dataLength ? base64Chars[third] : '=';
			pos++;
			out[pos] = pos < dataLength ? base64Chars[fourth] : '=';
			pos++;
		}

		return out;
	}
}
