package org.seltanex.engine.servlet;

import java.io.InputStream;

/**
 * ダウンロード情報.
 */
class DownloadInfo {
	/** ContentType. **/
	final String contentType;

	/** ダウンロード内容. **/
	final InputStream in;

	/**
	 * コンストラクタ.
	 *
	 * @param contentType ContentTypeを設定します.
	 * @param in ダウンロード内容を設定します.
	 */
	DownloadInfo(final String contentType, final InputStream in) {
		this.contentType = contentType;
		this.in = in;
	}
}
