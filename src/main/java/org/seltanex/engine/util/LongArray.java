package org.seltanex.engine.util;

import java.util.Arrays;

/**
 * long配列オブジェクト.
 *
 * <pre>
 * Long.MAX_VALUEは、Nullデータとして扱われます.
 * </pre>
 *
 */
public class LongArray {

	/** 配列長を削減する割合(半分擬きにします). **/
	private static final double REDUCTION_ARRAY = 0.375;

	/** デフォルト開始長. **/
	private static final int DEFAULT_START_LENGTH = 8;

	/** 最大開始長. **/
	private static final int MAX_START_LENGTH = Integer.MAX_VALUE;

	/** 最小開始長. **/
	private static final int MIN_START_LENGTH = 2;

	/** 空要素としての値. **/
	private static final long NOT_USE = Long.MAX_VALUE;

	/** long配列. **/
	private long[] array = null;

	/** 開始長. **/
	private int startLength = DEFAULT_START_LENGTH;

	/** 現在の長さ. **/
	private int length = DEFAULT_START_LENGTH;

	/** 現在の使用済み長さ. **/
	private int nowLength = 0;

	/**
	 * コンストラクタ.
	 */
	public LongArray() {
	}

	/**
	 * コンストラクタ.
	 *
	 * @param length
	 */
	public LongArray(final int length) {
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
		// With the array dropped, the next add allocates startLength slots again.
		array = null;
		length = startLength;
		nowLength = 0;
	}

	/**
	 * 要素追加.
	 *
	 * @param value
	 *            ここで設定した要素を一番後ろに追加します.
	 * @exception Exception
	 *                Null情報は設定できません.
	 */
	public final void add(final Long value) throws Exception {
		if (value == null) {
			throw new Exception("引数は不正です");
		}
		add(value.longValue());
	}

