/*
 * Pairs a kana string with its Latin spelling and tests whether that kana appears at a given
 * position.
 */
package org.lorroria.commons.convert;

class Word {
    private String kana;
    private String latin;
    public Word(String kana, String latin) {
        this.kana = kana;
        this.latin = latin;
    }
    public String getKana() {
        return kana;
    }
    public String getLatin() {
        return latin;
    }
    public boolean isMatch(String str, int pos) {
        // Keeps substring from running past the end of str.
        if (str.length() < (pos + kana.length()))
            return false;
        if (str.substring(pos, pos + kana.length()).equals(kana)) {
            return true;
        }
        return false;
    }
}
