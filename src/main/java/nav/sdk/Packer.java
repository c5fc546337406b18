/*
 * Pairs a small record (name, value, creation and access times, reference count, size, dirty flag)
 * with static helpers that turn non-negative longs into bytes and back. The encodings are a 7-bit
 * variable-length code and a fixed four-byte big-endian block.
 */
package nav.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Packer 
{	
	String name;
	Object value;
	long createdTime, accessTime;
	int refCount;
	long size;
	boolean dirty = false;
	
	public Packer(String name, Object value)
	{
		this.name    = name;
		this.value   = value;
		// Both times get the same clock reading and refCount starts at 1; the no-argument
		// constructor leaves these at zero and name and value null.
		createdTime  = accessTime = System.currentTimeMillis();
		refCount     = 1;
	}
	
	public Packer()
	{
	}
	
	// Variable-length encoding, 7 bits per byte; the high bit marks the last byte.
	public static byte[] packVarint(long val) {
		if(val < 0) {
			throw new IllegalArgumentException("packVarint arg is negative");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		do
		{
			// The low 7 bits go first. For example, 300 gives 0x2C, then 0x02|0x80 = 0x82, and 0
			// gives the single byte 0x80.
			int b = (int)(val & 0x7FL);
			val >>=7;
			if (val > 0)
				baos.write(b);
			else
				baos.write(b | 0x80);
		}
		while (val > 0);
		byte[] ret = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException ioe) {}
		return ret;
	}
	
	/**
	 * Reads the low 7-bit group first and stops at the first byte whose high bit is set, so it
	 * undoes packVarint.
	 */
	public static long unpackVarint(BinaryReader reader) throws ConfigException {
        long ret = 0;
        int i = 0;
        while(true) {
            // Masking with 0x7F and 0x80 makes the result the same whether readByte's value is
            // sign-extended or not.
            long b = reader.readByte();
            ret |= (b & 0x7FL) << (i*7);
            if((b & 0x80L) != 0) {
                return ret;
            }
            i++;
        }
	}
	
	public static byte[] packBigEndian(long x, int size) {
        if (x < 0) {
                throw new IllegalArgumentException("packBigEndian with negative x");
        }
        // Always builds four bytes, whatever size is passed: 0x01020304 gives {1,2,3,4}. A value
        // of 2^32 or more still has bits left in x after four shifts and is rejected.
        byte[] ret = new byte[4];
        for (int xa = 0; xa < 4; xa++) {
                ret[4-xa-1] = (byte)(x&0xFF);
                x>>=8;
        }
        if (x !=0 ) 
                throw new IllegalArgumentException("packBigEndian overflow");
        return ret;
	}

	public static long unpackBigEndian(byte[] buf) {
        long ret = 0;
        if (buf.length > 8) 
                throw new IllegalArgumentException("unpackBigEndian input too long");
        int j = 0;
        for (int a = buf.length-1; a >= 0; a--) {
                // Bytes are read from last to first with rising shifts, so {1,2} gives 258. An
                // eight-byte input whose top bit is set becomes a negative long and is rejected.
                ret |= ((((long)buf[a])&0xFF)<<j);
                j+=8;
        }
        if (ret < 0) 
                throw new IllegalArgumentException("unpackBigEndian result is negative");
        return ret;
	}
}
