package org.seltanex.dao.dbms;

/**
 * DB名とJava名の変換ユーティリティ.
 */
public class DbUtil {

	private DbUtil() {
	}

	/**
	 * Java名をDB名に変換.
	 *
	 * <p>
	 * 例:UserInfo → user_info.
	 * </p>
	 *
	 * @param name Java名を設定します.
	 * @return String DB名が返されます.
	 */
	public static final String convertJavaNameByDBName(final String name) {
		final StringBuilder buf = new StringBuilder();
		final int len = name.length();
		for (int i = 0; i < len; i++) {
			final char c = name.charAt(i);
			if (i != 0 && Character.isUpperCase(c)) {
				buf.append('_');
			}
			buf.append(Character.toLowerCase(c));
		}
		return buf.toString();
	}

	/**
	 * DB名をJava名に変換.
	 *
	 * <p>
	 * 例:user_info → userInfo(headUpperがtrueの場合はUserInfo).
	 * </p>
	 *
	 * @param headUpper [true]の場合、先頭を大文字にします.
	 * @param name DB名を設定します.
	 * @return String Java名が返されます.
	 */
	public static final String convertDBNameByJavaName(final boolean headUpper, final String name) {
		final StringBuilder buf = new StringBuilder();
		boolean upper = headUpper;
		final int len = name.length();
		for (int i = 0; i < len; i++) {
			final char c = name.charAt(i);
			if (c == '_') {
				upper = buf.length() != 0 || headUpper;
			} else {
				buf.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
				upper = false;
			}
		}
		return buf.toString();
	}
}
