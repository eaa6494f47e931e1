/*
 * Keeps the current request, response, page session and a lazily obtained Record for each thread,
 * so code deeper in a request can reach them without passing them around. set is called when
 * handling starts, and the getters return whatever that thread last set. clear must run when
 * handling ends: it closes the Record and drops all four values, otherwise a reused thread would
 * carry them into its next request.
 */
package org.seltanex.engine.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.seltanex.dao.dbms.Record;

/**
 * スレッド毎の情報を管理します.
 */
public class LocalInfo {
	/** リクエスト. **/
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	/** レスポンス. **/
	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<HttpServletResponse>();

	/** ページセッション. **/
	private static final ThreadLocal<PageSession> SESSION = new ThreadLocal<PageSession>();

	/** レコード. **/
	private static final ThreadLocal<Record> RECORD = new ThreadLocal<Record>();

	private LocalInfo() {
	}

	/**
	 * スレッドの情報を設定.
	 *
	 * @param request リクエストを設定します.
	 * @param response レスポンスを設定します.
	 * @param session ページセッションを設定します.
	 */
	public static final void set(final HttpServletRequest request, final HttpServletResponse response,
		final PageSession session) {
		REQUEST.set(request);
		RESPONSE.set(response);
		SESSION.set(session);
	}

	/**
	 * リクエストを取得.
	 *
	 * @return HttpServletRequest リクエストが返されます.
	 */
	public static final HttpServletRequest getRequest() {
		return REQUEST.get();
	}

	/**
	 * レスポンスを取得.
	 *
	 * @return HttpServletResponse レスポンスが返されます.
	 */
	public static final HttpServletResponse getResponse() {
		return RESPONSE.get();
	}

	/**
	 * ページセッションを取得.
	 *
	 * @return PageSession ページセッションが返されます.
	 */
	public static final PageSession getInnerSession() {
		return SESSION.get();
	}

	/**
	 * レコードを取得.
	 *
	 * <p>
	 * スレッドで最初の呼び出し時に、RecordFactoryから取得します.
	 * </p>
	 *
	 * @return Record レコードが返されます.
	 */
	public static final Record getRecord() {
		Record ret = RECORD.get();
		if (ret == null) {
			try {
				// Any failure from the factory is rethrown as an unchecked exception. The value is
				// cached only on success, so a later call tries again.
				ret = GlobalInfo.getRecordFactory().getRecord();
			} catch (Exception e) {
				throw new IllegalStateException("レコードの取得に失敗しました", e);
			}
			RECORD.set(ret);
		}
		return ret;
	}

	/**
	 * スレッドの情報をクリア.
	 *
	 * <p>
	 * 取得したレコードはクローズされます(未確定の処理はロールバックされます).
	 * </p>
	 */
	public static final void clear() {
		final Record record = RECORD.get();
		if (record != null) {
			// The Record is closed before its slot is removed, because after the remove nothing on
			// this thread refers to it any more.
			record.close();
		}
		RECORD.remove();
		REQUEST.remove();
		RESPONSE.remove();
		SESSION.remove();
	}
}
