package org.lorroria.commons.xml2;

/**
 * レコードリゾルバ.
 * 
 * 
 * @param <T>
 *            レコードの型.
 */
public interface RecordResolver<T> {
    /**
     * タイプリゾルバーを取得.
     * 
     * @return タイプリゾルバー
     */
    TypeResolver getTypeResolver();

    /**
     * レコード開始.
     * 
     * @param uri
     *            Namespaceリソース
     * @param localName
     *            ローカル名
     * @return レコード
     */
    T startRecord(String uri, String localName);

    /**
     * レコード終了.
     */
    void endRecord();
}
