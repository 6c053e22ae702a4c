/*
 * Drives a SAX parse and builds a tree of WalkerHelper objects, one per element, each holding an
 * ElementWalker chosen from the element's namespace and local name. The resolver maps a namespace
 * URI to a Java package, and the walker class is that package plus the converted local name, with
 * the default walker factory as the fallback. Start, character and end events go to the helper
 * held in current, which moves down on each start tag and back to the parent on each end tag. The
 * first helper created becomes top, whose walker getRootElement returns.
 */
package org.lorroria.commons.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorroria.commons.utils.Captialize;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLè§£æ.
 * 
 * 
 * 
 */
public class Parser extends DefaultHandler {
	/**
	 * Shared with WalkerHelper, which logs unparsable numeric attributes through it.
	 */
	protected static Log log = LogFactory.getLog("org.lorroria.commons.xml");

	private SAXParser parser = null;
	private DefaultWalkerFactory defWalker = null;
	private Owner owner = null;
	private NamespaceResolver resolver = null;
	private DocumentListener docListener = null;

	/**
	 * Helper of the innermost open element; its parent chain is the stack of open elements.
	 */
	private WalkerHelper current = null;
	/**
	 * Set only while null, so after a parse it stays the first document's root until reset clears
	 * it.
	 */
	private WalkerHelper top = null;

	/**
	 * åæœŸåŒ–.
	 * 
	 * @throws ParserConfigurationException
	 *             æ§‹æ–‡è§£æå™¨é…ç½®ä¾‹å¤–.
	 * @throws SAXException
	 *             SAX ãŠã‚ˆã³æ§‹æ–‡è§£æã®ä¾‹å¤–.
	 */
	public Parser() throws ParserConfigurationException, SAXException {
		parser = ParserFactory.newSAXParser();
	}

	/**
	 * ãƒ‡ãƒ•ã‚©ãƒ«ãƒˆã®ãƒ¯ãƒ¼ã‚«ãƒ¼ã‚’ã‚»ãƒƒãƒˆã™ã‚‹.
	 * 
	 * @param dwf
	 *            ãƒ‡ãƒ•ã‚©ãƒ«ãƒˆãƒ¯ãƒ¼ã‚«ãƒ¼ã®ãƒ•ã‚¡ã‚¯ãƒˆãƒªãƒ¼.
	 */
	public void setDefaultWalkerFactory(DefaultWalkerFactory dwf) {
		defWalker = dwf;
	}

	/**
	 * NameSpaceã‚’ãƒ‘ãƒƒã‚±ãƒ¼ã‚¸åã«å¤‰æ›.
	 * 
	 * @param nsrslv
	 *            Namespaceã®è§£æ”¾
	 */
	public void setNamespaceResolver(NamespaceResolver nsrslv) {
		resolver = nsrslv;
	}

	/**
	 * å‡¦ç†é–¢ä¿‚è€….
	 * 
	 * @param o
	 *            å‡¦ç†é–¢ä¿‚è€….
	 */
	public void setOwner(Owner o) {
		owner = o;
	}

	/**
	 * ãƒ‰ã‚­ãƒ¥ãƒ¡ãƒ³ãƒˆãƒªã‚¹ãƒŠã‚’ã‚»ãƒƒãƒˆã™ã‚‹.
	 * 
	 * @param l
	 *            ãƒ‰ã‚­ãƒ¥ãƒ¡ãƒ³ãƒˆãƒªã‚¹ãƒŠ
	 */
	public void setDocmentListener(DocumentListener l) {
		docListener = l;
	}

	/**
	 * ãƒ•ã‚¡ã‚¤ãƒ«ã‚’è§£æã™ã‚‹.
	 * 
	 * @param f
	 *            å…¥åŠ›ãƒ•ã‚¡ã‚¤ãƒ«
	 * @throws SAXException
	 *             SAX ãŠã‚ˆã³æ§‹æ–‡è§£æã®ä¾‹å¤–.
	 * @throws IOException
	 *             è§£æä¸­ã«ç™ºç”Ÿã—ãŸå…¥å‡ºåŠ›ä¾‹å¤–.
	 */
	public void parse(File f) throws SAXException, IOException {
		parser.parse(f, this);
	}

	/**
	 * ã‚¹ãƒˆãƒªãƒ¼ãƒ ã‚’è§£æã™ã‚‹.
	 * 
	 * @param is
	 *            å…¥åŠ›ã‚¹ãƒˆãƒªãƒ¼ãƒ 
	 * @throws SAXException
	 *             SAX ãŠã‚ˆã³æ§‹æ–‡è§£æã®ä¾‹å¤–.
	 * @throws IOException
	 *             è§£æä¸­ã«ç™ºç”Ÿã—ãŸå…¥å‡ºåŠ›ä¾‹å¤–.
	 */
	public void parse(InputStream is) throws SAXException, IOException {
		parser.parse(is, this);
	}

