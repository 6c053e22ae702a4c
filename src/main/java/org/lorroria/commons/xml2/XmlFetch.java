package org.lorroria.commons.xml2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.lorroria.commons.xml.ParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XMLデータの取得.
 * <p>
 * 親要素を読み込んで、レコードの区切りを保存する.
 * </p>
 * 
 * 
 * 
 */
public class XmlFetch {

	private SAXParser parser = null;
	/**
	 * One handler serves every parse call, so its record state is shared. Parses on one instance
	 * must not run concurrently.
	 */
	private RecordHandler recordHandler = null;

	/**
	 * 初期化.
	 * 
	 * @param resolver
	 *            ハンドラー
	 * @throws ParserConfigurationException
	 *             構文解析器設定例外.
	 * @throws SAXException
	 *             SAX および構文解析の例外.
	 */
	public XmlFetch(RecordResolver<?> resolver) throws ParserConfigurationException, SAXException {
		parser = ParserFactory.newSAXParser();
		recordHandler = new RecordHandler(resolver);
	}

	/**
	 * 日付のフォーマットを設定する.
	 * @param pattern フォーマット文字列
	 */
	public void setDateFormat(String pattern) {
		if (recordHandler.typeResolver instanceof DefaultTypeResolver)
			((DefaultTypeResolver) recordHandler.typeResolver).df = new SimpleDateFormat(pattern);
	}

	/**
	 * ファイルを解析する.
	 * 
	 * @param f
	 *            入力ファイル
	 * @throws SAXException
	 *             SAX および構文解析の例外.
	 * @throws IOException
	 *             解析中に発生した入出力例外.
	 */
	public void parse(File f) throws SAXException, IOException {
		parser.parse(f, recordHandler);
	}

	/**
	 * ストリームを解析する.
	 * 
	 * @param is
	 *            入力ストリーム
	 * @throws SAXException
	 *             SAX および構文解析の例外.
	 * @throws IOException
	 *             解析中に発生した入出力例外.
	 */
	public void parse(InputStream is) throws SAXException, IOException {
		parser.parse(is, recordHandler);
	}

	/**
	 * リーダを解析する.
	 * 
	 * @param reader
	 *            解析リーダ
	 * @throws SAXException
	 *             SAX および構文解析の例外.
	 * @throws IOException
	 *             解析中に発生した入出力例外.
	 */
	public void parse(Reader reader) throws SAXException, IOException {
		// Text from a Reader is already decoded, so the encoding declared in the XML is ignored.
		parser.parse(new InputSource(reader), recordHandler);
	}

}
