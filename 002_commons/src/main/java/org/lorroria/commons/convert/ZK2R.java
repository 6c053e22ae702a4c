package org.lorroria.commons.convert;

/**
 * Converts full-width katakana to romaji, with an address variant that first tries dictionary
 * words.
 */
public class ZK2R {

	/**
	 * Mutable position shared between the scan loop and convertWord, so a match can advance it by
	 * its kana length.
	 */
	static class Cursor {
		int index = 0;
	}
	
	/**
	 * The first word in array order that matches wins, so longer entries have to come before their
	 * prefixes. Returns null without moving the cursor when nothing matches.
	 */
	private static String convertWord(String str, Cursor cursor, Word[] words) {
		for (Word w : words) {
			if (w.isMatch(str, cursor.index)) {
				cursor.index += w.getKana().length();
				return w.getLatin();
			}
		}
		return null;
	}

	private static String convertByRegexp(String str, String regexp, String rep) {
		return str.replaceAll(regexp, rep);
	}

	private static String convertRoman(String str) {
		String val;
		// The "tt" markers must become doubled consonants before the leftover "tt" is removed; for
		// example "ttka" becomes "kka".
		val = convertByRegexp(str, "tt([a-z])", "$1$1"); // ttから2重子音
		val = convertByRegexp(val, "tt", ""); // 残ったttは消去
		val = convertByRegexp(val, "x", ""); // xは消去
		val = convertByRegexp(val, "a{2,}", "a-"); // 2重aは - に変換
		val = convertByRegexp(val, "i{2,}", "i-"); // 2重iは - に変換
		val = convertByRegexp(val, "u{2,}", "u-"); // 2重uは - に変換
		val = convertByRegexp(val, "e{2,}", "e-"); // 2重eは - に変換
		val = convertByRegexp(val, "o{2,}", "o-"); // 2重oは - に変換
		// Runs after the vowel-run rules, so "ou" becomes "o-" and a final "-" is then removed by
		// the last rule.
		val = convertByRegexp(val, "ou", "o-"); // ou は 長音化
		val = convertByRegexp(val, "n([pbm])", "m$1"); // p,b,m の前の n を m に置換
		// Only one trailing hyphen is removed; for example "to-kyo-" becomes "to-kyo".
		val = convertByRegexp(val, "^(.*)-$", "$1"); // 語尾の-は消去
		return val;
	}

	public static String convertLatin(String str) {
		Cursor cursor = new Cursor();
		StringBuilder sb = new StringBuilder("");
		while (cursor.index < str.length()) {
			String k = convertWord(str, cursor, CTable.romans);
			if (k != null)
				sb.append(k);
			else {
				// Unmatched full-width digits are folded to ASCII, and other unmatched characters
				// pass through unchanged.
				if (str.charAt(cursor.index) >= '０' && str.charAt(cursor.index) <= '９') {
					sb.append((char)((str.charAt(cursor.index) - '０') + '0'));
					cursor.index++;
				}else {
					sb.append(str.charAt(cursor.index));
					cursor.index++;
				}
			}
		}
		return convertRoman(sb.toString());
	}

	private static String convertLatinForAddr(String str) {
		Cursor cursor = new Cursor();
		StringBuilder sb = new StringBuilder("");
		while (cursor.index < str.length()) {
			// Dictionary words are tried before the general kana table at each position, so a
			// whole-word reading takes priority.
			String k = convertWord(str, cursor, ConvDict.words);
			if (k != null)
				sb.append(k);
			else {
				k = convertWord(str, cursor, CTable.romans);
				if (k != null)
					sb.append(k);
				else {
					if (str.charAt(cursor.index) >= '０' && str.charAt(cursor.index) <= '９') {
						sb.append((char)((str.charAt(cursor.index) - '０') + '0'));
						cursor.index++;
					}else {
						sb.append(str.charAt(cursor.index));
						cursor.index++;
					}
				}
			}
		}
		return convertRoman(sb.toString());
	}

	public static String convertLatinForAddress(String str) {
		String s = convertLatinForAddr(str);
		// Only the first character is upper-cased; empty and one-character results are returned as
		// they are.
		if (s.length() <= 1)
			return s;
		s = s.substring(0, 1).toUpperCase() + s.substring(1);
		return s;
	}
}
