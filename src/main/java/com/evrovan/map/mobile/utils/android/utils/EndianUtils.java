/*
 * Reads four bytes from a stream as one int, in either byte order.
 */
package com.evrovan.map.mobile.utils.android.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class EndianUtils {

	/**
	 * 读取4字节整数；bigEndian 为 false 时按低字节在前读取。
	 */
	public static int readInt(InputStream in, boolean bigEndian) throws IOException {
		int b0 = in.read(), b1 = in.read(), b2 = in.read(), b3 = in.read();
		// read returns -1 at end of stream and 0..255 otherwise. The OR of all four is therefore
		// negative only if some read hit the end.
		if ((b0 | b1 | b2 | b3) < 0) {
			throw new EOFException();
		}
		if (bigEndian) {
			return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
		}
		// In little-endian order, the bytes 01 02 00 00 give 0x201 = 513.
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}
}
