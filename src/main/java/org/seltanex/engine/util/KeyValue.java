package org.seltanex.engine.util;

/**
 * キーとバリュー.
 */
public class KeyValue {
	/** キー. **/
	private String key = null;

	/** バリュー. **/
	private String value = null;

	/**
	 * キーを取得.
	 *
	 * @return String キーが返されます.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * キーを設定.
	 *
	 * @param key キーを設定します.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * バリューを取得.
	 *
	 * @return String バリューが返されます.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * バリューを設定.
	 *
	 * @param value バリューを設定します.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
