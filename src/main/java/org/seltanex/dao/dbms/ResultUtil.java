package org.seltanex.dao.dbms;

import java.sql.ResultSet;

/**
 * リザルト情報のカーソル位置を操作するユーティリティ.
 */
public class ResultUtil {
	
	private ResultUtil() {
	}
	
	/**
	 * 最初のリザルト位置を検出.
	 * 
	 * @param result 対象のリザルト情報を設定します.
	 * @return true の場合は、リザルト情報が存在します.
	 * @exception Exception 例外.
	 */
	public final static boolean firsetResult(final ResultSet result)
		throws Exception {
		// 参照結果が先頭をポイントしていない場合は、最初のレコードに移動.
		if (result.getRow() == 0) {
			// getRow 0 means there is no current row. next moves to the first row and returns
			// false when the result is empty.
			return result.next();
		}
		return true;
	}

	/**
	 * リザルトセットの位置指定をサポートしているかチェック.
	 * 
	 * @param result
	 *            対象のリザルト情報を設定します.
	 * @return true の場合はサポートしています.
	 * @exception Exception
	 *                例外.
	 */
	public final static boolean isSupport(final ResultSet result)
			throws Exception {
		// A forward-only result cannot use absolute, so it must be stepped with next.
		return result.getType() != ResultSet.TYPE_FORWARD_ONLY;
	}

	/**
	 * リザルト情報がある位置までカーソルを移動します.
	 * 
	 * @param result
	 *            対象のリザルト情報を設定します.
	 * @param offset
	 *            移動先のレコード位置を設定します.
	 * @return int 内部移動数が戻されます.
	 * @exception Exception
	 *                例外.
	 */
	public final static int setPosition(final ResultSet result, final int offset)
			throws Exception {
		int ret = 0;
		if (isSupport(result)) {
			// The scrollable branch returns the new row number, which is 0 past the end, or 0 when
			// already there. The forward-only branch returns a step count.
			if (result.getRow() != offset) {
				result.absolute(offset);
				ret = result.getRow();
			}
		} else {
			ret = setOldPosition(result, offset);
		}
		return ret;
	}
	
	/**
	 * リザルト情報の最終結果まで移動.
	 * 
	 * @param result 対象のリザルト情報を設定します.
	 * @exception Exception 例外.
	 */
	public final static void setLast(final ResultSet result)
			throws Exception {
		if (isSupport(result)) {
			result.last();
		} else {
			// This leaves the cursor after the last row, not on it.
			while (result.next()) {
			}
		}
	}

	// 旧位置移動.
	private final static int setOldPosition(final ResultSet result,
			final int offset) throws Exception {
		int ret = 0;
		// 位置指定をサポートしていない場合は、現在位置以前にカーソルを移動することはできません.
		// 指定位置より前にいる場合は、指定された位置まで、nextで連続移動します.
		while (result.getRow() < offset) {
			if (result.next()) {
				ret++;
			} else {
				break;
			}
		}
		return ret;
	}

}
