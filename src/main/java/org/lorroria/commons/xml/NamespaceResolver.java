package org.lorroria.commons.xml;

/**
 * Names the package that holds the walker classes of a namespace; null sends the namespace to the
 * default walker.
 */
public interface NamespaceResolver {
	/**
	 * ns is the element's namespace URI, and is empty for an element in no namespace.
	 */
	public String getPackageName(String ns);
}
