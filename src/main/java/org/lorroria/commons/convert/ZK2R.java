/*
 * Romanizes full-width text. A Cursor advances through the input as entries match and emit Latin:
 * CTable.romans, with ConvDict.words tried first for addresses. Full-width digits become ASCII,
 * and anything else is copied. The joined result is then normalized by convertRoman's regex
 * rewrites.
 */
package org.lorroria.commons.convert;

import java.util.ArrayList;

public class ZK2R {

	static class Cursor {
		int index;
		public Cursor() {
			index = 0;
		}
	}

	// 全角文字列を辞書内の英単語と一致したものを英語に変換する。
	private static String convertWord(String str, Cursor pos, Word[] words) {
		// Words are tried in array order and the first match wins. On a match the shared cursor
		// moves past the kana; otherwise it is left unchanged and null is returned.
		for (Word w: words) {
			if (w.isMatch(str, pos.index)) {
				pos.index += w.getKana().length();
				return w.getLatin();
			}
		}
		return null;
	}

	private static String convertByRegexp(String str, String pattern, String subst) {
		return str.replaceAll(pattern, subst);
	}

	//	 ローマ字で出力した結果を標準形へ変換
	//		    aaa -> a-
	private static String convertRoman(String str) {
		String val;
	    // Each rewrite runs on the previous result. For "toukyou" the ou rule gives "to-kyo-", and
	    // the final rule strips the trailing dash, giving "to-kyo". "tt" before a letter doubles
	    // that letter, so "ttka" becomes "kka".
	    val = convertByRegexp(str, "tt([a-z])", "$1$1");
	    val = convertByRegexp(val, "tt", "");
	    val = convertByRegexp(val, "x", "");
	    val = convertByRegexp(val, "a{2,}", "a-");
	    val = convertByRegexp(val, "i{2,}", "i-");
	    val = convertByRegexp(val, "u{2,}", "u-");
	    val = convertByRegexp(val, "e{2,}", "e-");
	    val = convertByRegexp(val, "o{2,}", "o-");
	    val = convertByRegexp(val, "ou", "o-");
	    // An n before p, b or m becomes m, so "shinbun" becomes "shimbun".
	    val = convertByRegexp(val, "n([pbm])", "m$1");
	    val = convertByRegexp(val, "^(.*)-$","$1");
	    return val;
	}

	// 全角ラテン文字→半角英語
	public static String convertLatin(String str) {
		Cursor pos = new Cursor();

		StringBuffer sb = new StringBuffer("");
		while (pos.index < str.length()) {
			String val = convertWord(str, pos, CTable.romans);
			if (val != null) {
				sb.append(val);
				continue;
			}
			if (str.charAt(pos.index) >= '０' && str.charAt(pos.index) <= '９') {
				// Full-width digits map by offset, so '７' becomes '7'.
				sb.append((char) ((str.charAt(pos.index) - '０') + '0'));
				pos.index++;
				continue;
			}
		    sb.append(str.charAt(pos.index));
		    pos.index++;
		}
		return convertRoman(sb.toString());
	}

	// 地名や会社名などの英単語へ変換
	private static String convertLatinForAddr(String str) {
		Cursor pos = new Cursor();
		ArrayList<String> found = new ArrayList<String>();

		StringBuffer sb = new StringBuffer("");
		while (pos.index < str.length()) {
			// Dictionary words are tried before kana-by-kana romanization, so whole words such as
			// トウキョウ come out as "Tokyo" rather than a romanized spelling. Each stands as a '\0'
			// mark while convertRoman runs, so its long-vowel rules do not rewrite it (Green would
			// give Gre-n), and is put back afterwards.
			String val = convertWord(str, pos, ConvDict.words);
			if (val != null) {
				found.add(val);
				sb.append('\0');
				continue;
			}
			val = convertWord(str, pos, CTable.romans);
			if (val != null) {
				sb.append(val);
				continue;
			}
			if (str.charAt(pos.index) >= '０' && str.charAt(pos.index) <= '９') {
				sb.append((char) ((str.charAt(pos.index) - '０') + '0'));
				pos.index++;
				continue;
			}
		    sb.append(str.charAt(pos.index));
		    pos.index++;
		}
		String val = convertRoman(sb.toString());
		for (String word : found)
			val = val.replaceFirst("\0", word);
		return val;
	}

	// 住所に使われる英語を変換し、最初の一文字は大文字にする。
	public static String convertLatinForAddress(String str) {
		String val = convertLatinForAddr(str);
		// Empty and one-character results are returned as they are; longer ones get only their
		// first character upper-cased.
		if (val.length() <= 1)
			return val;
		val = val.substring(0,1).toUpperCase() + val.substring(1);
		return val;
	}
}
