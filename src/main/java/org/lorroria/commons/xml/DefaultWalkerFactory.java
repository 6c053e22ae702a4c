package org.lorroria.commons.xml;

/**
 * Creates the walker for an element that has no walker class of its own.
 */
public interface DefaultWalkerFactory {
	/**
	 * Parser calls this once for each element without a walker class, so a fresh walker keeps
	 * element state apart.
	 */
	public ElementWalker newDefaultWalker();
}
