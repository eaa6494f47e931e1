package org.seltanex.engine.servlet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTPヘッダ用の日時.
 */
public class HttpdTimestamp {

	private HttpdTimestamp() {
	}

	/**
	 * HTTPヘッダ用の日時を取得.
	 *
	 * @param time 日時(ミリ秒)を設定します.
	 * @return String 例:Thu, 01 Jan 1970 00:00:00 GMT が返されます.
	 */
	public static final String getTimestamp(final long time) {
		final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(time));
	}

	/**
	 * 現在時間のHTTPヘッダ用の日時を取得.
	 *
	 * @return String HTTPヘッダ用の日時が返されます.
	 */
	public static final String getNowTimestamp() {
		return getTimestamp(System.currentTimeMillis());
	}
}
