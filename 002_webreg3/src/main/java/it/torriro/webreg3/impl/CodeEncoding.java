package it.torriro.webreg3.impl;

/**
 * Text form of licence ids, machine ids and activation codes: 5 bits a character
 * over an alphanumeric alphabet, no padding (12 bytes give 20 characters).
 */
class CodeEncoding {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	/**
	 * Encodes bytes as alphanumeric text.
	 * @param data	the bytes
	 * @return		the text
	 */
	static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		int buffer = 0, bits = 0;
		for (byte b : data) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				bits -= 5;
				sb.append(ALPHABET.charAt((buffer >> bits) & 0x1f));
			}
		}
		if (bits > 0)
			sb.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1f));
		return sb.toString();
	}

	/**
	 * Decodes text made by {@link #encode(byte[])}, ignoring case.
	 * @param text	the text
	 * @return		the bytes, or null if the text holds a character outside the alphabet
	 */
	static byte[] decode(String text) {
		if (text == null)
			return null;
		byte[] out = new byte[text.length() * 5 / 8];
		int buffer = 0, bits = 0, pos = 0;
		for (char c : text.toUpperCase().toCharArray()) {
			int v = ALPHABET.indexOf(c);
			if (v < 0)
				return null;
			buffer = (buffer << 5) | v;
			bits += 5;
			if (bits >= 8) {
				bits -= 8;
				out[pos++] = (byte) (buffer >> bits);
			}
		}
		return out;
	}
}
