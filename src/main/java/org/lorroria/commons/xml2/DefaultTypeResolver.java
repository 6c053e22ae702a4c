/*
 * Turns element text into typed record values: dates are parsed with a lazily created yyyy/MM/dd
 * format, and other objects are returned as the unchanged string.
 */
package org.lorroria.commons.xml2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * デフォルトのタイプリゾルバ.
 * 
 * 
 * 
 */
public class DefaultTypeResolver implements TypeResolver {
    /**
     * Left protected so XmlFetch.setDateFormat can swap in another pattern.
     */
    protected DateFormat df;

    protected DateFormat getInstance() {
        if (df == null) {
            df = new SimpleDateFormat("yyyy/MM/dd");
        }
        return df;
    }

    @Override
    public Date parseDate(String uri, String localName, String value) throws SAXException {
        try {
            return getInstance().parse(value);
        } catch (ParseException ex) {
            throw new SAXException(ex);
        }
    }

    @Override
    public Object parseObject(String uri, String localName, String value) throws SAXException {
        return value;
    }

}
