/*
 * Maps XML into record objects through SAX events. An element starts a record when the resolver
 * returns an object for it; each child element inside then names a bean property, and its
 * collected text is set through that property's setter, converted by its type. The end tag
 * matching the record's own namespace and name calls endRecord and returns to scanning for the
 * next record.
 */
package org.lorroria.commons.xml2;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.lorroria.commons.utils.Captialize;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ハンドラークラス.
 * 
 * 
 *
 */
class RecordHandler extends DefaultHandler {

	private RecordResolver<?> resolver;
	TypeResolver typeResolver;
	/**
	 * Null while outside a record; elements there are only offered to the resolver.
	 */
	private Object current;
	private String uri;
	private String localName;
	private String triggeredUri;
	private String triggeredName;
	private StringBuilder text = new StringBuilder();

	public RecordHandler(RecordResolver<?> resolver) {
		this.resolver = resolver;
		typeResolver = resolver.getTypeResolver();
		current = null;
		uri = null;
		localName = null;
        triggeredUri = null;
        triggeredName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (current == null) {
			return;
		}
		// Text is kept only while a child element is open; text directly in the record element or
		// between children is dropped.
		if (uri != null && localName != null) {
			// The parser may hand one element's text over in several chunks, so they are
			// collected and set once the element's text ends.
			text.append(ch, start, length);
		}
	}

	/**
	 * Sets the collected text of the child element on the record, then clears it.
	 */
	private void setProperty() throws SAXException {
		if (uri != null && localName != null && text.length() > 0) {
			String propertyName = Captialize.convert(localName);
			try {
				// The descriptor needs a standard getter and setter for the property; when the
				// lookup fails the value is skipped silently.
				PropertyDescriptor pd = new PropertyDescriptor(propertyName, current.getClass());
				Method method = pd.getWriteMethod();
				String value = text.toString();
				Class<?> type = pd.getPropertyType();
				if (type.equals(String.class)) {
					method.invoke(current, value);
				} else if (type.equals(int.class)) {
					// A non-numeric value for an int property throws NumberFormatException out of
					// the parse unwrapped.
					method.invoke(current, Integer.parseInt(value));
				} else if (type.equals(Date.class)) {
					method.invoke(current, typeResolver.parseDate(uri, localName, value));
				} else {
					method.invoke(current, typeResolver.parseObject(uri, localName, value));
				}
			} catch (IntrospectionException ex) {
				// skip.
			} catch (IllegalAccessException ex) {
				throw new SAXException(ex);
			} catch (InvocationTargetException ex) {
				throw new SAXException(ex);
			}
		}
		// Cleared even when nothing was set, so text never carries over to the next element.
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		setProperty();
		if (triggeredUri != null && triggeredName != null) {
			// The first end tag with the record's namespace and local name closes it, including
			// that of a nested element with the same name.
			if (uri.equals(triggeredUri) && localName.equals(triggeredName)) {
				resolver.endRecord();
				current = null;
			}
		}
        this.uri = null;
        this.localName = null;
    }

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		if (current != null) {
			// A new child start flushes the text of a still-open child, so an outer child's text
			// so far is set before a grandchild takes over.
			setProperty();
			this.uri = uri;
			this.localName = localName;
		} else {
			current = resolver.startRecord(uri, localName);
			this.uri = null;
			this.localName = null;
	        if (current != null) {
	            triggeredUri = uri;
	            triggeredName = localName;
	        }
		}
	}
}
