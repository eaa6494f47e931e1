/*
 * Runs as a daemon thread that owns the session table and deletes sessions idle for longer than
 * the timeout. It wakes every five seconds and takes a snapshot of the keys. It then checks each
 * key under the table's lock, pausing 30 ms between keys to spread out the work. Setting the stop
 * flag ends the loop at its next check.
 */
package org.seltanex.engine.servlet;

import java.util.Hashtable;
import java.util.Set;

/**
 * ページセッション監視.
 *
 *
 */
class PageSessionMonitor extends Thread {
	// 最小セッション時間.
	private static final long MIN_TIMEOUT = 60000L;

	/**
	 * Twelve hours in milliseconds, the upper bound for the timeout; MIN_TIMEOUT is one minute.
	 */
	private static final long MAX_TIMEOUT = (12L * 60L) * 60000L;

	/** マネージャー. **/
	private Hashtable<String, PageSessionChild> manager = null;

	/** タイムアウト時間. **/
	private long time = -1L;

	/** 停止判別. **/
	private volatile boolean stopFlag = true;

	/** スレッド待機. **/
	private static final long WAIT = 5000L;

	/** コンストラクタ. **/
	private PageSessionMonitor() {
	}

	/**
	 * コンストラクタ.
	 *
	 * @param time
	 */
	public PageSessionMonitor(long time) {
		// Clamps the timeout into range: 0 becomes 60000, 1800000 stays as it is, and anything
		// from twelve hours up becomes that limit.
		if (time <= MIN_TIMEOUT) {
			time = MIN_TIMEOUT;
		} else if(time >= MAX_TIMEOUT) {
			time = MAX_TIMEOUT;
		}
		manager = new Hashtable<String, PageSessionChild>();
		this.time = time;
		this.stopFlag = false;
		setDaemon(true);
		start();
	}

	/**
	 * ガベージ処理.
	 */
	@Override
	protected void finalize() throws Exception {
		clear();
	}

	/**
	 * クリア処理.
	 */
	protected void clear() {
		threadStop();
		manager = null;
	}

	/**
	 * マネージャを取得.
	 *
	 * @return Hashtable<String, PageSessionChild>
	 */
	protected Hashtable<String, PageSessionChild> getManager() {
		return manager;
	}

	/**
	 * タイムアウト時間を取得.
	 * @return
	 */
	protected long getTimeout() {
		return time;
	}

	/**
	 * スレッドを停止します.
	 */
	protected synchronized void threadStop() {
		stopFlag = true;
	}

	/**
	 * スレッドが停止したかチェック.
	 *
	 * @return boolean [true]の場合、スレッドが停止しました.
	 */
	protected synchronized boolean isThreadStop() {
		return stopFlag;
	}

	/** スレッド実行. **/
	@Override
	public void run() {
		// Any exception or OutOfMemoryError that escapes the loop ends the thread without a
		// report; only ThreadDeath is rethrown, after the stop flag is set.
		try {
			while (true) {
				try {
					// スレッド待機.
					Thread.sleep(WAIT);
				} catch (Exception ee) {
					// An interrupt during the wait stops the thread.
					threadStop();
				}
				if (isThreadStop()) {
					break;
				}
				// 管理項目を取得.
				Set keySet = null;
				if ((keySet = manager.keySet()) == null) {
					continue;
				}
				// キー一覧を取得.
				Object[] objs = keySet.toArray();
				keySet = null;
				if (objs == null) {
					continue;
				}
				// オブジェクト群から削除チェック処理.
				int len = objs.length;
				for (int i = 0; i < len; i++) {
					if (isThreadStop()) {
						break;
					}
					try {
						Thread.sleep(30L);
					} catch (Exception ee) {
						threadStop();
						break;
					}
					try {
						// 期間を超えたセッションは削除.
						if (manager == null) {
							threadStop();
							break;
						} else {
							synchronized (manager) {
								PageSessionChild ch = manager.get(objs[i]);
								// Example: with a 60000 ms timeout, a session last updated at time
								// T is removed by the first check at or after T + 60000.
								if (ch != null && ch.getUpdateTime() + time <= System
										.currentTimeMillis()) {
									manager.remove(objs[i]);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		} catch(OutOfMemoryError e) {
		} catch (ThreadDeath dt) {
			threadStop();
			throw dt;
		}
	}

}
