/*
 * Holds one page session's values in a map keyed by trimmed strings, with its id and its creation
 * and last-access times in milliseconds. PageSessionManager creates it and calls update on each
 * lookup, and PageSessionMonitor removes it once the last update is older than the timeout.
 */
package org.seltanex.engine.servlet;

import java.util.HashMap;

/**
 * ページセッション実装.
 *
 *
 */
class PageSessionChild implements PageSession {
	/** セッションId. **/
	private String sessionId = null;

	/** マネージャ. **/
	private HashMap<String, Object> values = null;

	/** セッション作成時間. **/
	private long createTime = -1L;

	/** 更新時間. **/
	private long updateTime = -1L;

	/** コンストラクタ. **/
	private PageSessionChild() {
	}

	/**
	 * コンストラクタ.
	 *
	 * @param sessionId
	 */
	protected PageSessionChild(final String sessionId) {
		this.sessionId = sessionId;
		this.values = new HashMap<String, Object>();
		// A single clock reading sets both times, so a new session starts with equal creation and
		// update times.
		final long time = System.currentTimeMillis();
		this.createTime = time;
		this.updateTime = time;
	}

	/**
	 * ガベージ処理.
	 */
	@Override
	protected void finalize() throws Exception {
		sessionId = null;
		values = null;
		createTime = -1L;
		updateTime = -1L;
	}

	/**
	 * セッション情報の初期化.
	 */
	@Override
	public void clear() {
		if (values != null) {
			values.clear();
		}
	}

	/**
	 * セッションIdを取得.
	 *
	 * @return String
	 */
	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * セッション生成された時間を取得.
	 *
	 * @return long
	 */
	@Override
	public synchronized long getCreateTime() {
		return createTime;
	}

	/**
	 * セッションの最終更新時間を取得.
	 *
	 * @return long
	 */
	@Override
	public synchronized long getUpdateTime() {
		return updateTime;
	}

	/**
	 * セッションの最終更新時間を更新.
	 */
	protected synchronized void update() {
		// Resets the expiry countdown, because the monitor measures a session's age from this
		// time.
		updateTime = System.currentTimeMillis();
	}

	/**
	 * セッション情報を設定.
	 *
	 * @param key
	 * @param value
	 */
	@Override
	public void put(String key, final Object value) {
		// Null keys, null values and blank keys are ignored without error; keys are trimmed, so "
		// a " and "a" refer to the same entry.
		if (key == null || value == null || (key = key.trim()).length() <= 0) {
			return;
		}
		values.put(key, value);
	}

	/**
	 * セッション情報を取得.
	 *
	 * @param key
	 * @return Object
	 */
	@Override
	public Object get(String key) {
		if (key == null || (key = key.trim()).length() <= 0) {
			return null;
		}
		return values.get(key);
	}

	/**
	 * セッション情報を削除.
	 *
	 * @param key
	 */
	@Override
	public void remove(String key) {
		if (key == null || (key = key.trim()).length() <= 0) {
			return;
		}
		values.remove(key);
	}
}
