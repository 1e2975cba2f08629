package jp.co.welnolio.rhythm_diary.iab;

/**
 * Base64 encoding and decoding (standard alphabet) for backup data and request bodies.
 */
public class Base64 {
	/** Option of encodeBytes: no line breaks in the output. */
	public static final int DONT_BREAK_LINES = 8;

	private Base64() {
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static String encodeBytes(byte[] source, int options) {
		int flags = (options & DONT_BREAK_LINES) != 0 ? android.util.Base64.NO_WRAP : android.util.Base64.DEFAULT;
		return android.util.Base64.encodeToString(source, flags);
	}
}
