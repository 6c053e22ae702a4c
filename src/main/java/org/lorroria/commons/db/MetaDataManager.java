/*
 * Keeps a static dictionary from table name to column name to java.sql.Types code, shared by every
 * caller. buildDictionary replaces it with the columns a live connection's metadata reports, load
 * feeds an XML file through the parser, and save writes the current dictionary back as XML;
 * findColumnType answers lookups against whatever was filled last. buildDictionary and
 * findColumnType lower-case names, while addEntity and addProperty store keys as given, so only
 * lower-case keys can be found.
 */
package org.lorroria.commons.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamResult;

import org.lorroria.commons.xml.NamespaceResolver;
import org.lorroria.commons.xml.Parser;
import org.lorroria.commons.xml.Transformer;
import org.lorroria.commons.xml.XmlBuilder;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class MetaDataManager {
	
	private static String NS = "http://lorroria.org/ns/metadata";
	/**
	 * Outer key is the table name, inner map goes from column name to its Types code; it starts
	 * empty, so lookups before any build or load return Types.NULL.
	 */
	private static HashMap<String, HashMap<String, Integer>> mapTables = new HashMap<String, HashMap<String, Integer>>();
	
	public static int findColumnType(String tableName, String column) {
		HashMap<String, Integer> map = mapTables.get(tableName.toLowerCase());
		if (map == null) {
			// Types.NULL is returned both for an unknown table and for an unknown column.
			return Types.NULL;
		}
		Integer type = map.get(column.toLowerCase());
		if (type == null) {
			return Types.NULL;
		}
		return type;
	}
	
	public static void buildDictionary(Connection c, String schemaPattern) throws SQLException {
		// A new map is assigned rather than the old one cleared, so anything loaded before is
		// dropped, not merged.
		mapTables = new HashMap<String, HashMap<String, Integer>>();
		DatabaseMetaData meta = c.getMetaData();
		// The "%" patterns match every table and column in every catalog under the schema pattern.
		ResultSet rs = meta.getColumns(null, schemaPattern, "%", "%");
		try {
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME").toLowerCase();
				String columnName = rs.getString("COLUMN_NAME").toLowerCase();
				int type = rs.getInt("DATA_TYPE");
			
				HashMap<String, Integer> map = mapTables.get(tableName);
				// Rows arrive one per column, so the inner map is made at a table's first column
				// and reused after; same-named tables in several matching schemas share one map,
				// and a repeated column keeps the last type read.
				if(map == null) {
					map = addEntity(tableName);
				}
				addProperty(map, columnName, type);
			}
		} finally {
			// Closed in finally so the result set is released even when reading a row fails.
			rs.close();
		}
	}
	
	/**
	 * put replaces any map already held for the name, so calling this twice for one table loses
	 * the earlier columns.
	 */
	public static HashMap<String, Integer> addEntity(String tableName) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		mapTables.put(tableName, map);
		return map;
	}
		
	public static void addProperty(HashMap<String, Integer> map, String propName, Integer value) {
		map.put(propName, value);
	}
	
	/**
	 * Unlike buildDictionary, load does not reset mapTables itself.
	 */
	public static void load(String path) throws SAXException, IOException {
		try {
			Parser parser = new Parser();
			parser.setNamespaceResolver(new NamespaceResolver() {
				
				@Override
				public String getPackageName(String ns) {
					return "org.lorroria.commons.db.meta";
				}
			});
			// The walkers of that package add each entity and property to mapTables.
			parser.parse(new FileInputStream(path));
		} catch (ParserConfigurationException e) {
			// Configuration failures are rethrown as SAXException so callers handle only the
			// declared SAX and IO exceptions.
			throw new SAXException(e.getMessage(), e);
		}
	}
	
	/**
	 * Writes a metadata root with one entity element per table and an empty property element per
	 * column, all in NS; entries come out in HashMap iteration order, which is not sorted.
	 */
	public static void save(String path) throws SAXException {
		Transformer trans = new Transformer();
		trans.setResult(new StreamResult(path));
		trans.beginTransform();
		trans.execute(new XmlBuilder() {
			@Override
			public void buildXml(ContentHandler saxHandler) throws SAXException {
				AttributesImpl attrs = new AttributesImpl();
				saxHandler.startElement(NS, "metadata", "metadata", attrs);
				
				Iterator<Map.Entry<String, HashMap<String, Integer>>> iterSet = mapTables.entrySet().iterator();
				while (iterSet.hasNext()) {
					Map.Entry<String, HashMap<String, Integer>> entry = iterSet.next();
					String key = entry.getKey();
					HashMap<String, Integer> map = entry.getValue();
					
					AttributesImpl attrsEntity = new AttributesImpl();
					attrsEntity.addAttribute("", "name", "name", "CDATA", key);
					saxHandler.startElement(NS, "entity", "entity", attrsEntity);
					
					Iterator<Map.Entry<String, Integer>> iterInt = map.entrySet().iterator();
					while (iterInt.hasNext()) {
						Map.Entry<String, Integer> entryInt = iterInt.next();
						String col = entryInt.getKey();
						Integer type = entryInt.getValue();
						
						AttributesImpl attrsInfo = new AttributesImpl();
						attrsInfo.addAttribute("", "name", "name", "CDATA", col);
						// The type is written as its decimal code, for example Types.VARCHAR
						// becomes "12".
						attrsInfo.addAttribute("", "value", "value", "CDATA", type.toString());
						
						saxHandler.startElement(NS, "property", "property", attrsInfo);
						saxHandler.endElement(NS, "property", "property");
					}
					
					saxHandler.endElement(NS, "entity", "entity");
				}
				
				saxHandler.endElement(NS, "metadata", "metadata");
			}
		});
		trans.endTransform();
	}

}
