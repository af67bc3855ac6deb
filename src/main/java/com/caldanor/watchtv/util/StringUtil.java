/*
 * Finds the first letter of a channel name for the A–Z index. ASCII characters are upper-cased.
 * Other characters are encoded as GB2312, and their zone/position code is looked up in
 * SEC_POS_VALUES to find the letter at the same index in FIRST_LETTERS.
 */
package com.caldanor.watchtv.util;

/**
 * First letter of a channel name for the A-Z index: the pinyin initial of a Chinese character
 * (looked up by its GB2312 code), or the upper-cased character itself otherwise.
 */
public class StringUtil {

	/**
	 * Level-1 GB2312 characters are ordered by pinyin. Each value is the first zone/position
	 * code ((high byte - 160) * 100 + low byte - 160) of a letter; the last one ends the range.
	 */
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433,
			2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684,
			4925, 5249, 5590 };
	/** No pinyin starts with I, U or V. */
	private static final String[] FIRST_LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	/**
	 * Stateless. The singleton only gives callers one shared handle.
	 */
	private static StringUtil stringUtil;

	public static synchronized StringUtil getStringUtil() {
		if (stringUtil == null) {
			stringUtil = new StringUtil();
		}
		return stringUtil;
	}

	/**
	 * Takes the first character of oneChar. A character outside the level-1 table (a rare
	 * Chinese character, a symbol) is returned unchanged.
	 */
	public String getFirstLetter(String oneChar) {
		// oneChar must be non-empty, since substring(0, 1) throws on an empty string.
		String first = oneChar.substring(0, 1);
		// Letters, digits and symbols below 0x80 take this path: "a" becomes "A" and "5" stays
		// "5".
		if (first.charAt(0) < 0x80) {
			return first.toUpperCase();
		}
		byte[] bytes;
		try {
			bytes = first.getBytes("GB2312");
		} catch (java.io.UnsupportedEncodingException e) {
			return first;
		}
		// A character that GB2312 cannot encode comes back as a single replacement byte, so it is
		// returned unchanged here.
		if (bytes.length < 2) {
			return first;
		}
		// Masking with 0xff turns the signed bytes into 0..255. Bytes 0xB0 and 0xA1 give (176 -
		// 160) * 100 + 161 - 160 = 1601, the first table value, so they map to "A".
		int secPos = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
		for (int i = 0; i < FIRST_LETTERS.length; i++) {
			// Reads SEC_POS_VALUES[i + 1], so that array must stay exactly one entry longer than
			// FIRST_LETTERS (24 against 23). A code of 1700 lies in [1637, 1833) at i = 1 and
			// gives "B".
			if (secPos >= SEC_POS_VALUES[i] && secPos < SEC_POS_VALUES[i + 1]) {
				return FIRST_LETTERS[i];
			}
		}
		// Codes below 1601 or at 5590 and above match no range.
		return first;
	}
}
