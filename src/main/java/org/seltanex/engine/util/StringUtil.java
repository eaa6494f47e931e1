package org.seltanex.engine.util;

import java.util.ArrayList;

/**
 * 文字列ユーティリティ.
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * 文字列を置き換え.
	 *
	 * @param src 対象の文字列を設定します.
	 * @param from 置き換え元の文字列を設定します.
	 * @param to 置き換え先の文字列を設定します.
	 * @return String 全て置き換えられた文字列が返されます.
	 */
	public static final String changeString(final String src, final String from, final String to) {
		if (src == null || from == null || from.length() <= 0) {
			return src;
		}
		return src.replace(from, to == null ? "" : to);
	}

	/**
	 * 前後のコーテーションを取り除く.
	 *
	 * @param s 対象の文字列を設定します.
	 * @return String 一組のコーテーションが取り除かれた文字列が返されます.
	 */
	public static final String catCote(final String s) {
		if (s != null && s.length() >= 2) {
			final char c = s.charAt(0);
			if ((c == '\'' || c == '\"') && s.charAt(s.length() - 1) == c) {
				return s.substring(1, s.length() - 1);
			}
		}
		return s;
	}

	/**
	 * 区切り文字で文字列を分割.
	 *
	 * @param cote [true]の場合、コーテーション内は分割しません.
	 * @param trim [true]の場合、前後のスペースを除去し、空の要素を除外します.
	 * @param src 対象の文字列を設定します.
	 * @param delims 区切り文字群を設定します.
	 * @return ArrayList<String> 分割された文字列が返されます.
	 */
	public static final ArrayList<String> cutString(final boolean cote, final boolean trim,
		final String src, final String delims) {
		final ArrayList<String> ret = new ArrayList<String>();
		if (src == null) {
			return ret;
		}
		final StringBuilder buf = new StringBuilder();
		char quote = 0;
		final int len = src.length();
		for (int i = 0; i <= len; i++) {
			final char c = i < len ? src.charAt(i) : 0;
			if (i < len && quote != 0) {
				// コーテーション内.
				buf.append(c);
				if (c == quote) {
					quote = 0;
				}
			} else if (i < len && cote && (c == '\'' || c == '\"')) {
				buf.append(c);
				quote = c;
			} else if (i < len && delims.indexOf(c) == -1) {
				buf.append(c);
			} else {
				// 区切り文字か終端.
				final String one = trim ? buf.toString().trim() : buf.toString();
				if (!trim || one.length() > 0) {
					ret.add(one);
				}
				buf.setLength(0);
			}
		}
		return ret;
	}
}
