// Stand-in for java-multihash's Multihash: the raw multihash bytes and their base58 text (the Qm… form).
package io.ipfs.multihash;

import java.math.BigInteger;

public class Multihash {

	private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
	private static final BigInteger BASE = BigInteger.valueOf(58);

	private final byte[] raw;

	public Multihash(byte[] raw) {
		this.raw = raw.clone();
	}

	/**
	 * This stub accepts any base58 text and keeps its bytes without reading a hash type or length,
	 * unlike java-multihash, which rejects invalid multihashes.
	 */
	public static Multihash fromBase58(String base58) {
		BigInteger value = BigInteger.ZERO;
		int zeros = 0;
		for (char c : base58.toCharArray()) {
			int digit = ALPHABET.indexOf(c);
			if (digit < 0) {
				throw new IllegalArgumentException("Invalid base58 character: " + c);
			}
			if (digit == 0 && value.signum() == 0) {
				zeros++;
			}
			value = value.multiply(BASE).add(BigInteger.valueOf(digit));
		}
		byte[] digits = value.signum() == 0 ? new byte[0] : value.toByteArray();
		int sign = digits.length > 0 && digits[0] == 0 ? 1 : 0;
		byte[] raw = new byte[zeros + digits.length - sign];
		System.arraycopy(digits, sign, raw, zeros, digits.length - sign);
		return new Multihash(raw);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (BigInteger value = new BigInteger(1, raw); value.signum() > 0; value = value.divide(BASE)) {
			text.append(ALPHABET.charAt(value.mod(BASE).intValue()));
		}
		for (int i = 0; i < raw.length && raw[i] == 0; i++) {
			text.append('1');
		}
		return text.reverse().toString();
	}
}
