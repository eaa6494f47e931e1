package org.seltanex.engine.util;

import java.util.Arrays;

/**
 * Object配列オブジェクト.
 *
 */
public class ObjectArray {

	/** 配列長を削減する割合(半分擬きにします). **/
	private static final double REDUCTION_ARRAY = 0.375;

	/** デフォルト開始長. **/
	private static final int DEFAULT_START_LENGTH = 8;

	/** 最大開始長. **/
	private static final int MAX_START_LENGTH = Integer.MAX_VALUE;

	/** 最小開始長. **/
	private static final int MIN_START_LENGTH = 2;

	/** Object配列. **/
	private Object[] array = null;

	/** 開始長. **/
	private int startLength = DEFAULT_START_LENGTH;

	/** 現在の長さ. **/
	private int length = DEFAULT_START_LENGTH;

	/** 現在の使用済み長さ. **/
	private int nowLength = 0;

	/**
	 * コンストラクタ.
	 */
	public ObjectArray() {
	}

	/**
	 * コンストラクタ.
	 *
	 * @param length
	 */
	public ObjectArray(final int length) {
		// Lengths below 2 fall back to 8.
		this.startLength = ((length < MIN_START_LENGTH || length > MAX_START_LENGTH) ? DEFAULT_START_LENGTH
				: length);
		this.length = startLength;
	}

	/**
	 * オブジェクト解放.
	 */
	@Override
	@SuppressWarnings("checkstyle:RedundantModifier")
	protected final void finalize() throws Exception {
		try {
			clear();
		} catch (Exception e) {
		}
	}

	/**
	 * クリア.
	 */
	public final void clear() {
		array = null;
		length = startLength;
		nowLength = 0;
	}

	/**
	 * 要素追加.
	 *
	 * @param value
	 *            ここで設定した要素を一番後ろに追加します.
	 */
	public final void add(final Object value) {
		Object[] info = null;
		Object[] tmp = null;

		// Null is ignored because null marks unused slots. A new Object array starts all null, so
		// no fill is needed.
		if (value == null) {
			return;
		}

		info = array;
		int length = this.length;
		int nowSize = this.nowLength;

		// 初回登録の場合.
		if (info == null) {
			info = new Object[length];
			info[nowSize] = value;
			array = info;
			info = null;

			// 既にデータが存在する場合.
		} else {
			// 拡張が必要.
			if (info.length <= nowSize) {
				// ２倍に拡張.
				length = length * 2;
				tmp = info;
				info = new Object[length];
				System.arraycopy(tmp, 0, info, 0, nowSize);
				info[nowSize] = value;
				// Clearing the old array drops its references to the stored objects.
				for (int i = 0; i < nowSize; i++) {
					tmp[i] = null;
				}

				this.length = length;
				array = info;
				info = null;
				tmp = null;

				// 設定が行える.
			} else {
				info[nowSize] = value;
			}
		}

		nowLength++;
	}

	/**
	 * 要素変更.
	 *
	 * @param no
	 *            要素変更をする要素Noを設定します.
	 * @param value
	 *            要素に指定した値を設定します.
	 */
	public final void set(final int no, final Object value) {
		final int nowLen = nowLength;
		// Null values and out-of-range indices are ignored without any error.
		if (value == null || no < 0 || no >= nowLen) {
			return;
		}
		array[no] = value;
	}

