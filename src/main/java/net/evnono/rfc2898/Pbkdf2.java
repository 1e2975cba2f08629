package net.evnono.rfc2898;

import java.util.Arrays;

import net.evnono.util.ByteHelper;

public class Pbkdf2 {

	private static final String MESSAGE_DKLEN_TOO_LONG = "derived key too long";

	private final PseudorandomFunction prf;

	public Pbkdf2() {
		// Defaults to HMAC-SHA1, so hLen is 20.
		this(new PrfHmacSha1());
	}

	public Pbkdf2(PseudorandomFunction prf) {
		this.prf = prf;
	}

	/**
	 * Computes one output block; its length is hLen. The loop makes c PRF calls, each keyed with P
	 * and fed the previous U, and XORs every U into F.
	 */
	private byte[] calculateF(byte[] P, byte[] S, int c, int i) {

		// F(P, S, c, i) = U_1 xor U_2 xor ... xor U_c
		// U_1 = PRF(P, S || INT(i)), U_2 = PRF(P, U_1), ...

		byte[] F = new byte[prf.getLengthOfOutput()];
		Arrays.fill(F, (byte) 0);

		byte[] U_1 = ByteHelper.concatByteArrays(S, this
				.getFourOctetEncoding(i));
		byte[] U = U_1;
		for (int j = 0; j < c; j++) {
			U = this.prf.getPseudorandomBytes(P, U);
			F = ByteHelper.xorTwoByteArrays(F, U);
		}
		return F;

	}

	/**
	 * Big-endian block index. For example, i = 1 gives {0, 0, 0, 1}, which is appended to the salt
	 * for U_1.
	 */
	private byte[] getFourOctetEncoding(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16),
				(byte) (i >> 8), (byte) i };
	}

	public byte[] deriveKey(byte[] P, byte[] S, int c, int dkLen) {

		// P: password, S: salt, c: iteration count,
		// dkLen: intended length in octets of the derived key

		int hLen = prf.getLengthOfOutput();

		// at most 29 blocks of hLen octets are allowed
		if (dkLen > hLen * 29) {
			String message = String.format(MESSAGE_DKLEN_TOO_LONG);
			throw new IllegalArgumentException(message);
		}

		// number of hLen-octet blocks, rounding up
		int l = (int) Math.ceil(dkLen / (double) hLen);

		// Blocks are numbered from 1. For example, dkLen 32 with hLen 20 gives l = 2, and the 40
		// bytes are cut to 32.
		byte[][] T = new byte[l][];
		for (int i = 1; i <= l; i++) {
			T[i - 1] = this.calculateF(P, S, c, i);
		}

		// DK = (T_1 || T_2 || ... || T_l)<0 .. dkLen - 1>
		byte[] DK = ByteHelper.concatByteArrays(dkLen, T);

		return DK;
	}
}
