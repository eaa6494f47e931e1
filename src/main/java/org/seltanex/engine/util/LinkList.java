package org.seltanex.engine.util;

import java.util.List;

/**
 * リンクリスト.
 *
 * <p>
 * 追加された要素を最終に設置します。
 * </p>
 *
 */
public class LinkList<E> {
	/** 先頭エントリ. */
	protected LinkChild<E> first = null;

	/** 最終エントリ. */
	protected LinkChild<E> last = null;

	/** エントリサイズ. */
	protected int size = 0;

	/**
	 * コンストラクタ.
	 */
	public LinkList() {
		// The list starts with no nodes; first and last are either both null or both set.
		first = null;
		last = null;
	}

	/**
	 * 全要素削除.
	 */
	public void clear() {
		first = null;
		last = null;
		size = 0;
	}

	/**
	 * 最終に要素を追加.
	 *
	 * @param o
	 * @return LinkEntry<E> 要素が返されます.
	 */
	public LinkEntry<E> add(final E o) {
		// Every new node records this list as its parent. On an empty list the node becomes both
		// first and last. Otherwise it is linked after last and becomes the new last.
		LinkChild<E> lnk;

		// リストが初期生成の場合.
		if (first == null) {
			// 最終に追加.
			first = new LinkChild<E>();
			first.parent = this;
			first.before = null;
			first.next = null;
			first.value = o;
			last = first;

			size = 1;
			return first;

		} else {
			// リスト最後につなぐ.
			lnk = new LinkChild<E>();
			lnk.parent = this;
			lnk.next = null;
			lnk.before = last;
			lnk.value = o;
			last.next = lnk;
			last = lnk;
			size++;
			return lnk;
		}
	}

	/**
	 * 任意の要素を変更.
	 *
	 * @param no
	 *            位置を設定します.
	 *            ゼロから始まります.
	 *            リストサイズ以上の場合は最後の要素を変更します.
	 *            負数の場合は先頭の要素を変更します.
	 * @param o
	 * @return LinkEntry<E> 要素が返されます.
	 */
	public LinkEntry<E> set(final int no, final E o) {

		// リストが構築されていない場合.
		if (first == null) {
			return null;
		}

		// A negative no leaves the walk at the first node. An index past the end stops at the last
		// node. So on a non-empty list set always changes some element, and it returns null only
		// when the list is empty.
		LinkChild<E> lnk = first;

		// no番目の要素を取得.
		for (int i = 0; i < no; i++) {
			if (lnk.next != null) {
				lnk = lnk.next;
			}
		}

		lnk.value = o;

		return lnk;
	}

	/**
	 * 間に要素を追加.
	 *
	 * @param no
	 *            位置を設定します.
	 *            指定位置の要素の次に追加されます.
	 *            リストサイズ以上の場合は、末尾に追加されます.
	 *            負数の場合は先頭に追加されます.
	 * @param o
	 * @return LinkEntry<E> 要素が返されます.
	 */
	public LinkEntry<E> bitween(int no, final E o) {

		// リストが構築されていない場合.
		if (first == null) {
			// リスト最後につなぐ.
			return add(o);
		}

		// 負数の場合は、先頭挿入.
		if (no <= -1) {
			// Only a negative no inserts before the head. A no of 0 places the new element second,
			// after the first one.
			final LinkChild<E> ad = new LinkChild<E>();
			ad.parent = this;
			ad.before = null;
			ad.next = first;
			ad.value = o;
			first.before = ad;
			first = ad;
			size++;
			return ad;

		} else {
			// insertする要素を設定する.
			LinkChild<E> lnk = first;

			// no番目の要素を取得.
			for (int i = 0; i < no; i++) {
				if (lnk.next != null) {
					lnk = lnk.next;
				}
			}

			final LinkChild<E> ad = new LinkChild<E>();
			ad.parent = this;

			// 指定位置の１つ下にリンクを繋ぐ.
			ad.next = lnk.next;
			// If lnk was the tail, the new node becomes last. Otherwise the following node's back
			// link must point at the new node before lnk.next is overwritten below.
			if (lnk.next != null) {
				lnk.next.before = ad;
			} else {
				last = ad;
			}

			// 指定位置にリンクを繋ぐ.
			ad.before = lnk;
			lnk.next = ad;
			ad.value = o;
			size++;
			return ad;
		}
	}

	/**
	 * 指定の要素を削除.
	 *
	 * @param no
	 *            削除の場所を設定します.
	 *            ゼロから始まります.
	 *            リストサイズ以上であれば、実施されません.
	 * @return E 削除された要素が返されます.
	 */
	public E remove(final int no) {

		// 最初から操作してない場合.
		if (first == null) {
			return null;
		}

		// 変更位置の要素を取得.
		LinkChild<E> lnk = first;
		// An index past the end returns null and leaves the list unchanged, unlike set. A negative
		// no removes the first element because the loop never runs.
		for (int i = 0; i < no; i++) {
			if (lnk.next == null) {
				return null;
			}
			lnk = lnk.next;
		}

		// 要素を削除する.
		if (lnk.before != null) {
			// A node with no before is the head, so first moves forward. Likewise last moves back
			// when there is no next. Removing the only node leaves both null.
			lnk.before.next = lnk.next;
		} else {
			first = lnk.next;
		}

		if (lnk.next != null) {
			lnk.next.before = lnk.before;
		} else {
			last = lnk.before;
		}

		// サイズを１つ減らす.
		size--;

		// リンクを削除する.
		lnk.before = null;
		lnk.next = null;

		return lnk.value;
	}

