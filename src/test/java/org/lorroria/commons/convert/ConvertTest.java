package org.lorroria.commons.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertTest {

	@Test
	public void halfWidthToFullWidth() {
		// Half-width kana with a voiced mark merge into one full-width character, and ASCII
		// letters and digits become full-width. The half-width space stays as it is.
		assertEquals("ガイド パーク１２ａＺ", H2Z.convert("ｶﾞｲﾄﾞ ﾊﾟｰｸ12aZ"));
	}

	@Test
	public void halfWidthEdges() {
		assertEquals(null, H2Z.convert(null));
		assertEquals("", H2Z.convert(""));
		assertEquals("１", H2Z.convert("1"));
		// a merge that takes the last two characters, one before them, and a mark that does not merge
		assertEquals("パ", H2Z.convert("ﾊﾟ"));
		assertEquals("ａガ", H2Z.convert("aｶﾞ"));
		// ｱ has no voiced form, so the mark becomes a separate ゛. The full-width ヵ passes through
		// unchanged.
		assertEquals("ア゛ヵ", H2Z.convert("ｱﾞヵ"));
	}

	@Test
	public void katakanaToRomaji() {
		assertEquals("to-kyo", ZK2R.convertLatin("トウキョウ"));
		assertEquals("hokkaido", ZK2R.convertLatin("ホッカイドウ"));
		// ン before バ is written as m: "shimbashi".
		assertEquals("shimbashi", ZK2R.convertLatin("シンバシ"));
		assertEquals("kyo-to", ZK2R.convertLatin("キョウト"));
	}

	@Test
	public void addressWithDictionaryWords() {
		assertEquals("RoppongiHillsminami", ZK2R.convertLatinForAddress("ロッポンギヒルズミナミ"));
		assertEquals("a", ZK2R.convertLatinForAddress("ア"));
		// dictionary words keep their spelling
		assertEquals("Green South Queen", ZK2R.convertLatinForAddress("グリーン サウス クイーン"));
	}
}
