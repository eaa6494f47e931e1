/*
 * Builds a registry of validation rules from the config. Each validate/package entry names a
 * class, which is instantiated by reflection and registered under its own name in lowercase, so
 * lookups ignore case.
 */
package org.seltanex.engine.servlet;

import java.io.IOException;
import java.util.Hashtable;

import org.seltanex.engine.conf.Config;
import org.seltanex.engine.validate.ValidateElement;

/**
 * ValidateManager.
 *
 *
 */
public class ValidateManager {
	/** ElementManager. **/
	private Hashtable<String, ValidateElement> man = null;

	/**
	 * コンストラクタ.
	 *
	 */
	private ValidateManager() {
		man = new Hashtable<String, ValidateElement>();
	}

	/**
	 * ValidateManagerを取得.
	 *
	 * @param config
	 * @return
	 * @throws Exception
	 */
	protected static final ValidateManager getValidateManager(Config config)
			throws Exception {
		if (config == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		ValidateManager ret = new ValidateManager();
		String[] names = config.getAll("validate", "package");
		if (names != null && names.length > 0) {
			int len = names.length;
			for (int i = 0; i < len; i++) {
				// Blank entries are skipped, but a single class that cannot be loaded, or that is
				// not a ValidateElement, makes the whole build throw.
				if (names[i] != null && (names[i] = names[i].trim()).length() > 0) {
					ret.add(names[i]);
				}
			}
		}
		return ret;
	}

	/**
	 * 追加処理.
	 *
	 * @param name パッケージ名.
	 */
	protected void add(String name) throws Exception {
		if (name == null || (name = name.trim()).length() <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		}
		// Validateクラスを生成.
		Object obj = Class.forName(name).newInstance();
		if (!(obj instanceof ValidateElement)) {
			throw new IOException("指定パッケージ名[" + name + "]はValidateElementではありません");
		}
		// A later class reporting the same name, in any letter case, replaces the earlier one in
		// the table.
		String terget = ((ValidateElement) obj).getName();
		if (terget == null || (terget = terget.trim()).length() <= 0) {
			throw new IOException("指定パッケージ名[" + name + "]のValidate名は不正です");
		}
		// 追加.
		man.put(terget.toLowerCase(), (ValidateElement) obj);
	}

	/**
	 * Validate処理を取得.
	 *
	 * @param target ターゲット.
	 * @return ValidateElement
	 */
	public ValidateElement get(String target) throws Exception {
		if (target == null || (target = target.trim()).length() <= 0) {
			throw new IllegalArgumentException("指定ValidateElement名は不正です");
		}
		// Example: an element named "Required" is stored as "required", so get(" REQUIRED ") finds
		// it; an unknown name throws instead of returning null.
		ValidateElement ret = man.get(target.toLowerCase());
		if(ret == null) {
			throw new IOException("指定Validate名[" + target + "]は存在しません");
		}
		return ret;
	}

}