	/**
	 * 最初の要素を削除.
	 *
	 * @return E 削除された要素が返されます.
	 */
	public E removeFirst() {

		// 最初から操作してるか？
		if (first == null) {
			return null;
		}

		final E ret = first.value;

		// 要素が２つ以上の場合はリンクを付け替える.
		if (first.next != null) {
			// With two or more nodes the new head's back link is cleared. With one node both ends
			// are cleared, so first and last stay null together.
			final LinkChild<E> lnk = first;

			lnk.next.before = null;
			first = lnk.next;
			lnk.before = null;
			lnk.next = null;

		} else {
			first = null;
			last = null;

		}

		size--;

		// 要素を返却.
		return ret;
	}

	/**
	 * 最後の要素を削除.
	 *
	 * @return E 削除された要素が返されます.
	 */
	public E removeLast() {

		// 最初から操作してるか？
		if (first == null) {
			return null;
		}

		final E ret = last.value;

		// 要素が２つ以上の場合はリンクを付け替える.
		if (last.before != null) {
			final LinkChild<E> lnk = last;

			lnk.before.next = null;
			last = lnk.before;
			lnk.before = null;
			lnk.next = null;

		} else {
			first = null;
			last = null;
		}

		size--;

		// 要素を返却.
		return ret;
	}

	/**
	 * 要素を取得.
	 *
	 * @param no
	 *            取得の場所を設定します.
	 *            ゼロから始まります.
	 *            リストサイズ以上であれば、nullが返されます.
	 * @return E 要素が返されます.
	 */
	public E get(final int no) {

		// 最初から操作してない場合.
		if (first == null) {
			return null;
		}

		// エントリの取得.
		LinkChild<E> lnk = first;
		// A negative no returns the first value. An index past the end returns null, which looks
		// the same as a stored null value.
		for (int i = 0; i < no; i++) {
			if (lnk.next == null) {
				return null;
			}
			lnk = lnk.next;
		}

		if (lnk != null) {
			return lnk.value;
		}
		return null;
	}

	/**
	 * 最初の要素を取得.
	 *
	 * @return E 最初の要素が返されます.
	 */
	public E getFirst() {

		// 最初から操作してるか？
		if (first == null) {
			return null;
		}

		return first.value;
	}

	/**
	 * 最後の要素を取得.
	 *
	 * @return E 最後の要素が返されます.
	 */
	public E getLast() {

		// 最初から操作してるか？
		if (first == null) {
			return null;
		}

		return last.value;
	}

	/**
	 * エントリサイズを取得.
	 *
	 * @return int 要素数が返されます.
	 */
	public int size() {
		return size;
	}

	/**
	 * 全ての要素を取得.
	 *
	 * @return Object[] 全ての要素が返されます.
	 */
	public Object[] getAll() {
		// 最初から操作してるか？
		if (first == null) {
			// An empty list yields null, not an empty array.
			return null;
		}
		final Object[] ret = new Object[size];
		LinkChild<E> lnk = first;
		// Walking size steps relies on size matching the node count; add, bitween, remove and
		// clear keep the two equal.
		for (int i = 0; i < size; i++) {
			ret[i] = lnk.value;
			lnk = lnk.next;
		}
		return ret;
	}

	/**
	 * 全ての要素を取得.
	 *
	 * @param o
	 *            格納対象リストを設定してください.
	 */
	public void getAll(final List<E> o) {
		// リストが構築されてなければ、参照しない.
		if (o == null || first == null) {
			return;
		}
		LinkChild<E> lnk = first;
		// Values are appended after whatever o already holds; o is not cleared first.
		do {
			o.add(lnk.value);
			lnk = lnk.next;
		} while (lnk != null);
	}

	/**
	 * 文字列変換.
	 */
	@Override
	public String toString() {
		// リストが構築されてなければ.
		if (first == null) {
			return "[]";
		}
		final StringBuilder buf = new StringBuilder();
		buf.append("[");
		int i = 0;
		LinkChild<E> lnk = first;
		do {
			if (i != 0) {
				buf.append(",");
			}
			// A null value prints as nothing, so a list of a, null, b renders as [a,,b].
			if (lnk.value == null) {
				buf.append("");
			} else {
				buf.append(lnk.value);
			}
			lnk = lnk.next;
			i++;
		} while (lnk != null);
		buf.append("]");
		return buf.toString();
	}

}
