/*
 * Reads a UTF-8 INI-style configuration into a Config and builds a RecordFactory from its [dbms]
 * section. The file overload opens a stream and hands it to the stream overload, which passes a
 * reader to ReadIni.analisys. getRecordFactory then takes the first value of adapter, driver, url,
 * user, passwd, max and checkSQL and passes them to RecordFactory.create.
 */
package org.seltanex.dao.dbms;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.seltanex.dao.dbms.kind.SupportKind;
import org.seltanex.engine.conf.Config;
import org.seltanex.engine.conf.ReadIni;

/**
 * DBMS接続情報.
 *
 * <p>
 * コンフィグの[dbms]セクションの adapter, driver, url, user, passwd, max, checkSQL
 * を元にRecordFactoryを生成します.
 * </p>
 */
public class DbmsInfo {
	/** セクション名. **/
	private static final String SECTION = "dbms";

	/** デフォルトのコネクションプール数. **/
	private static final int DEF_MAX = 10;

	/**
	 * Holds only static methods, so no instances are created.
	 */
	private DbmsInfo() {
	}

	/**
	 * コンフィグ情報を取得.
	 *
	 * @param file コンフィグファイル名を設定します.
	 * @return Config コンフィグ情報が返されます.
	 */
	public static final Config getConfig(final String file) throws Exception {
		// The stream is closed in finally, so the file handle is released whether parsing succeeds
		// or throws.
		final InputStream in = new FileInputStream(file);
		try {
			return getConfig(in);
		} finally {
			in.close();
		}
	}

	/**
	 * コンフィグ情報を取得.
	 *
	 * @param in コンフィグ情報の入力ストリーム(UTF-8)を設定します.
	 * @return Config コンフィグ情報が返されます.
	 */
	public static final Config getConfig(final InputStream in) throws Exception {
		if (in == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		final Config ret = new Config();
		ReadIni.analisys(ret, new BufferedReader(new InputStreamReader(in, "UTF-8")));
		return ret;
	}

	/**
	 * RecordFactoryを取得.
	 *
	 * @param config コンフィグ情報を設定します.
	 * @return RecordFactory 生成されたRecordFactoryが返されます.
	 */
	public static final RecordFactory getRecordFactory(final Config config) throws Exception {
		if (config == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		// getInt returns -1 both for a missing key and for text that is not a number, so either
		// case falls back to DEF_MAX; an explicit 0 or any other negative value is passed on
		// unchanged.
		int max = config.getInt(SECTION, "max", 0);
		if (max == -1) {
			max = DEF_MAX;
		}
		final RecordFactory ret = new RecordFactory();
		// An unknown adapter name makes SupportKind.get return null, and that null is passed on;
		// the false argument is the same for every factory built here.
		ret.create(SupportKind.get(config.get(SECTION, "adapter", 0)),
			config.get(SECTION, "driver", 0), config.get(SECTION, "url", 0),
			config.get(SECTION, "user", 0), config.get(SECTION, "passwd", 0), max, false,
			config.get(SECTION, "checkSQL", 0));
		return ret;
	}
}
