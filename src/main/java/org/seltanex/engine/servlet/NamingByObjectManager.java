package org.seltanex.engine.servlet;

import java.util.HashMap;

/**
 * Map用のオブジェクト管理.
 *
 */
class NamingByObjectManager {
	/** データ管理用. **/
	private final HashMap<String, Object> manager = new HashMap<String, Object>();

	/** インスタンス. **/
	private static final NamingByObjectManager SNGL = new NamingByObjectManager();

	/**
	 * インスタンス取得.
	 *
	 * @return NamingByObjectManager
	 */
	public static final NamingByObjectManager getInstance() {
		return SNGL;
	}

	/** コンストラクタ. **/
	private NamingByObjectManager() {
	}

	/**
	 * オブジェクトを設定.
	 *
	 * @param name
	 * @param obj
	 */
	public synchronized void put(final String name, final Object obj) {
		// All methods lock this instance, the same lock GlobalInfo.getDownloadKey takes for its
		// check-and-create.
		manager.put(name, obj);
	}

	/**
	 * オブジェクトを削除.
	 *
	 * @param name
	 */
	public synchronized void remove(final String name) {
		manager.remove(name);
	}

	/**
	 * オブジェクトを取得.
	 *
	 * @param name
	 * @return Object
	 */
	public synchronized Object get(final String name) {
		return manager.get(name);
	}

	/**
	 * サイズを取得.
	 *
	 * @return
	 */
	public synchronized int size() {
		return manager.size();
	}

	/**
	 * 設定されているオブジェクト名を取得.
	 *
	 * @return
	 */
	public synchronized String[] getNames() {
		// Returns null rather than an empty array when nothing is stored.
		if (manager.size() > 0) {
			Object[] objs = manager.keySet().toArray();
			int len = objs.length;
			String[] ret = new String[len];
			for (int i = 0; i < len; i++) {
				ret[i] = (String) objs[i];
			}
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * 対象のオブジェクトが存在するかチェック.
	 *
	 * @param name
	 * @return boolean
	 */
	public synchronized boolean isData(final String name) {
		// A name stored with a null value counts as absent.
		return manager.get(name) != null;
	}
}
