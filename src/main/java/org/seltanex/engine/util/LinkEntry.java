package org.seltanex.engine.util;

/**
 * リンクリストの要素.
 *
 * @param <E> 要素の型.
 */
public interface LinkEntry<E> {
}
