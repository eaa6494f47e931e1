/*
 * Holds download bodies that one request registers in a shared map under a random key, and serves
 * each one at most once when a later GET carries that key in its query. setDownloadInfo stores the
 * stream and content type under a fresh key. doFilter looks for the key, removes the entry from
 * the map, copies the stream to the response and then closes it. Requests without the key pass
 * down the filter chain unchanged.
 */
package org.seltanex.engine.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.seltanex.engine.util.RandomUtil;

/**
 * ダウンロードフィルタ.
 *
 * <p>
 * GETのクエリに「_downloadId」がある場合、登録されたダウンロード内容を１度だけ返します.
 * </p>
 */
public class DownloadFilter implements Filter {
	/** ダウンロードキー名. **/
	public static final String DOWNLOAD_ID = "_downloadId";

	/** ダウンロードキー長. **/
	private static final int KEY_SIZE = 32;

	/**
	 * ダウンロード情報を登録.
	 *
	 * @param request リクエストを設定します.
	 * @param contentType ContentTypeを設定します.
	 * @param in ダウンロード内容を設定します.
	 * @return String ダウンロードキーが返されます.
	 */
	public static final String setDownloadInfo(final HttpServletRequest request, final String contentType,
		final InputStream in) {
		if (in == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		final Hashtable<String, DownloadInfo> man = GlobalInfo.getDownloadKey();
		// Locking the shared map makes the check for a free key and the put one atomic step, so
		// two concurrent registrations cannot receive the same key.
		synchronized (man) {
			String key;
			// Keeps generating until a key is found that is not already in the map, so an existing
			// entry is never overwritten.
			do {
				key = RandomUtil.randomString(KEY_SIZE, true, true, true);
			} while (man.containsKey(key));
			man.put(key, new DownloadInfo(contentType, in));
			return key;
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
		throws IOException, ServletException {
		final HttpServletRequest req = (HttpServletRequest) request;
		final String query = req.getQueryString();
		String key = null;
		if ("GET".equals(req.getMethod()) && query != null) {
			final String[] list = query.split("&");
			for (int i = 0; i < list.length; i++) {
				// If the parameter appears more than once, the last occurrence wins; the value is
				// used as it stands in the query, without URL decoding.
				if (list[i].startsWith(DOWNLOAD_ID + "=")) {
					key = list[i].substring(DOWNLOAD_ID.length() + 1);
				}
			}
		}
		if (key == null) {
			chain.doFilter(request, response);
			return;
		}
		final HttpServletResponse res = (HttpServletResponse) response;
		// Using remove instead of get makes each download single-use: a second request with the
		// same key finds nothing and gets a 404.
		final DownloadInfo info = GlobalInfo.getDownloadKey().remove(key);
		if (info == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// A registration with a null content type is sent as generic binary data.
		res.setContentType(info.contentType == null ? "application/octet-stream" : info.contentType);
		try {
			final OutputStream out = res.getOutputStream();
			final byte[] buf = new byte[8192];
			int len;
			while ((len = info.in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			// The registered stream is closed even when copying to the client fails, because its
			// entry is already gone from the map and nothing else will release it.
			info.in.close();
		}
	}
}
