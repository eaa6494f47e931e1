/*
 * Acts as a static, process-wide registry for the engine's shared objects. Each setter stores its
 * value in the single NamingByObjectManager map under one of the constant keys, and the matching
 * getter reads it back with a cast. InitServlet.init fills in the real path, record factory, DI
 * container, kind, config, page session manager and validate manager, so those getters return null
 * until it has run. Every thread sees the same values, and a later setter call replaces the
 * earlier value for its key.
 */
package org.seltanex.engine.servlet;

import java.util.Hashtable;
import java.util.Set;

import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.dao.dbms.kind.SupportKind;
import org.seltanex.engine.Action;
import org.seltanex.engine.conf.Config;

/**
 * グローバル情報を管理します.
 *
 */
public class GlobalInfo {

	/** ファイルパス. **/
	public static final String REALPATH = "REALPATH";

	/** データファクトリ. **/
	public static final String RECORD_FACTORY = "RECORD_FACTORY";

	/** アクションオブジェクト群. **/
	public static final String ACTION_OBJECTS = "ACTION_OBJECTS";

	/** フォームではないアクションオブジェクト群. **/
	public static final String NOT_FORM_OBJECTS = "NOT_FORM_OBJECTS";

	/** DIコンテナ群. **/
	public static final String DI_CONTAINER = "DI_CONTAINER";

	/** Kind情報. **/
	public static final String MY_KIND = "MY_KIND";

	/** 初期設定情報. **/
	public static final String CONFIG_PARAM = "CONFIG_PARAM";

	/** ページセッション管理. **/
	public static final String PAGE_SESSION_MANAGER = "PAGE_SESSION_MANAGER";

	/** ダウンロード・キー管理. **/
	public static final String DOWNLOAD_KEY = "DOWNLOAD_KEY";

	/** 入力検知のValidateManager. **/
	public static final String VALIDATE_MANAGER = "VALIDATE_MANAGER";

	/**
	 * ファイルパスを設定.
	 *
	 * @param p
	 */
	public static final void setRealPath(String p) {
		// Overwrites any path already stored; the value is kept as given, with no trimming and no
		// null check.
		NamingByObjectManager.getInstance().put(REALPATH, p);
	}

	/**
	 * ファイルパスを取得.
	 *
	 * @return String
	 */
	public static final String getRealPath() {
		// Returns null until setRealPath has run.
		return (String) NamingByObjectManager.getInstance().get(REALPATH);
	}

	/**
	 * データファクトリを設定.
	 *
	 * @param p
	 */
	public static final void setRecordFactory(RecordFactory p) {
		NamingByObjectManager.getInstance().put(RECORD_FACTORY, p);
	}

	/**
	 * データファクトリを取得.
	 *
	 * @return RecordFactory
	 */
	public static final RecordFactory getRecordFactory() {
		return (RecordFactory) NamingByObjectManager.getInstance().get(RECORD_FACTORY);
	}

	/**
	 * アクションオブジェクトを設定.
	 *
	 * @param f
	 */
	public static final void setActionObject(Hashtable<String, Action> f) {
		NamingByObjectManager.getInstance().put(ACTION_OBJECTS, f);
	}

	/**
	 * アクションオブジェクトを取得.
	 *
	 * @return Hashtable<String, Action>
	 */
	@SuppressWarnings("unchecked")
	public static final Hashtable<String, Action> getActionObject() {
		// The cast is unchecked, so a table holding other element types would fail only later,
		// when an entry is read as an Action.
		return (Hashtable<String, Action>) NamingByObjectManager.getInstance().get(ACTION_OBJECTS);
	}

	/**
	 * フォームではないアクションオブジェクトを設定.
	 *
	 * @param f
	 */
	public static final void setNotFormObject(Set<String> f) {
		NamingByObjectManager.getInstance().put(NOT_FORM_OBJECTS, f);
	}

	/**
	 * フォームではないアクションオブジェクトを取得.
	 *
	 * @return Set<String>
	 */
	@SuppressWarnings("unchecked")
	public static final Set<String> getNotFormObject() {
		return (Set<String>) NamingByObjectManager.getInstance().get(NOT_FORM_OBJECTS);
	}

	/**
	 * DIコンテナオブジェクトを設定.
	 *
	 * @param f
	 */
	public static final void setDiContainer(DiContainer f) {
		NamingByObjectManager.getInstance().put(DI_CONTAINER, f);
	}

	/**
	 * DIコンテナオブジェクトを取得.
	 *
	 * @return DiContainer
	 */
	public static final DiContainer getDiContainer() {
		return (DiContainer) NamingByObjectManager.getInstance().get(DI_CONTAINER);
	}

	/**
	 * kind.
	 *
	 * @param f
	 */
	public static final void setKind(SupportKind f) {
		NamingByObjectManager.getInstance().put(MY_KIND, f);
	}

	/**
	 * kind.
	 *
	 * @return SupportKind
	 */
	public static final SupportKind getKind() {
		return (SupportKind) NamingByObjectManager.getInstance().get(MY_KIND);
	}

	/**
	 * 初期設定情報.
	 *
	 * @param f
	 */
	public static final void setConfig(Config f) {
		NamingByObjectManager.getInstance().put(CONFIG_PARAM, f);
	}

	/**
	 * 初期設定情報.
	 *
	 * @return Config
	 */
	public static final Config getConfig() {
		return (Config) NamingByObjectManager.getInstance().get(CONFIG_PARAM);
	}

	/**
	 * ページセッション管理.
	 *
	 * @param f
	 */
	public static final void setPageSessionManager(PageSessionManager f) {
		NamingByObjectManager.getInstance().put(
				PAGE_SESSION_MANAGER, f);
	}

	/**
	 * ページセッション管理.
	 *
	 * @return PageSessionManager
	 */
	public static final PageSessionManager getPageSessionManager() {
		return (PageSessionManager) NamingByObjectManager.getInstance()
				.get(PAGE_SESSION_MANAGER);
	}

	/**
	 * ダウンロード・キー情報を取得.
	 *
	 * @return Hashtable<String, DownloadInfo>
	 */
	@SuppressWarnings("unchecked")
	public static final Hashtable<String, DownloadInfo> getDownloadKey() {
		Hashtable<String, DownloadInfo> ret = null;
		NamingByObjectManager nm = NamingByObjectManager.getInstance();
		// Locks the manager itself, the same monitor its synchronized put and get use, so the null
		// check and the put below act as one step: two threads calling at once get the same table
		// instead of each creating one.
		synchronized (nm) {
			ret = (Hashtable<String, DownloadInfo>) nm.get(DOWNLOAD_KEY);
			// The table is created on the first call, so unlike the other getters this one never
			// returns null.
			if (ret == null) {
				ret = new Hashtable<String, DownloadInfo>();
				nm.put(DOWNLOAD_KEY, ret);
			}
		}
		return ret;
	}

	/**
	 * ValidateManagerを設定.
	 *
	 * @param f
	 */
	public static final void setValidateManager(ValidateManager f) {
		NamingByObjectManager.getInstance().put(VALIDATE_MANAGER, f);
	}

	/**
	 * ValidateManagerを取得.
	 *
	 * @return ValidateManager
	 */
	public static final ValidateManager getValidateManager() {
		// Returns null until InitServlet.init has stored a manager, so callers such as
		// Validate.append depend on initialization having run.
		return (ValidateManager) NamingByObjectManager.getInstance().get(VALIDATE_MANAGER);
	}

}