	/**
	 * ãƒªãƒ¼ãƒ€ã‚’è§£æã™ã‚‹.
	 * 
	 * @param reader
	 *            è§£æãƒªãƒ¼ãƒ€
	 * @throws SAXException
	 *             SAX ãŠã‚ˆã³æ§‹æ–‡è§£æã®ä¾‹å¤–.
	 * @throws IOException
	 *             è§£æä¸­ã«ç™ºç”Ÿã—ãŸå…¥å‡ºåŠ›ä¾‹å¤–.
	 */
	public void parse(Reader reader) throws SAXException, IOException {
		// The Reader is wrapped in an InputSource because SAXParser has no parse overload taking a
		// Reader.
		parser.parse(new InputSource(reader), this);
	}

	/**
	 * é–‹å§‹ãƒ«ãƒ¼ãƒˆè¦ç´ ã‚’è¿”ã™.
	 * 
	 * @return é–‹å§‹ãƒ«ãƒ¼ãƒˆè¦ç´ .
	 */
	public ElementWalker getRootElement() {
		if (top == null) {
			return null;
		}
		return top.getWalker();
	}

	/**
	 * ãƒªã‚»ãƒƒãƒˆ.
	 */
	public void reset() {
		// Only top is cleared; after a well-formed parse current is already back at null through
		// the parent chain.
		top = null;
	}

	/**
	 * ãƒ¯ãƒ¼ã‚«ãƒ¼ã‚’ç”Ÿæˆ.
	 * 
	 * @param uri
	 *            NameSpace
	 * @param localName
	 *            ã‚¨ãƒ¬ãƒ¡ãƒ³ãƒˆå.
	 * @return ç”Ÿæˆ
	 * @throws SAXException
	 *             SAX ãŠã‚ˆã³æ§‹æ–‡è§£æã®ä¾‹å¤–.
	 */
	private ElementWalker newInstance(String uri, String localName)
			throws SAXException {
		// resolver must be set before parsing, since it is read for every element without a null
		// check.
		String pkgName = resolver.getPackageName(uri);
		if (pkgName == null) {
			if (defWalker != null) {
				return defWalker.newDefaultWalker();
			}
			return null;
		}
		// For example, a package a.b and local name row give a.b. followed by the result of
		// Captialize.convert("row").
		StringBuilder sb = new StringBuilder(pkgName);
		sb.append(".");
		sb.append(Captialize.convert(localName));
		String className = sb.toString();
		try {
			// The class is loaded and initialized through the resolver's class loader, so walker
			// classes must be visible to it and need an accessible no-argument constructor.
			return (ElementWalker) Class.forName(className,
					true, resolver.getClass().getClassLoader()).newInstance();
		} catch (Exception e) {
			// Any failure to load, instantiate or cast the class falls back to the default walker
			// when a factory is set; only without one does it become a SAXException.
			if (defWalker != null) {
				return defWalker.newDefaultWalker();
			}
			throw new SAXException(e.getMessage(), e); // ã‚¨ãƒ¬ãƒ¡ãƒ³åˆã„ã„ã¾ã›ã‚“
		}
	}

	@Override
	public void endDocument() throws SAXException {
		if (docListener != null) {
			docListener.endDocument();
		}
	}

	@Override
	public void startDocument() throws SAXException {
		if (docListener != null) {
			docListener.startDocument();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		WalkerHelper helper = new WalkerHelper();
		ElementWalker walker = newInstance(uri, localName);
		// A null walker arises only when the namespace has no package and no default factory is
		// set.
		if (walker == null) {
			throw new SAXException(MessageFormat.format(
					"The ElementWalker has not been created. ns={0}, localName={1}", uri, localName));
		}
		// top is passed before it is updated, so the root's own helper gets a null top and every
		// later helper gets the root.
		helper.init(owner, top, current, walker);
		current = helper;
		if (top == null) {
			top = helper;
		}
		// Element data is stored only here, after init, because the helper's startElement calls
		// the walker it was given.
		helper.startElement(uri, localName, qName, attrs);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The helper runs its walker's endElement and then its parent walker's action before
		// current moves back up.
		current.endElement(uri, localName, qName);
		// å—ã'æ¸¡ã—.
		current = current.getParent();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk the parser reports is forwarded as its own string, so one element's text may
		// reach the walker in several calls.
		current.characters(new String(ch, start, length));
	}

}
