/*
 * Wires objects together by reflection. For an object it finds one-argument setters whose method
 * name and parameter class name both end in Action, Dao or Service, and passes each setter an
 * instance of that parameter class. Instances are shared through the manager table keyed by class
 * name, which lasts across calls, and missing ones are created with the no-argument constructor
 * and wired recursively before injection. A per-call history set stops cycles, and the counter in
 * cnt marks the first object of setAction apart from everything reached after it.
 */
package org.seltanex.engine.servlet;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.seltanex.engine.Action;
import org.seltanex.engine.util.Reflect;

/**
 * DIを管理するコンテナー.
 */
public class DiContainer {
	// 対象オブジェクト.
	private static final String[] TARGET_OBJECT = { "Action", "Dao", "Service" };
	// マネージャー.
	private Hashtable<String, Object> manager = null;

	/**
	 * コンストラクタ.
	 */
	public DiContainer() {
		manager = new Hashtable<String, Object>();
	}

	/**
	 * 指定Actionをセット.
	 *
	 * @param action
	 * @throws Exception
	 */
	public void setAction(Action action) throws Exception {
		if (action == null) {
			throw new IllegalArgumentException("指定Actionは不正です");
		}

		HashSet<String> history = new HashSet<String>();
		int[] cnt = new int[1];
		// A count of 0 marks the action as the root: it is registered, replacing any instance of
		// its class, and wired even if its class is already known.
		cnt[0] = 0;
		settingDi(cnt, history, action);
	}

	/**
	 * 指定オブジェクトをセット.
	 *
	 * @param object
	 * @throws Exception
	 */
	public void setObject(Object object) throws Exception {
		if (object == null) {
			throw new IllegalArgumentException("指定Actionは不正です");
		}

		HashSet<String> history = new HashSet<String>();
		int[] cnt = new int[1];
		// Starting at 1 treats the object like a dependency: a class already registered is
		// skipped, and a class name ending in Action is registered but not wired.
		cnt[0] = 1;
		settingDi(cnt, history, object);
	}

	// 対象オブジェクトからセットしているオブジェクトを検出し、Setメソッドがあれば
	// 自動的に生成オブジェクトをセットする.
	private boolean settingDi(int[] cnt, HashSet<String> history,
			Object object) throws Exception {
		if (object == null) {
			throw new IOException("指定オブジェクトは不正です");
		}
		// オブジェクト名を取得.
		String thisObjectName = object.getClass().getName();
		// 最初のAction以外で、すでにマップ内に登録されている場合.
		if (cnt[0] != 0 && manager.get(thisObjectName) != null) {
			return false;
		}
		// マネージャーに登録.
		manager.put(thisObjectName, object);

		// 履歴が存在する場合.
		if (history.contains(thisObjectName) == true) {
			return false;
		}
		history.add(object.getClass().getName());
		// 最初のオブジェクト以外のActionは処理しない.
		if (cnt[0] != 0 && object.getClass().getName().endsWith(
				TARGET_OBJECT[0])) {
			return false;
		}

		Method md;
		Class<?> target;
		ArrayList<Method> lst =
				Reflect.getMethodObjectList(object);
		// メソッド群を取得する.
		for (int i = 0, len = lst.size(), lenJ = TARGET_OBJECT.length;
				i < len; i++) {
			target = null;
			// The list is consumed from the front, one method per iteration.
			md = lst.remove(0);
			// メソッド名を取得.
			String name = md.getName();
			// setがつかないものや、1つの引数以外は処理できない.
			if (name.startsWith("set") == true) {
				// 指定オブジェクトのみ対象にする.
				for (int j = 0; j < lenJ; j++) {
					if (name.endsWith(TARGET_OBJECT[j])) {
						Class<?>[] params = md.getParameterTypes();
						if (params.length == 1) {
							// 引数が$つかず、指定オブジェクトの場合.
							String paramName =
									params[0].getName();
							// e.g. setBarService(BarService) qualifies, while a parameter class
							// whose name contains $, such as a nested class, does not.
							if (paramName.indexOf("$") == -1 &&
									paramName.endsWith(TARGET_OBJECT[j])) {
								target = params[0];
								break;
							}
						}
					}
				}
			}
			if (target != null) {

				// オブジェクト名を取得.
				String key = target.getName();
				// マネージャー内に存在するかチェック.
				Object useManObj =
						null;
				if ((useManObj = manager.get(key)) == null) {
					// 存在しない場合.
					// セットするオブジェクトを作成.
					Object o = target.newInstance();
					if (o != null) {
						// 処理数を加算.
						cnt[0]++;
						// 新しく登録できた場合のみセットする.
						if (settingDi(cnt, history, o)) {
							Reflect.executionMethod(name, object, o);
						}
					}
				} else {
					// 存在する場合、そのオブジェクトをセットさせる.
					// ただし、Actionで終わるオブジェクトはセットしない.
					if (key.endsWith(TARGET_OBJECT[0]) == false) {
						Reflect.executionMethod(name, object,
								useManObj);
						// 処理数を加算.
						cnt[0]++;
					}
				}
			}
		}

		return true;
	}

}
