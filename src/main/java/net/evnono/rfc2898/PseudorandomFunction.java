package net.evnono.rfc2898;

public interface PseudorandomFunction {

	/**
	 * Must equal the length of every result, because blocks are XORed with xorTwoByteArrays, which
	 * rejects unequal lengths.
	 */
	int getLengthOfOutput();

	/**
	 *
	 * @param key
	 *            The key.
	 * @param text
	 *            The text to be processed.
	 * @return The pseudorandom output bytes.
	 */
	byte[] getPseudorandomBytes(byte[] key, byte[] text);

}
