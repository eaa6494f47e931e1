package org.seltanex.dao.dbms;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.seltanex.dao.dbms.kind.SupportKind;

/**
 * DBMSのレコードアクセス.
 * 
 * 参照系、更新系のアクセスを行います.
 * 
 * 
 */
public interface Record {
	
	/**
	 * close処理.
	 * 
	 */
	void close();
	
	/**
	 * コネクションを取得.
	 * 
	 * @return Connection コネクションオブジェクトが設定されます.
	 */
	Connection getConnection();
	
	/**
	 * commit を実行.
	 * 
	 * @return boolean [true]の場合、正しく実行されました.
	 */
	boolean commit() throws Exception;
	
	/**
	 * rollback を実行.
	 * 
	 * @return boolean [true]の場合、正しく実行されました.
	 */
	boolean rollback() throws Exception;
	
	/**
	 * Statementを閉じる.
	 */
	void clearStatements();
	
	/**
	 * カラム情報を取得.
	 * 
	 * @param table
	 *            テーブル名を設定します.
	 * @return MetaColumn カラム情報が返されます.
	 */
	MetaColumn getMetaColumn(String table) throws Exception;

	/**
	 * 接続状態を取得.
	 * 
	 * @return true の場合、有効な接続が存在します.
	 */
	boolean isUse();

	
	
	// / 参照系.
	/**
	 * クエリ系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @return ResultSet リザルト情報が返されます.
	 */
	ResultSet executeQuery(String sql) throws Exception;
	
	/**
	 * 更新系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @return Result 更新情報が返されます.
	 */
	int executeUpdate(String sql) throws Exception;
	

	
	
	
	
	// / PreparedStatement系.
	/**
	 * クエリ系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            クエリ指定のパラメータが設定されます.
	 * @return ResultSet リザルト情報が返されます.
	 */
	ResultSet executeQuery(String sql, ArrayList<Object> params)
			throws Exception;
	
	/**
	 * クエリ系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            クエリ指定のパラメータが設定されます.
	 * @return ResultSet リザルト情報が返されます.
	 */
	ResultSet executeQuery(String sql, Object[] params) throws Exception;
	
	/**
	 * 更新系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            更新指定のパラメータが設定されます.
	 * @return Result 更新数が返されます.
	 */
	int executeUpdate(String sql, ArrayList<Object> params) throws Exception;
	
	/**
	 * 更新系 実行.
	 * 
	 * @param sql
	 *            SQL情報を設定します.
	 * @param params
	 *            更新指定のパラメータが設定されます.
	 * @return Result 更新数が返されます.
	 */
	int executeUpdate(String sql, Object[] params) throws Exception;

	
	/**
	 * サポートしているDBMSの種別を取得.
	 * 
	 * @return SupportKind 対応データベース情報が返されます.
	 */
	SupportKind getSupportKind();

	/**
	 * シークエンス処理をするか取得.
	 * 
	 * @return boolean [true]の場合、シークエンス処理が行われます.
	 */
	boolean isSequence();

}
