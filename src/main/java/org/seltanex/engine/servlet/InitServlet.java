/*
 * Performs the engine's one-time start-up: it reads the configuration, builds the record factory
 * from it, initializes Velocity and publishes the shared objects through GlobalInfo. A single
 * instance guards this with a synchronized flag, so init calls after a successful one do nothing.
 */
package org.seltanex.engine.servlet;

import org.apache.velocity.app.Velocity;
import org.seltanex.dao.dbms.DbmsInfo;
import org.seltanex.dao.dbms.RecordFactory;
import org.seltanex.engine.conf.Config;
import org.seltanex.engine.util.FileUtil;

/**
 * 初期処理.
 *
 */
class InitServlet {
	/** ページセッションタイムアウト時間. **/
	private static final long DEF_TIMETOUT = 1800000L;

	/** プロパティファイル名. **/
	private static final String PROPERTY_FILE = "maaEngine.conf";

	/** インスタンス. **/
	private static final InitServlet SNGL = new InitServlet();

	/** 初期化済みフラグ. **/
	private boolean initServletFlag = false;

	/**
	 * インスタンス取得.
	 *
	 * @return InitServlet
	 */
	public static final InitServlet getInstance() {
		return SNGL;
	}

	/**
	 * 初期化済み確認.
	 *
	 * @return boolean [true]の場合、初期化済みです.
	 */
	public synchronized boolean isStartup() {
		return initServletFlag;
	}

	/**
	 * 初期化.
	 *
	 * @param readConfig コンフィグファイル名.
	 * @param realPath サーブレットに対する realPath.
	 */
	public synchronized void init(String readConfig, String realPath)
		throws Exception {
		if (!initServletFlag) {
			// A null or blank name falls back to maaEngine.conf.
			if (readConfig == null || (readConfig = readConfig.trim()).length() <= 0) {
				readConfig = PROPERTY_FILE;
			}

			realPath = FileUtil.getFullPath(realPath);
			// The file is looked for under WEB-INF of the resolved real path first, then on the
			// classpath.
			Config conf = getIniParams(realPath, readConfig);

			RecordFactory rec = DbmsInfo.getRecordFactory(conf);

			GlobalInfo.setRealPath(realPath);
			GlobalInfo.setRecordFactory(rec);
			GlobalInfo.setDiContainer(new DiContainer());
			GlobalInfo.setKind(rec.getSupportKind());
			GlobalInfo.setConfig(conf);
			Velocity.init();

			GlobalInfo.setPageSessionManager(getPageSessionManager(conf));
			GlobalInfo.setValidateManager(ValidateManager.getValidateManager(conf));
			// Set only after every step has succeeded, so an exception leaves the flag false and a
			// later call runs the whole sequence again.
			initServletFlag = true;
		}
	}

	/**
	 * コンフィグ情報を取得.
	 *
	 * @param realPath
	 * @param readConfig
	 * @return Config
	 * @exception Exception
	 */
	private Config getIniParams(String realPath, String readConfig)
		throws Exception {

		// WEB-INFのPropertyファイルパスを作成します.
		String web_inf = FileUtil.marge(realPath, "WEB-INF");
		String confFile = FileUtil.marge(web_inf, readConfig);
		if (FileUtil.isFileExists(confFile)) {

			// コンフィグ情報を読み込み.
			return DbmsInfo.getConfig(confFile);

		} else {
			// WEB-INFに存在しない場合は、クラスパスから読み込み.
			return DbmsInfo.getConfig(Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(readConfig));
		}
	}

	/**
	 * ページセッションの設定を取得.
	 *
	 * @param config
	 * @return PageSessionManager
	 */
	private PageSessionManager getPageSessionManager(Config config) {
		// A missing entry yields 0, which PageSessionMonitor raises to its one-minute minimum;
		// only an explicit -1 selects the default of 1800000 ms, which is 30 minutes.
		long time = config.getInt("pageSession", "timeout", 0);
		if (time == -1L) {
			time = DEF_TIMETOUT;
		}
		return new PageSessionManager(time);
	}

}
