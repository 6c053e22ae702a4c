package org.lorroria.commons.convert;

/**
 * Converts half-width ASCII digits, Latin letters and half-width katakana to their full-width
 * forms; a half-width kana followed by a voicing or semi-voicing mark is merged into one
 * full-width character.
 */
public class H2Z {

	private static char conv(char ch) {
		// 数字の場合
		if (ch >= '0' && ch <= '9')
			return (char)((ch - '0') + '０');

		// 小文字の場合
		if (ch >= 'a' && ch <= 'z')
			return (char)((ch - 'a') + 'ａ');

		// 大文字の場合
		if (ch >= 'A' && ch <= 'Z')
			return (char)((ch - 'A') + 'Ａ');

		// 半角カナの場合
		if (ch >= CTable.hankaku_firstch && ch <= CTable.hankaku_lastch) {
			// Index is the offset from CTable.hankaku_firstch, so CTable.zenkaku must have one
			// entry per code point from hankaku_firstch to hankaku_lastch.
			return CTable.zenkaku[ch - CTable.hankaku_firstch];
		}

		// Any other character is returned unchanged, and callers rely on an unchanged result to
		// mean "no conversion".
		return ch;
	}

	/**
	 * Returns ch1 itself when the pair cannot be merged; convert() treats a result different from
	 * ch1 as a merge that consumed both characters.
	 */
	private static char mergeChar(char ch1, char ch2) {
		// U+FF9E is the half-width voicing mark; for example 'ｶ' followed by it yields 'ガ'.
		if (ch2 == '\uff9e') {
			if ("ｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾊﾋﾌﾍﾎ".indexOf(ch1) >= 0) {
				switch (ch1) {
				case 'ｶ':
					return 'ガ';
				case 'ｷ':
					return 'ギ';
				case 'ｸ':
					return 'グ';
				case 'ｹ':
					return 'ゲ';
				case 'ｺ':
					return 'ゴ';
				case 'ｻ':
					return 'ザ';
				case 'ｼ':
					return 'ジ';
				case 'ｽ':
					return 'ズ';
				case 'ｾ':
					return 'ゼ';
				case 'ｿ':
					return 'ゾ';
				case 'ﾀ':
					return 'ダ';
				case 'ﾁ':
					return 'ヂ';
				case 'ﾂ':
					return 'ヅ';
				case 'ﾃ':
					return 'デ';
				case 'ﾄ':
					return 'ド';
				case 'ﾊ':
					return 'バ';
				case 'ﾋ':
					return 'ビ';
				case 'ﾌ':
					return 'ブ';
				case 'ﾍ':
					return 'ベ';
				case 'ﾎ':
					return 'ボ';
				}
			} else
				return ch1;
		} else if (ch2 == '\uff9f') {
			if ("ﾊﾋﾌﾍﾎ".indexOf(ch1) >= 0) {
				switch (ch1) {
				case 'ﾊ':
					return 'パ';
				case 'ﾋ':
					return 'ピ';
				case 'ﾌ':
					return 'プ';
				case 'ﾍ':
					return 'ペ';
				case 'ﾎ':
					return 'ポ';
				}
			} else
				return ch1;
		}
		return ch1;
	}

	/**
	 * 文字列を半角から全角に変換します。
	 *
	 * @param str 変換対象文字列
	 * @return 変換結果
	 */

	public static String convert(String str) {
		// Null and empty input are returned as they are.
		if (str == null)
			return null;
		if (str.length() == 0)
			return str;

		// The loop below looks at pairs, so a single character is converted on its own here.
		if (str.length() == 1)
			return String.valueOf(conv(str.charAt(0)));

		StringBuilder sb = new StringBuilder();
		// Each pass reads ch1 and the following ch2; the last character is emitted only through
		// the check at the end of the loop body.
		for (int i = 0; i < str.length() - 1; i++) {
			char ch1 = str.charAt(i);
			char ch2 = str.charAt(i + 1);

			char ch= mergeChar(ch1, ch2);
			if (ch != ch1) {
				sb.append(ch);
				// Skips ch2 because it was merged into ch1.
				i++;
				// After a merge that leaves exactly one character, ch2 is moved to that character
				// so the tail check below emits it.
				if (i == str.length() - 2)
					ch2 = str.charAt(i + 1);
			} else {
				ch = conv(ch1);
				if (ch != ch1)
					sb.append(ch);
				else
					sb.append(ch1);
			}
			// On the final pair, ch2 is the last character and is converted here. For "ｶﾞ" the
			// merge moves i to 1, so this check fails and nothing more is appended.
			if (i == str.length() - 2) {
				ch = conv(ch2);
				if (ch != ch2)
					sb.append(ch);
				else
					sb.append(ch2);
			}
		}
		return sb.toString();
	}
}
