/*
 * Creates and looks up page sessions identified by random 48-character ids. The sessions live in a
 * table owned by a PageSessionMonitor thread, which expires idle ones. Every access to the table
 * locks the table itself, the same lock the monitor takes when it removes entries.
 */
package org.seltanex.engine.servlet;

import java.util.Hashtable;

import org.seltanex.engine.util.RandomUtil;

/**
 * ページセッション管理.
 *
 *
 */
public class PageSessionManager {

	/** ランダムキー用文字列数. **/
	public static final int RANDOM_SIZE = 48;

	/** モニタ. **/
	private PageSessionMonitor monitor = null;

	/** コンストラクタ. **/
	private PageSessionManager() {
	}

	/**
	 * コンストラクタ.
	 * @param time
	 */
	public PageSessionManager(long time) {

		// タイムアウト設定.
		monitor = new PageSessionMonitor(time);
	}

	/**
	 * ガベージ処理.
	 */
	@Override
	protected void finalize() throws Exception {
		destroy();
	}

	/**
	 * 廃棄処理.
	 */
	protected void destroy() {
		if (monitor != null) {
			monitor.clear();
		}
		monitor = null;
	}

	/**
	 * セッションを生成.
	 *
	 * @return String セッションId.
	 */
	public synchronized String createSession() {
		String ret = null;
		Hashtable<String, PageSessionChild> man = monitor.getManager();
		if (man == null) {
			return null;
		}
		// Draws new random ids until one is not yet in the table, then registers a fresh session
		// under it.
		while (true) {
			ret = RandomUtil.randomString(RANDOM_SIZE, true, true, true);
			synchronized (man) {
				if (man.get(ret) != null) {
					continue;
				}
				man.put(ret, new PageSessionChild(ret));
			}
			break;
		}
		return ret;
	}

	/**
	 * 既に存在するセッションを生成.
	 *
	 * @param sessionId
	 * @return String セッションId.
	 */
	public synchronized String createSession(final String sessionId) {
		String ret;
		String id;
		// An id whose trimmed length is not 48 is not reused; a new random id is issued instead.
		if (sessionId == null || (id = sessionId.trim())
			.length() != RANDOM_SIZE) {
			return createSession();
		}
		Hashtable<String, PageSessionChild> man = monitor.getManager();
		if (man == null) {
			return null;
		}
		synchronized(man) {
			if(man.get(id) == null) {
				man.put(id, new PageSessionChild(id));
				ret = id;
			} else {
				// An id already in use is never shared; the caller gets a new random id and must
				// use the returned value.
				ret = createSession();
			}
		}
		return ret;
	}

	/**
	 * セッションを取得.
	 *
	 * @param key
	 * @return
	 */
	public synchronized PageSession getSession(final String key) {
		PageSession ret;
		String id;
		if (key == null || (id = key.trim()).length() != RANDOM_SIZE) {
			return null;
		}
		Hashtable<String, PageSessionChild> man = monitor.getManager();
		if (man == null) {
			return null;
		}
		synchronized(man) {
			ret = man.get(id);
			// Touching the session here keeps one that is in active use from being expired by the
			// monitor.
			if(ret != null) {
				((PageSessionChild)ret).update();
			}
		}
		return ret;
	}

	/**
	 * タイムアウト時間を取得.
	 * @return
	 */
	public synchronized long getTimeout() {
		return monitor.getTimeout();
	}

}
