/*
 * Decodes a tile tree from a BinaryReader. The input is a varint count, then that many 2-bit codes
 * packed four per byte, then one varint key per code, resolved through the PropertyTable. One byte
 * block per Layout entry follows, read through ResponseBodyReader when the table's obsecurity
 * value is non-zero. The codes and keys build a Layout, and its first node is returned.
 */
package nav.sdk;

public final class TileDecoder {
	private PropertyTable source;
	private Layout tileData;

	public static DataNode decode(final PropertyTable table, final BinaryReader reader) throws ConfigException, SdkException {
		final TileDecoder decoder = new TileDecoder(table);
		try {
			final long packedValue = Packer.unpackVarint(reader);
			// Zero, negative and beyond-int counts are refused before anything is allocated.
			if (packedValue <= 0 || packedValue > Integer.MAX_VALUE) {
				throw new DefaultSession();
			}
			final int packedLength = (int) packedValue;
			// the array grows with the data actually read, up to the declared length
			int[] unpacked = new int[Math.min(packedLength, 256)];
			final int unpackedLength = packedLength;
			int index = 0;
			// each byte packs up to four 2-bit values, highest bits first
			while (index < unpackedLength) {
				final byte byteValue = reader.readByte();
				int count = unpackedLength - index;
				if (count > 4) {
					count = 4;
				}
				if (index + count > unpacked.length) {
					unpacked = grow(unpacked, index + count, unpackedLength);
				}
				// For 6 codes the first byte yields four values and the second only two, taken
				// from its top four bits.
				for (int pair = 3; pair >= 4 - count; --pair) {
					// The two bits of each pair are swapped: the lower bit becomes the high bit,
					// so pair bits 10 decode as 1.
					unpacked[index++] = ((byteValue >>> (pair << 1) & 0x1) << 1 | (byteValue >>> (pair << 1) + 1 & 0x1));
				}
			}
			// Here the length equals the declared count, since neither the starting size nor grow
			// exceeds it.
			final int length = unpacked.length;
			final RequestKey[] keys = new RequestKey[length];
			for (int j = 0; j < length; ++j) {
				final int longValue = (int) Packer.unpackVarint(reader);
				RequestKey entry;
				// A key index the table does not know aborts decoding.
				if ((entry = decoder.source.getEntry(longValue)) == null) {
					throw new RouteRequestStub();
				}
				keys[j] = entry;
			}
			decoder.tileData = new Layout(unpacked, keys);
			final int size = decoder.tileData.size;
			byte[] bytes;
			final StreamReader streamReader = (decoder.source.hasNonZeroValue("obsecurity")) ? new ResponseBodyReader(reader) : new StreamReader(reader);
			final byte[][] buffers = new byte[size][];
			for (int k = 0; k < buffers.length; ++k) {
				bytes = streamReader.readBytes();
				buffers[k] = bytes;
			}
			decoder.tileData.buffers = buffers;
		}
		catch (ConfigException noTilesAvailable) {
			// Config and SDK exceptions propagate unchanged. Any other exception is logged when
			// DEBUG is set, and the data is then refused as malformed.
			throw noTilesAvailable;
		}
		catch (SdkException streamTerminated) {
			throw streamTerminated;
		}
		catch (Exception e) {
			if (FeatureFlags.DEBUG) {
				Log2.logThrowable(e, 4611686018427387904L, (byte)2);
			}
			throw new DefaultSession();
		}
		return decoder.tileData.nodes[0];
	}

	private TileDecoder(final PropertyTable source) {
		this.source = source;
	}

	private static int[] grow(final int[] array, final int needed, final int max) {
		// The array doubles, or grows to the needed size if that is larger, never past max. With
		// 256 slots, need 260 and max 1000 it becomes 512.
		final int capacity = (int) Math.min((long) max, Math.max((long) needed, array.length * 2L));
		final int[] grown = new int[capacity];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}
}
