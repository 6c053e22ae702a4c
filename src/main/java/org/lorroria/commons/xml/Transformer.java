package org.lorroria.commons.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Writes SAX events, from an XmlBuilder or a parsed source, to a Result. Filters stand between
 * the source and the result in the order they were added.
 */
public class Transformer {

	private SAXTransformerFactory factory;
	private Result result;
	private Properties props;
	private ArrayList<XMLFilterImpl> filters;
	/**
	 * The open document between beginTransform and endTransform, else null.
	 */
	private ContentHandler handler;

	public Transformer() {
		factory = (SAXTransformerFactory) TransformerFactory.newInstance();
		props = new Properties();
		filters = new ArrayList<XMLFilterImpl>();
	}

	public void setResult(Result r) {
		result = r;
	}

	public void setOutputProperty(String name, String value) {
		props.setProperty(name, value);
	}

	public void addFilter(XMLFilterImpl filter) {
		filters.add(filter);
	}

	/**
	 * Returns the first filter, chained through the others to the result.
	 */
	private ContentHandler newHandler() throws SAXException {
		try {
			TransformerHandler th = factory.newTransformerHandler();
			// Output properties are copied when each handler is made, so a later setOutputProperty
			// affects only later handlers.
			th.getTransformer().setOutputProperties(props);
			th.setResult(result);
			ContentHandler h = th;
			// Filters are linked from last to first, so with filters A then B the events go
			// through A, then B, then the result.
			for (int i = filters.size() - 1; i >= 0; i--) {
				filters.get(i).setContentHandler(h);
				h = filters.get(i);
			}
			return h;
		} catch (TransformerConfigurationException e) {
			throw new SAXException(e.getMessage(), e);
		}
	}

	public void beginTransform() throws SAXException {
		handler = newHandler();
		// A Result must be set before this, since it is attached to the new handler here.
		handler.startDocument();
	}

	public void endTransform() throws SAXException {
		// Valid only after beginTransform; handler is null otherwise.
		handler.endDocument();
		handler = null;
	}

	/**
	 * Starts and ends the document itself when no beginTransform is open.
	 */
	public void execute(XmlBuilder builder) throws SAXException {
		// When a document is already open, the builder's events join it, so several builders can
		// write into one document.
		boolean open = handler != null;
		if (!open) {
			beginTransform();
		}
		builder.buildXml(handler);
		if (!open) {
			endTransform();
		}
	}

	public void execute(InputSource source) throws IOException, SAXException {
		try {
			XMLReader reader = ParserFactory.newSAXParser().getXMLReader();
			// Each call makes its own handler chain, so a document opened by beginTransform is not
			// used here.
			reader.setContentHandler(newHandler());
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e.getMessage(), e);
		}
	}

	/**
	 * The builder's XML as a String, without an XML declaration.
	 */
	public static String exec(XmlBuilder builder) throws SAXException {
		StringWriter writer = new StringWriter();
		Transformer trans = new Transformer();
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setResult(new StreamResult(writer));
		// execute starts and ends the document itself, since no beginTransform is open on this new
		// Transformer.
		trans.execute(builder);
		return writer.toString();
	}
}
