/*
 * Background thread that evicts idle pooled connections. The constructor clamps the idle timeout
 * to between one and thirty minutes, shares the manager's lock object, and starts the thread at
 * once. Each cycle sleeps five seconds, then takes the manager's PoolConnection array under that
 * lock and walks it with a 30 ms pause per entry. Any entry that is not in use and whose last
 * access is older than the timeout is destroyed, and its slot is nulled. destroy() or an interrupt
 * sets exitFlag, which run() checks after each cycle.
 */
package org.seltanex.dao.dbms.pool;

import java.io.IOException;

/**
 * コネクションプールのスレッド処理.
 * 
 */
class PoolThread extends Thread {

	/** スリープ時間. **/
	private static final long SLEEP_TIME = (1000L * 5L);

	/** 最小値の設定時間. **/
	private static final long MIN_TIME = (1000L * 60L);

	/** 最大値の設定時間. **/
	private static final long MAX_TIME = (MIN_TIME * 30L);

	/** デフォルト値の設定時間. **/
	private static final long DEF_TIME = MIN_TIME * 5L;

	/** 処理中のプールの未使用時削除時間. **/
	private long deleteTime = -1;

	/** 処理中のファクトリー値. **/
	private OnePoolManager factory = null;

	/** 同期オブジェクト. **/
	private Object sync = null;

	/** スレッド終了フラグ. **/
	private volatile boolean exitFlag = false;

	/**
	 * コンストラクタ.
	 * 
	 */
	@SuppressWarnings("unused")
	private PoolThread() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param factory
	 *            ファクトリーオブジェクトをセット.
	 * @throws IOException
	 *             例外.
	 * @throws IllegalArgumentException
	 *             例外.
	 */
	public PoolThread(OnePoolManager factory) throws IllegalArgumentException,
			IOException {
		// The default idle timeout is five minutes (300000 ms).
		this(DEF_TIME, factory);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param factory
	 *            ファクトリーオブジェクトをセット.
	 * @param time
	 *            未使用時のコネクションの削除時間.
	 * @throws IllegalArgumentException
	 *             例外.
	 */
	public PoolThread(long time, OnePoolManager factory)
			throws IllegalArgumentException {
		if (factory == null) {
			throw new IllegalArgumentException("引数は不正です");
		}

		// 最小値/最大値のインターバル.
		if (time <= MIN_TIME) {
			// Clamped to 60000–1800000 ms: for example, 30000 becomes 60000 and 3600000 becomes
			// 1800000.
			time = MIN_TIME;
		} else if (time >= MAX_TIME) {
			time = MAX_TIME;
		}
		this.deleteTime = time;
		this.factory = factory;
		exitFlag = false;
		// The exitFlag checks and every array access in execution() synchronize on this shared
		// manager lock.
		this.sync = factory.getSync();
		// The thread starts only after all fields are set, since run() reads them at once.
		this.start();
	}

	/**
	 * ファイナライズ処理.
	 * 
	 * @throws Exception
	 *             例外.
	 */
	@SuppressWarnings("unused")
	@Override
	protected final void finalize() throws Exception {
		destroy();
	}

	/**
	 * 終了処理.
	 * 
	 */
	public void destroy() {
		// Only raises the flag; run() notices it after the current cycle finishes its sleep and
		// scan.
		synchronized (sync) {
			exitFlag = true;
		}
		deleteTime = -1;
		factory = null;
		sync = null;
	}

	/**
	 * 未使用時に自動的に接続を削除する時間を取得.
	 * 
	 * @return ms単位 未使用時の削除時間.
	 */
	public long getDeleteTime() {
		return deleteTime;
	}

	/**
	 * スレッドが起動しているか調べる.
	 * 
	 * @return boolean[true]の場合、起動します.
	 */
	public boolean isThread() {
		return isAlive();
	}

	/**
	 * バックグランド処理.
	 * 
	 */
	@Override
	public void run() {
		boolean stopFlag = false;
		while (stopFlag == false) {

			// 実行.
			execution();

			// スレッド停止を行うかチェック.
			synchronized (sync) {
				if (exitFlag == true) {
					stopFlag = true;
				}
			}

		}
	}

	/**
	 * 実行処理.
	 * 
	 */
	private final void execution() {
		PoolConnection[] cons = null;
		PoolConnection con = null;
		try {
			// 指定時間待機.
			Thread.sleep(SLEEP_TIME);

			// プール中のコネクションを取得.
			int len;
			long tm;
			synchronized (sync) {
				tm = deleteTime;
				// deleteTime and the array are read together under the lock; slots nulled later
				// are written into this same array reference.
				cons = factory.getArrays();
			}
			len = cons.length;
			for (int i = 0; i < len; i++) {

				// ちょっと待機.
				Thread.sleep(30L);

				// コネクションを取得.
				synchronized (sync) {
					// Empty slots are skipped.
					if ((con = cons[i]) == null) {
						continue;
					}

					// コネクションチェック.
					// 未使用かつ最終使用時とdeletetimeを足した場合、
					// 現在時間を経過している場合は、プールを破棄.
					synchronized (con.getSync()) {
						// The lock order is manager then connection. For example, with tm 300000
						// and last access at 1000000, an unused entry is destroyed once the clock
						// passes 1300000.
						if (con.isUse() == false
								&& (con.getLastAccessTime() + tm) < System
										.currentTimeMillis()) {
							// プールクローズ関連を削除.
							con.destroyObject();
							con = null;
							cons[i] = null;
						}
					}
					con = null;
				}
			}
		} catch (InterruptedException ie) {
			synchronized (sync) {
				// An interrupt during a sleep ends the loop after this cycle; other exceptions are
				// swallowed, and the loop continues with the next cycle.
				exitFlag = true;
			}
		} catch (Exception e) {
		}
	}
}
