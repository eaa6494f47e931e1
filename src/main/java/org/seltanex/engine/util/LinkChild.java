package org.seltanex.engine.util;

/**
 * リンクリストの要素実装.
 *
 * @param <E> 要素の型.
 */
class LinkChild<E> implements LinkEntry<E> {
	/** 所属リスト. **/
	LinkList<E> parent = null;

	/** 前の要素. **/
	LinkChild<E> before = null;

	/** 次の要素. **/
	LinkChild<E> next = null;

	/** 値. **/
	E value = null;
}
