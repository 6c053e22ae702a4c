/*
 * Holds the lookup data for the character converters. The first two constants bound the half-width
 * katakana block, and `zenkaku` is a parallel array giving each block character's full-width form.
 * `romans` is an ordered list of `Word` pairs: the first string is the full-width text to match
 * and the second is its romaji or ASCII replacement. The table maps some different kana to the
 * same spelling, such as ジャ and ヂャ both to "ja", and ヰ and イ both to "i", so a romanized result
 * cannot be turned back into kana. The 52 full-width Latin entries keep their case, so Ａ gives "A"
 * and ａ gives "a".
 */
package org.lorroria.commons.convert;

/**
 * Character tables shared by H2Z and ZK2R.
 */
class CTable {
	/**
	 * First and last code point of the half-width katakana block (｡ to ﾟ).
	 */
	public static final char hankaku_firstch = '\uff61';
	/**
	 * The inclusive range U+FF61 to U+FF9F covers 63 code points, and the `zenkaku` string holds
	 * exactly 63 characters. A half-width character c therefore pairs with zenkaku[c -
	 * hankaku_firstch]. For example, ｶ is U+FF76; 0x76 - 0x61 = 21, and zenkaku[21] is カ. The last
	 * two entries, ゛ and ゜, are the standalone marks for ﾞ and ﾟ. Changing either bound means the
	 * string must change length to match, or the pairing shifts.
	 */
	public static final char hankaku_lastch = '\uff9f';

	/**
	 * The full-width character for each code point from hankaku_firstch to hankaku_lastch, in
	 * order.
	 */
	public static final char[] zenkaku =
		"。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜"
			.toCharArray();

