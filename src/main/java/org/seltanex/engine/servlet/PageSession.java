package org.seltanex.engine.servlet;

/**
 * ページセッション用インターフェイス.
 */
public interface PageSession {
	/**
	 * セッション情報の初期化.
	 */
	public void clear();

	/**
	 * セッションIdを取得.
	 *
	 * @return String
	 */
	public String getSessionId();

	/**
	 * セッション生成された時間を取得.
	 *
	 * @return long
	 */
	public long getCreateTime();

	/**
	 * セッションの最終更新時間を取得.
	 *
	 * @return long
	 */
	public long getUpdateTime();

	/**
	 * セッション情報を設定.
	 *
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value);

	/**
	 * セッション情報を取得.
	 *
	 * @param key
	 * @return Object
	 */
	public Object get(String key);

	/**
	 * セッション情報を削除.
	 *
	 * @param key
	 */
	public void remove(String key);
}
