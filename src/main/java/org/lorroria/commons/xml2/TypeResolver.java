package org.lorroria.commons.xml2;

import java.util.Date;

import org.xml.sax.SAXException;

/**
 * 型解釈.
 * 
 * 
 *
 */
public interface TypeResolver {

    /**
     * 日付の型を解釈する.
     * 
     * @param uri
     *            Namespaceリソース
     * @param localName
     *            ローカル名
     * @param value
     *            値
     * @return 解釈後の日付
     * @throws SAXException
     *             SAX の例外
     */
    Date parseDate(String uri, String localName, String value) throws SAXException;

    /**
     * オブジェクトの型を解釈する.
     * 
     * @param uri
     *            Namespaceリソース
     * @param localName
     *            ローカル名
     * @param value
     *            値
     * @return 解釈後のオブジェクト
     * @throws SAXException
     *             SAX の例外
     */
    Object parseObject(String uri, String localName, String value) throws SAXException;
}
