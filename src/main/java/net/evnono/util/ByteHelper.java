/*
 * Static byte-array helpers for concatenating arrays up to a length, converting between hex
 * strings and bytes, packing little-endian bytes into an int or long, and XOR-ing equal-length
 * arrays.
 */
package net.evnono.util;

public class ByteHelper {

	private static final String MESSAGE_NOT_EVEN = "the number of chars must be even (not odd).";

	private static final String MESSAGE_DIFF_LENGTH = "cannot process because of the different length.";

	/**
	 * Copies bytes from the arrays in order into a new array of length n and stops once n bytes
	 * are copied; any unused tail stays zero.
	 */
	public static byte[] concatByteArrays(int n, byte[]... src) {

		byte[] dst = new byte[n];

		int m = 0;
		outerloop: for (byte[] ba : src) {
			for (byte b : ba) {
				dst[m++] = b;
				if (m >= n) {
					break outerloop;
				}
			}
		}

		return dst;

	}

	public static byte[] concatByteArrays(byte[]... src) {
		int n = 0;
		for (byte[] ba : src) {
			n += ba.length;
		}
		return concatByteArrays(n, src);
	}

	/**
	 * Gets a byte array deriving from a hex string.
	 * 
	 * @param hexString
	 *            hex digits, white space is ignored
	 * @return the decoded bytes
	 */
	public static byte[] getBytes(String hexString) {
		// remove white space
		hexString = hexString.replaceAll("\\s", "");
		int n = hexString.length() / 2;
		// For example, "a1b" has length 3, so n is 1 and 2 differs from 3, and odd-length input is
		// rejected.
		if (hexString.length() != 2 * n) {
			// if odd
			throw new IllegalArgumentException(MESSAGE_NOT_EVEN);
		}

		byte[] result = new byte[n];

		for (int i = 0; i < n; i++) {
			int j = i * 2;
			String c = hexString.substring(j, j + 2);
			int b = Integer.parseInt(c, 0x10);
			result[i] = (byte) b;
		}
		return result;
	}

	public static String getHexString(byte... b) {
		String s = "";
		for (byte c : b) {
			// Masking to 0..255 makes negative bytes print as two digits, so -1 gives "ff".
			s += String.format("%02x", 0xFF & c);
		}
		return s;
	}

	public static int getInt(byte... b) {
		if (b.length > 4) {
			throw new IllegalArgumentException();
		}
		int i = 0;
		for (int j = 0; j < b.length; j++) {
			// Byte j lands at bit 8*j (little-endian), so {0x01, 0x02} gives 0x0201. The mask
			// stops sign extension.
			i = i | ((b[j] & 0xFF) << 8 * j);
		}
		return i;
	}

	public static long getLong(byte... b) {
		if (b.length > 8) {
			throw new IllegalArgumentException();
		}
		long i = 0;
		for (int j = 0; j < b.length; j++) {
			// The cast to long comes before the shift so that shifts of 32 or more reach the upper
			// bits.
			i = i | ((long) (b[j] & 0xFF) << 8 * j);
		}
		return i;
	}

	public static byte[] xorTwoByteArrays(byte[] b1, byte[] b2) {
		if (b1.length != b2.length) {
			throw new IllegalArgumentException(MESSAGE_DIFF_LENGTH);
		}
		byte[] b3 = new byte[b1.length];
		for (int i = 0; i < b1.length; i++) {
			b3[i] = (byte) (b1[i] ^ b2[i]);
		}
		return b3;
	}

}
