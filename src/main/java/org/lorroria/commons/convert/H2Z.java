/*
 * Converts half-width text to full-width. ASCII digits and letters shift by a fixed offset, and
 * characters in CTable's half-width range are looked up in its table. A half-width kana followed
 * by a voiced or semi-voiced mark becomes one full-width voiced kana. convert scans adjacent
 * pairs, tries mergeChar first and falls back to conv for the single character.
 */
package org.lorroria.commons.convert;

public class H2Z {

    // 文字変換処理サブメソッド	********************************************
    private static char conv(char ch) {
        // Each ASCII range and its full-width counterpart are contiguous, so the offset from the
        // range start carries over; '5' is 5 past '0' and becomes the character 5 past '０'.
        if (ch >= '0' && ch <= '9') {
            // 英数字の変換
            ch = (char) (ch - '0' + '０');
        } else if (ch >= 'a' && ch <= 'z') {
            ch = (char) (ch - 'a' + 'ａ');
        } else if (ch >= 'A' && ch <= 'Z') {
            ch = (char) (ch - 'A' + 'Ａ');
        } else if (ch >= CTable.hankaku_firstch && ch <= CTable.hankaku_lastch) {
            // 記号の変換
            ch = CTable.zenkaku[ch - CTable.hankaku_firstch];
        }
        // 未定義キャラクタはそのままとする。
        return ch;
    }

    // 濁音、半濁音の変換	************************************************
    private static char mergeChar(char ch1, char ch2) {
        int index;
        char ch = ch1;
        // Returns ch1 unchanged when no merge applies; convert detects a merge only by the result
        // differing from ch1.
        if (ch2 == 'ﾞ') {
            index = "ｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾊﾋﾌﾍﾎ".indexOf(ch1);
            if (index >= 0) {
                switch (ch1) {
                    case 'ｶ' :
                        ch = 'ガ';
                        break;
                    case 'ｷ' :
                        ch = 'ギ';
                        break;
                    case 'ｸ' :
                        ch = 'グ';
                        break;
                    case 'ｹ' :
                        ch = 'ゲ';
                        break;
                    case 'ｺ' :
                        ch = 'ゴ';
                        break;
                    case 'ｻ' :
                        ch = 'ザ';
                        break;
                    case 'ｼ' :
                        ch = 'ジ';
                        break;
                    case 'ｽ' :
                        ch = 'ズ';
                        break;
                    case 'ｾ' :
                        ch = 'ゼ';
                        break;
                    case 'ｿ' :
                        ch = 'ゾ';
                        break;
                    case 'ﾀ' :
                        ch = 'ダ';
                        break;
                    case 'ﾁ' :
                        ch = 'ヂ';
                        break;
                    case 'ﾂ' :
                        ch = 'ヅ';
                        break;
                    case 'ﾃ' :
                        ch = 'デ';
                        break;
                    case 'ﾄ' :
                        ch = 'ド';
                        break;
                    case 'ﾊ' :
                        ch = 'バ';
                        break;
                    case 'ﾋ' :
                        ch = 'ビ';
                        break;
                    case 'ﾌ' :
                        ch = 'ブ';
                        break;
                    case 'ﾍ' :
                        ch = 'ベ';
                        break;
                    case 'ﾎ' :
                        ch = 'ボ';
                        break;
                }
            }
        } else if (ch2 == 'ﾟ') {
            // Only these five kana take the semi-voiced mark, so ﾊ followed by ﾟ gives パ while ｶ
            // followed by ﾟ stays ｶ.
            index = "ﾊﾋﾌﾍﾎ".indexOf(ch1);
            if (index >= 0) {
                switch (ch1) {
                    case 'ﾊ' :
                        ch = 'パ';
                        break;
                    case 'ﾋ' :
                        ch = 'ピ';
                        break;
                    case 'ﾌ' :
                        ch = 'プ';
                        break;
                    case 'ﾍ' :
                        ch = 'ペ';
                        break;
                    case 'ﾎ' :
                        ch = 'ポ';
                        break;
                }
            }
        }
        return ch;
    }

    // convert		********************************************************
    public static String convert(String s) {
        if (s == null)
            return null;

        // 1文字
        if (s.length() == 0) {
            return s;
        } else if (s.length() == 1) {
            return String.valueOf(conv(s.charAt(0)));
        } else {
            // 複数文字
            StringBuffer sb = new StringBuffer();
            char ch1, ch2;
            // Each pass looks at the pair at i and i+1; the final character is emitted by the
            // last-character step, never as ch1 of its own pass.
            for (int i = 0; i < s.length() - 1; i++) {
                // 文字を取り出す。
                ch1 = s.charAt(i);
                ch2 = s.charAt(i + 1);

                char ch;
                ch = mergeChar(ch1, ch2);
                if (ch != ch1) {
                    // 濁点付の２つの文字から１つの文字に変換された場合
                    sb.append(ch);
                    // Skipping the mark keeps it from being emitted on its own. For "ｶﾞA" the
                    // merge at i=0 moves i to 1, the second-to-last index, so ch2 is reloaded with
                    // 'A'; otherwise the step below would convert the mark instead of 'A'.
                    i++; // インクリメントして次の文字へ
                    if (i == s.length() - 2)
                        ch2 = s.charAt(i + 1);
                } else {
                    // 単独文字の場合
                    ch = conv(ch1);
                    if (ch != ch1) {
                        sb.append(ch);
                    } else {
                        // 変更しない場合
                        sb.append(ch1);
                    }
                }

                // 最後の文字の処理
                if (i == s.length() - 2) {
                    ch = conv(ch2);
                    if (ch != ch2) {
                        sb.append(ch);
                    } else {
                        // 変更しない場合
                        sb.append(ch2);
                    }
                }
            }
            return sb.toString();
        }
    }
}
