package org.lorroria.commons.xml;

/**
 * The caller's object that Parser hands through to every walker by WalkerHelper.getOwner.
 */
public interface Owner {
}
