/*
 * Implements the pseudorandom function as HMAC-SHA1. Each call keys a new Mac with the given key
 * and returns the 20-byte digest of the text.
 */
package net.evnono.rfc2898;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PrfHmacSha1 implements PseudorandomFunction {

	private static final String MAC_ALGORITHM = "HmacSHA1";

	/**
	 * Matches the 20-byte HMAC-SHA1 digest size, which getLengthOfOutput reports to callers.
	 */
	public static final int OUTPUT_LENGTH = 20;

	private static final String MESSAGE_ALGORITHM_NOT_SUPPORTED = MessageFormat
			.format("Algorithm not supported in this environment: {0}",
					MAC_ALGORITHM);

	@Override
	public int getLengthOfOutput() {
		return OUTPUT_LENGTH;
	}

	@Override
	public byte[] getPseudorandomBytes(byte[] key, byte[] text) {
		SecretKeySpec keySpec = new SecretKeySpec(key, MAC_ALGORITHM);
		Mac mac;
		try {
			// A new Mac is created on every call, so no Mac state is shared between calls.
			mac = Mac.getInstance(MAC_ALGORITHM);
			mac.init(keySpec);
		} catch (NoSuchAlgorithmException e) {
			// Checked lookup and key failures are rethrown unchecked, so callers need no throws
			// clause.
			throw new RuntimeException(MESSAGE_ALGORITHM_NOT_SUPPORTED, e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
		return mac.doFinal(text);
	}

}