	/**
	 * Full-width katakana to Hepburn romaji, and full-width Latin letters to ASCII. ZK2R takes the
	 * first match, so two-kana sounds come before single kana. ッ is "tt" and a small kana on its
	 * own has a leading "x"; ZK2R.convertRoman resolves both.
	 */
	public static Word[] romans =
		new Word[] {
			new Word("キャ", "kya"), new Word("キュ", "kyu"), new Word("キョ", "kyo"),
			new Word("ギャ", "gya"), new Word("ギュ", "gyu"), new Word("ギョ", "gyo"),
			new Word("シャ", "sha"), new Word("シュ", "shu"), new Word("ショ", "sho"), new Word("シェ", "she"),
			new Word("ジャ", "ja"), new Word("ジュ", "ju"), new Word("ジョ", "jo"), new Word("ジェ", "je"),
			new Word("チャ", "cha"), new Word("チュ", "chu"), new Word("チョ", "cho"), new Word("チェ", "che"),
			new Word("ヂャ", "ja"), new Word("ヂュ", "ju"), new Word("ヂョ", "jo"),
			new Word("ニャ", "nya"), new Word("ニュ", "nyu"), new Word("ニョ", "nyo"),
			new Word("ヒャ", "hya"), new Word("ヒュ", "hyu"), new Word("ヒョ", "hyo"),
			new Word("ビャ", "bya"), new Word("ビュ", "byu"), new Word("ビョ", "byo"),
			new Word("ピャ", "pya"), new Word("ピュ", "pyu"), new Word("ピョ", "pyo"),
			new Word("ミャ", "mya"), new Word("ミュ", "myu"), new Word("ミョ", "myo"),
			new Word("リャ", "rya"), new Word("リュ", "ryu"), new Word("リョ", "ryo"),
			new Word("ティ", "ti"), new Word("ディ", "di"), new Word("デュ", "dyu"),
			new Word("ファ", "fa"), new Word("フィ", "fi"), new Word("フェ", "fe"), new Word("フォ", "fo"),
			new Word("ウィ", "wi"), new Word("ウェ", "we"), new Word("ウォ", "wo"),
			new Word("ヴァ", "va"), new Word("ヴィ", "vi"), new Word("ヴェ", "ve"), new Word("ヴォ", "vo"),
			new Word("ア", "a"), new Word("イ", "i"), new Word("ウ", "u"), new Word("エ", "e"), new Word("オ", "o"),
			new Word("カ", "ka"), new Word("キ", "ki"), new Word("ク", "ku"), new Word("ケ", "ke"), new Word("コ", "ko"),
			new Word("ガ", "ga"), new Word("ギ", "gi"), new Word("グ", "gu"), new Word("ゲ", "ge"), new Word("ゴ", "go"),
			new Word("サ", "sa"), new Word("シ", "shi"), new Word("ス", "su"), new Word("セ", "se"), new Word("ソ", "so"),
			new Word("ザ", "za"), new Word("ジ", "ji"), new Word("ズ", "zu"), new Word("ゼ", "ze"), new Word("ゾ", "zo"),
			new Word("タ", "ta"), new Word("チ", "chi"), new Word("ツ", "tsu"), new Word("テ", "te"), new Word("ト", "to"),
			new Word("ダ", "da"), new Word("ヂ", "ji"), new Word("ヅ", "zu"), new Word("デ", "de"), new Word("ド", "do"),
			new Word("ナ", "na"), new Word("ニ", "ni"), new Word("ヌ", "nu"), new Word("ネ", "ne"), new Word("ノ", "no"),
			new Word("ハ", "ha"), new Word("ヒ", "hi"), new Word("フ", "fu"), new Word("ヘ", "he"), new Word("ホ", "ho"),
			new Word("バ", "ba"), new Word("ビ", "bi"), new Word("ブ", "bu"), new Word("ベ", "be"), new Word("ボ", "bo"),
			new Word("パ", "pa"), new Word("ピ", "pi"), new Word("プ", "pu"), new Word("ペ", "pe"), new Word("ポ", "po"),
			new Word("マ", "ma"), new Word("ミ", "mi"), new Word("ム", "mu"), new Word("メ", "me"), new Word("モ", "mo"),
			new Word("ヤ", "ya"), new Word("ユ", "yu"), new Word("ヨ", "yo"),
			new Word("ラ", "ra"), new Word("リ", "ri"), new Word("ル", "ru"), new Word("レ", "re"), new Word("ロ", "ro"),
			new Word("ワ", "wa"), new Word("ヰ", "i"), new Word("ヱ", "e"), new Word("ヲ", "o"),
			new Word("ン", "n"), new Word("ヴ", "vu"), new Word("ッ", "tt"), new Word("ー", "-"),
			new Word("ァ", "xa"), new Word("ィ", "xi"), new Word("ゥ", "xu"), new Word("ェ", "xe"), new Word("ォ", "xo"),
			new Word("ャ", "xya"), new Word("ュ", "xyu"), new Word("ョ", "xyo"), new Word("ヮ", "xwa"),
			new Word("ヵ", "xka"), new Word("ヶ", "xke"),
			new Word("Ａ", "A"), new Word("Ｂ", "B"), new Word("Ｃ", "C"), new Word("Ｄ", "D"), new Word("Ｅ", "E"),
			new Word("Ｆ", "F"), new Word("Ｇ", "G"), new Word("Ｈ", "H"), new Word("Ｉ", "I"), new Word("Ｊ", "J"),
			new Word("Ｋ", "K"), new Word("Ｌ", "L"), new Word("Ｍ", "M"), new Word("Ｎ", "N"), new Word("Ｏ", "O"),
			new Word("Ｐ", "P"), new Word("Ｑ", "Q"), new Word("Ｒ", "R"), new Word("Ｓ", "S"), new Word("Ｔ", "T"),
			new Word("Ｕ", "U"), new Word("Ｖ", "V"), new Word("Ｗ", "W"), new Word("Ｘ", "X"), new Word("Ｙ", "Y"),
			new Word("Ｚ", "Z"),
			new Word("ａ", "a"), new Word("ｂ", "b"), new Word("ｃ", "c"), new Word("ｄ", "d"), new Word("ｅ", "e"),
			new Word("ｆ", "f"), new Word("ｇ", "g"), new Word("ｈ", "h"), new Word("ｉ", "i"), new Word("ｊ", "j"),
			new Word("ｋ", "k"), new Word("ｌ", "l"), new Word("ｍ", "m"), new Word("ｎ", "n"), new Word("ｏ", "o"),
			new Word("ｐ", "p"), new Word("ｑ", "q"), new Word("ｒ", "r"), new Word("ｓ", "s"), new Word("ｔ", "t"),
			new Word("ｕ", "u"), new Word("ｖ", "v"), new Word("ｗ", "w"), new Word("ｘ", "x"), new Word("ｙ", "y"),
			new Word("ｚ", "z") };
}