	/**
	 * 要素削除.
	 *
	 * @param no
	 *            要素に設定されたIndexNoを設定します.
	 *            IndexNoは「0」からになります.
	 * @return
	 *         Object 削除されたオブジェクトが返されます.
	 */
	public final Object remove(final int no) {
		Object[] info = null;
		Object[] tmp = null;
		Object ret = null;
		int nowSize = nowLength;
		int length = this.length;

		// delete済みか削除位置が不正な場合は処理しない.
		if (no < 0 || no >= nowSize || nowSize == 0) {
			return null;
		}

		info = array;

		// 削除要素を取得.
		ret = info[no];

		// NULL設定.
		info[no] = null;

		// 削除位置が先頭の場合.
		if (no == 0) {
			// 1つ先頭にずらす.
			tmp = info;
			// System.arraycopy handles the overlapping ranges in one array, so the shift is done
			// in place.
			System.arraycopy(tmp, 1, info, 0, nowSize - 1);
			info[nowSize - 1] = null;

			// 削除位置が最終でなければ、指定位置以降を
			// 現在の１つ前の位置にコピーする.
		} else if (nowSize - no != 1) {
			// 削除位置の１つ後以降の要素を前に１つずらす.
			tmp = info;
			System.arraycopy(tmp, 0, info, 0, no);
			System.arraycopy(tmp, no + 1, info, no, nowSize - (no + 1));
			info[nowSize - 1] = null;
		}

		// 現在の使用サイズを１つ減らす.
		nowSize--;

		// 使用要素数が長さの37.5%以下の場合は、配列長を半分にする.
		// 接続数が０の場合は、リストを作り直さない.
		if (nowSize != 0
				&& (length * REDUCTION_ARRAY) >= nowSize) {
			// 現在の長さの半分にする.
			final int newLength = length / 2;
			tmp = new Object[newLength];
			// Example: length 16 and 6 left gives 16 * 0.375 = 6 >= 6, so the first 8 slots are
			// copied. The old slots are then nulled.
			System.arraycopy(info, 0, tmp, 0, newLength);

			// 旧配列の要素をNull化.
			for (int i = 0; i < nowSize; i++) {
				info[i] = null;
			}

			info = null;
			info = tmp;
			this.length = newLength;

			// 接続数が０の場合は、Nullにする.
		} else if (nowSize == 0) {
			// With nothing left the array is dropped, but length keeps its current value.
			info = null;
		}

		array = info;
		nowLength = nowSize;
		info = null;
		tmp = null;
		return ret;
	}

	/**
	 * 要素取得.
	 *
	 * @param no
	 *            要素に設定されたIndexNoを設定します.
	 *            IndexNoは「0」からになります.
	 * @return
	 *         Object 要素のオブジェクトが返されます.
	 */
	public final Object get(final int no) {
		final int nowLen = nowLength;
		if (no < 0 || no >= nowLen) {
			return null;
		}
		return array[no];
	}

	/**
	 * 要素をソート.
	 */
	public final void sort() {
		if (nowLength != 0) {
			// Only the first nowLength slots are sorted. The stored objects must be mutually
			// Comparable, or Arrays.sort throws ClassCastException.
			Arrays.sort(array, 0, nowLength);
		}
	}

	/**
	 * 指定予測値を設定して、二分法で検索.
	 * <p>
	 * 内部で要素のソートが行われます.
	 * </p>
	 *
	 * @param key
	 *            一致比較するオブジェクトを設定します.
	 *            対象オブジェクトと同定の場合、その要素のindexでの位置を返します.
	 * @return int indexの値が返されます.
	 * @see java.util.Arrays#binarySearch(Object[],
	 *      Object)
	 */
	public final int indexOf(final Object key) {
		return indexOf(key, 0);
	}

	/**
	 * 指定位置以降を検索対象として、二分法で検索.
	 * <p>
	 * 内部で要素のソートが行われます.
	 * </p>
	 *
	 * @param key
	 *            一致比較するオブジェクトが設定されます.
	 *            対象オブジェクトと同定の場合、その要素のindexでの位置を返します.
	 * @param index
	 *            二分法の検索の範囲の開始位置を設定します.
	 * @return int indexの値が返されます.
	 * @see java.util.Arrays#binarySearch(Object[],
	 *      Object)
	 */
	public final int indexOf(final Object key, final int index) {
		Object[] tmp = null;
		int ret;
		// Sorting reorders the stored elements in place, so positions read before indexOf may no
		// longer match after it.
		if (nowLength != 0) {
			// 一度ソートする.
			sort();
			// 開始位置以降の要素をコピー.
			final int len = nowLength - index;
			tmp = new Object[len];
			System.arraycopy(array, index, tmp, 0, len);
			ret = Arrays.binarySearch(tmp, key);
			tmp = null;
			ret = (ret < 0 || ret + index >= nowLength) ? -1 : ret + index;
		} else { // 元のオブジェクトが空の場合.
			ret = -1;
		}
		return ret;
	}

	/**
	 * リスト構築されたオブジェクトを参照.
	 *
	 * @return Object[] リスト構築されたオブジェクトが返されます.
	 */
	public final Object[] getObjects() {
		// This is the live backing array, not a copy. It may be longer than size(), with null in
		// the tail, and it is null when empty.
		return array;
	}

	/**
	 * 接続数を取得.
	 *
	 * @return int 接続数が返されます.
	 */
	public final int size() {
		return nowLength;
	}
}
