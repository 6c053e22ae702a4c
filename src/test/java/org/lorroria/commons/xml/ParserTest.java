/*
 * Parses small documents with Parser and checks which ElementWalker class handles each element. A
 * NamespaceResolver maps a namespace to a package, a class there named after the tag handles the
 * element, and the default walker factory covers namespaces with no package. Every Walker writes
 * to the root walker's log, so one string records the whole walk.
 */
package org.lorroria.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ParserTest {

	/**
	 * Walker of every element; it writes what it is told into the log of the root's walker.
	 */
	static class Walker implements ElementWalker {
		StringBuilder log = new StringBuilder();

		/**
		 * The root's helper has no top, so it stands for itself; the cast holds because the root
		 * class Shop extends Walker.
		 */
		StringBuilder log(WalkerHelper helper) {
			WalkerHelper top = helper.getTop() == null ? helper : helper.getTop();
			return ((Walker) top.getWalker()).log;
		}

		public void startElement(WalkerHelper helper) {
			// Absent or unreadable attributes fall back to the given default: n='x' gives 0,
			// sale='Yes' gives true.
			log(helper).append(getClass().getSimpleName()).append('(').append(helper.getAttribute("n", 0))
					.append(',').append(helper.getAttribute("sale", false)).append(')');
		}

		public void endElement(WalkerHelper helper) {
		}

		public void characters(WalkerHelper helper, String value) {
			log(helper).append(value);
		}

		/**
		 * The expected log shows this once per child, after that child's own entries, with the
		 * child's qualified name in the message.
		 */
		public void action(WalkerHelper child) throws SAXException {
			log(child).append('[').append(child.getExceptionMessage(WalkerHelper.UNKNOWN_CHILD_TAG)).append(']');
		}
	}

	@Test
	public void walkersByNamespace() throws Exception {
		final StringBuilder doc = new StringBuilder();
		Parser parser = new Parser();
		parser.setNamespaceResolver(new NamespaceResolver() {
			public String getPackageName(String ns) {
				return ns.equals("urn:shop") ? "org.lorroria.commons.xml" : null;
			}
		});
		parser.setDefaultWalkerFactory(new DefaultWalkerFactory() {
			public ElementWalker newDefaultWalker() {
				return new Walker();
			}
		});
		parser.setDocmentListener(new DocumentListener() {
			public void startDocument() {
				doc.append("start;");
			}

			public void endDocument() {
				doc.append("end");
			}
		});
		parser.parse(new StringReader("<shop xmlns='urn:shop' xmlns:o='urn:other'>"
				+ "<item n='12' sale='Yes'>pen</item><o:note n='x'/></shop>"));

		// The shop tag in urn:shop resolves to Shop in the mapped package, while o:note, whose
		// namespace has no package, gets a plain Walker from the default factory.
		assertTrue(parser.getRootElement() instanceof Shop);
		assertEquals("Shop(0,false)Item(12,true)pen[Unknown child tag: item]Walker(0,false)[Unknown child tag: o:note]",
				((Walker) parser.getRootElement()).log.toString());
		assertEquals("start;end", doc.toString());
	}

	@Test
	public void elementWithoutWalker() throws Exception {
		Parser parser = new Parser();
		parser.setNamespaceResolver(new NamespaceResolver() {
			public String getPackageName(String ns) {
				return ns.isEmpty() ? null : "org.lorroria.commons.xml";
			}
		});
		// no package for the namespace, then no class in the package, and no default walker
		for (String xml : new String[] { "<shop/>", "<missing xmlns='urn:shop'/>" }) {
			try {
				parser.parse(new StringReader(xml));
				fail(xml);
			} catch (SAXException e) {
				// expected
			}
		}
	}
}

class Shop extends ParserTest.Walker {
}

class Item extends ParserTest.Walker {
}