	/**
	 * 要素追加.
	 *
	 * @param value
	 *            ここで設定した要素を一番後ろに追加します.
	 */
	public final void add(final long value) {
		long[] info = null;
		long[] tmp = null;

		info = array;
		int length = this.length;
		int nowSize = this.nowLength;

		// 初回登録の場合.
		if (info == null) {
			info = new long[length];
			// 未使用領域を空要素で埋める.
			Arrays.fill(info, NOT_USE);
			// Unused slots are padded with Long.MAX_VALUE, which sorts after every real value.
			// indexOf depends on this when it searches the whole array.
			info[nowSize] = value;
			array = info;
			info = null;

			// 既にデータが存在する場合.
		} else {
			// 拡張が必要.
			if (info.length <= nowSize) {
				// ２倍に拡張.
				length = length * 2;
				// Capacity doubles, e.g. from 8 to 16 when the ninth value arrives. The new tail
				// is padded the same way.
				tmp = info;
				info = new long[length];
				Arrays.fill(info, NOT_USE);
				System.arraycopy(tmp, 0, info, 0, nowSize);
				info[nowSize] = value;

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
	 * @exception Exception
	 *                Null情報は設定できません.
	 */
	public final void set(final int no, final Long value) throws Exception {
		if (value == null) {
			throw new Exception("引数は不正です");
		}
		set(no, value.longValue());
	}

	/**
	 * 要素変更.
	 *
	 * @param no
	 *            要素変更をする要素Noを設定します.
	 * @param value
	 *            要素に指定した値を設定します.
	 */
	public final void set(final int no, final long value) throws Exception {
		// An out-of-range index throws here, unlike get, which returns Long.MAX_VALUE.
		final long nowLen = nowLength;
		if (no < 0 || no >= nowLen) {
			throw new Exception("引数は不正です");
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
	 *         long 削除された値が返されます.
	 */
	public final long remove(final int no) {
		long[] info = null;
		long[] tmp = null;
		long ret = NOT_USE;
		int nowSize = nowLength;
		int length = this.length;

		// delete済みか削除位置が不正な場合は処理しない.
		if (no < 0 || no >= nowSize || nowSize == 0) {
			// A bad index gives Long.MAX_VALUE, the same result as a stored Long.MAX_VALUE.
			return NOT_USE;
		}

		info = array;

		// 削除要素を取得.
		ret = info[no];

		// NULL設定.
		info[no] = NOT_USE;

		// 削除位置が先頭の場合.
		if (no == 0) {
			// 1つ先頭にずらす.
			tmp = info;
			// System.arraycopy handles overlapping ranges in one array as if copying through a
			// temporary array, so the shift is done in place.
			System.arraycopy(tmp, 1, info, 0, nowSize - 1);
			info[nowSize - 1] = NOT_USE;

			// 削除位置が最終でなければ、指定位置以降を
			// 現在の１つ前の位置にコピーする.
		} else if (nowSize - no != 1) {
			// 削除位置の１つ後以降の要素を前に１つずらす.
			tmp = info;
			System.arraycopy(tmp, 0, info, 0, no);
			// Later elements move down one slot. For example, with 5 values and no 1, indices 2 to
			// 4 move to 1 to 3 and slot 4 is padded. Removing the last element needs only the
			// padding written above.
			System.arraycopy(tmp, no + 1, info, no, nowSize - (no + 1));
			info[nowSize - 1] = NOT_USE;
		}

		// 現在の使用サイズを１つ減らす.
		nowSize--;

		// 使用要素数が長さの37.5%以下の場合は、配列長を半分にする.
		// 接続数が０の場合は、リストを作り直さない.
		if (nowSize != 0
				&& (length * REDUCTION_ARRAY) >= nowSize) {
			// 現在の長さの半分にする.
			final int newLength = length / 2;
			// Example: length 16 and 6 values left gives 16 * 0.375 = 6 >= 6, so the array shrinks
			// to 8. At most 37.5% of the old length is in use, so the first half holds every live
			// value.
			tmp = new long[newLength];
			Arrays.fill(tmp, NOT_USE);
			System.arraycopy(info, 0, tmp, 0, newLength);

			info = null;
			info = tmp;
			this.length = newLength;

			// 接続数が０の場合は、Nullにする.
		} else if (nowSize == 0) {
			// With nothing left the array is dropped, but length keeps its current value, so the
			// next add allocates that size.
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
	 *         long 要素の値が返されます.
	 */
	public final long get(final int no) {
		final long nowLen = nowLength;
		if (no < 0 || no >= nowLen) {
			return NOT_USE;
		}
		return array[no];
	}

	/**
	 * 指定値を設定して、二分法で検索.
	 *
	 * @param key
	 *            一致比較する値を設定します.
	 *            対象の値と同一の場合、その要素のindexでの位置を返します.
	 * @return long indexの値が返されます.
	 * @see java.util.Arrays#binarySearch(long[], long)
	 */
	public final long indexOf(final long key) {
		return indexOf(key, 0);
	}

	/**
	 * 指定値を設定して、二分法で検索.
	 *
	 * @param key
	 *            一致比較する値が設定されます.
	 *            対象の値と同一の場合、その要素のindexでの位置を返します.
	 * @param index
	 *            検索の開始位置を設定します(現在は使用されません).
	 * @return long indexの値が返されます.
	 * @see java.util.Arrays#binarySearch(long[], long)
	 */
	public final long indexOf(final long key, final int index) {
		long ret;
		if (nowLength != 0) {
			// The search covers the whole backing array, padding included, so it finds values only
			// when they are stored in ascending order. The index argument is ignored. A miss, or a
			// hit inside the padding such as a search for Long.MAX_VALUE, is reported as -1.
			ret = Arrays.binarySearch(array, key);
			ret = (ret < 0L || ret >= nowLength) ? -1L : ret;
		} else { // 元のオブジェクトが空の場合.
			ret = -1L;
		}
		return ret;
	}

	/**
	 * リスト構築されたオブジェクトを参照.
	 *
	 * @return long[] リスト構築された配列が返されます.
	 */
	public final long[] getObjects() {
		// This is the live backing array, not a copy. It may be longer than size(), with
		// Long.MAX_VALUE in the tail, and it is null when empty.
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
