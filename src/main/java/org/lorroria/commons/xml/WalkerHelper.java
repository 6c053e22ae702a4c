/*
 * Carries the state of one open element for its ElementWalker: the shared owner, the root and
 * parent helpers, and the namespace, names and attributes set when the element starts. Typed
 * attribute readers fall back to a given default when the attribute is absent or unreadable.
 */
package org.lorroria.commons.xml;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * ãƒ˜ãƒ«ãƒ‘ãƒ¼ã‚¯ãƒ©ã‚¹.
 * 
 * 
 * 
 */
public class WalkerHelper {
	private Owner owner;
	private WalkerHelper top;
	private WalkerHelper parent;
	private ElementWalker walker;
	private String uri;
	private String localName;
	private String qName;
	private Attributes attrs;

	protected WalkerHelper() {
	}

	protected void init(Owner o, WalkerHelper t, WalkerHelper p,
			ElementWalker w) {
		top = t;
		parent = p;
		walker = w;
		owner = o;
	}

	public ElementWalker getWalker() {
		return walker;
	}

	public Owner getOwner() {
		return owner;
	}

	public WalkerHelper getTop() {
		return top;
	}

	public WalkerHelper getParent() {
		return parent;
	}

	public String getURI() {
		return uri;
	}

	protected String getLocalName() {
		return localName;
	}

	public String getQName() {
		return qName;
	}

	public Attributes getAttributes() {
		return attrs;
	}

	/**
	 * Looks the attribute up by its qualified name in the attributes stored by startElement.
	 */
	public String getAttribute(String name, String defValue) {
		String val = attrs.getValue(name);
		if (val == null) {
			return defValue;
		}
		return val;
	}

	public int getAttribute(String name, int defValue) {
		String val = getAttribute(name, null);
		if (val == null) {
			return defValue;
		}
		try {
			// An unparsable value such as 12x is logged as a warning and the default is returned
			// instead.
			return Integer.parseInt(val);
		} catch (NumberFormatException e) {
			Parser.log.warn(e.getMessage(), e);
		}
		return defValue;
	}

	public Integer getAttributeInt(String name, Integer defValue) {
		String val = getAttribute(name, null);
		if (val == null) {
			return defValue;
		}
		try {
			return Integer.valueOf(val);
		} catch (NumberFormatException e) {
			Parser.log.warn(e.getMessage(), e);
		}
		return defValue;
	}

	public boolean getAttribute(String name, boolean defValue) {
		String val = getAttribute(name, null);
		if (val == null) {
			return defValue;
		}
		// Matching ignores case, so YES and True count; any other text, such as 1, gives the
		// default.
		val = val.toLowerCase();
		if (val.equals("true") || val.equals("yes")) {
			return true;
		} else if (val.equals("false") || val.equals("no")) {
			return false;
		}
		return defValue;
	}

	protected void startElement(String ns, String l, String q, Attributes a)
			throws SAXException {
		uri = ns;
		localName = l;
		qName = q;
		attrs = a;
		walker.startElement(this);
	}

	protected void endElement(String uri, String localName, String qName)
			throws SAXException {
		walker.endElement(this);
		if (getParent() != null) {
			// The parent's walker receives the finished helper through action; the root has no
			// parent and skips this.
			getParent().getWalker().action(this);
		}
	}

	protected void characters(String value) throws SAXException {
		walker.characters(this, value);
	}
	
	public static final String UNEXPECTED_TAG = "UNEXPECTED_TAG";
	public static final String UNKNOWN_CHILD_TAG = "UNKNOWN_CHILD_TAG";
	
	/**
	 * Loaded once when the class is initialized; a missing Messages bundle makes that
	 * initialization fail.
	 */
	private static ResourceBundle msgs = ResourceBundle.getBundle("Messages");
	public String getExceptionMessage(String name) {
		// The bundle text for a key such as UNEXPECTED_TAG is a MessageFormat pattern whose {0}
		// gets this element's qualified name.
		return MessageFormat.format(msgs.getString(name), qName);
	}

    
}
