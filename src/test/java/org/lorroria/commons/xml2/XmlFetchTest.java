/*
 * Checks that XmlFetch fills a bean for each element the RecordResolver accepts, setting
 * properties from child elements of the same name and converting their text to int and Date. The
 * fetch helper renders the collected records as one string so each case is a single comparison.
 */
package org.lorroria.commons.xml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.xml.sax.SAXException;

public class XmlFetchTest {

	public static class Rec {
		private String name;
		private int count;
		private Date day;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public Date getDay() {
			return day;
		}

		public void setDay(Date day) {
			this.day = day;
		}
	}

	static class Resolver implements RecordResolver<Rec> {
		List<Rec> records = new ArrayList<Rec>();
		Rec current;

		public TypeResolver getTypeResolver() {
			return new DefaultTypeResolver();
		}

		public Rec startRecord(String uri, String localName) {
			// Only rec elements become records; for list and head this returns null, and the
			// expected string, with no null reaching the loop, requires endRecord to run only for
			// accepted records.
			current = localName.equals("rec") ? new Rec() : null;
			return current;
		}

		public void endRecord() {
			records.add(current);
		}
	}

	private String fetch(String day, String pattern) throws Exception {
		Resolver resolver = new Resolver();
		XmlFetch fetch = new XmlFetch(resolver);
		if (pattern != null) {
			fetch.setDateFormat(pattern);
		}
		// The entities decode to 'p&en' and '12'; other has no property and is skipped, and the
		// second rec sets only its name, leaving count 0 and day null.
		fetch.parse(new StringReader("<list><head>x</head><rec><name>p&amp;en</name><count>1&#50;</count><day>" + day
				+ "</day><other>y</other></rec><rec><name>ink</name></rec></list>"));
		StringBuilder sb = new StringBuilder();
		for (Rec r : resolver.records) {
			sb.append(r.getName()).append(',').append(r.getCount()).append(',')
					.append(r.getDay() == null ? null : new SimpleDateFormat("yyyyMMdd").format(r.getDay())).append(';');
		}
		return sb.toString();
	}

	@Test
	public void recordsIntoBeans() throws Exception {
		assertEquals("p&en,12,20240305;ink,0,null;", fetch("2024/03/05", null));
		assertEquals("p&en,12,20240305;ink,0,null;", fetch("2024-03-05", "yyyy-MM-dd"));
		try {
			fetch("2024-03-05", null);
			fail();
		} catch (SAXException e) {
			// the default pattern is yyyy/MM/dd
		}
	}
}
