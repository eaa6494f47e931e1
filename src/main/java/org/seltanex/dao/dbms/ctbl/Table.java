package org.seltanex.dao.dbms.ctbl;

import org.seltanex.engine.conf.Config;

/**
 * テーブルインターフェイス.
 *
 */
public interface Table {

	/** 論理値. */
	public static final String BOOLEAN = "boolean";

	/** 数値(int). */
	public static final String INTEGER = "int";

	/** 数値(long). */
	public static final String LONG = "long";

	/** 数値(float). */
	public static final String FLOAT = "float";

	/** 数値(double). */
	public static final String DOUBLE = "double";

	/** バイナリー. */
	public static final String BINARY = "binary";

	/** 文字(caracterVaring). */
	public static final String CHAR = "char";

	/** 文字(text). */
	public static final String TEXT = "text";

	/** 日時(date). */
	public static final String DATE = "date";

	/** 時間(time). */
	public static final String TIME = "time";

	/** 日時(timestamp). */
	public static final String TIMESTAMP = "timestamp";

	/** インデックス指定. */
	public static final String COLUMN_INDEX = "index";

	/** キー指定. */
	public static final String COLUMN_KEY = "key";

	/** not_null制約. */
	public static final String COLUMN_NOT_NULL = "not_null";

	/** not_null制約(not null). */
	public static final String COLUMN_NOT_NULL2 = "not null";

	/** unique制約. */
	public static final String COLUMN_UNIQUE = "unique";

	/** default制約. */
	public static final String COLUMN_DEFAULT = "default";

	/** テーブル用の変換タイプを指定する. */
	public static final String TABLE_TYPE = "type";

	/** 変換タイプ一覧. */
	public static final String[] VALUE_TYPES = { BOOLEAN, INTEGER, LONG,
		FLOAT, DOUBLE, BINARY, CHAR, TEXT, DATE, TIME, TIMESTAMP };

	/** 変換対応するJavaの型指定. */
	public static final String[] VALUE_JAVA_TYPES = { "Boolean", "Integer", "Long",
		"Float", "Double", "byte[]", "String", "String", "java.sql.Date",
		"java.sql.Time", "java.sql.Timestamp" };

	/**
	 * 実際のテーブル用のアダプターを取得.
	 *
	 * @return String アダプターが返されます.
	 */
	public String getAdapter();

	/**
	 * テーブル構成を実行します.
	 *
	 * @param params
	 *            パラメータを設定します.
	 *            セクションにテーブル名、キーに対し各バリューにテーブルにおける動作条件が
	 *            接続されています.
	 * @return String SQL変換を行った先の文字列が返されます.
	 */
	public String createTable(final Config params);

	/**
	 * 論理値用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByBoolean();

	/**
	 * 数値(int)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByInt();

	/**
	 * 数値(long)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByLong();

	/**
	 * 数値(float)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByFloat();

	/**
	 * 数値(double)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByDouble();

	/**
	 * バイナリー用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByBytes();

	/**
	 * 文字(caracterVaring)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByChar();

	/**
	 * 文字(text)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByText();

	/**
	 * 日時(date)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByDate();

	/**
	 * 時間(time)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByTime();

	/**
	 * 日時(timestamp)用のタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String typeByTimestamp();

	/**
	 * プライマリキーのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String primaryKeyName();

	/**
	 * インデックスのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String indexName();

	/**
	 * not Nullのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String notNullName();

	/**
	 * ユニークのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String uniqueName();

	/**
	 * ディフォルトのタイプを取得.
	 *
	 * @return String タイプが返されます.
	 */
	public String defaultName();

	/**
	 * boolean値を取得.
	 *
	 * @param src
	 *            対象のboolean値が設定されます.
	 * @return Object boolean値が返されます.
	 */
	public Object getBooleanType(final Boolean src);

	/**
	 * boolean値の真を取得.
	 *
	 * @return Object 真値が返されます.
	 */
	public Object getBooleanByTrue();

	/**
	 * boolean値の偽を取得.
	 *
	 * @return Object 偽値が返されます.
	 */
	public Object getBooleanByFalse();

}
