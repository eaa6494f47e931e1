/*
 * Finds and calls public methods by name, choosing among overloads by checking each runtime
 * argument against the parameter types. executionMethod scans getMethods, which includes inherited
 * public methods, invokes the first match in that array's order, and unwraps exceptions thrown
 * inside the called method.
 */
package org.seltanex.engine.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * リフレクションユーティリティ.
 */
public class Reflect {

	private Reflect() {
	}

	/**
	 * publicメソッド一覧を取得.
	 *
	 * @param obj 対象のオブジェクトを設定します.
	 * @return ArrayList<Method> 継承されたものを含むpublicメソッドが返されます.
	 */
	public static final ArrayList<Method> getMethodObjectList(final Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		return new ArrayList<Method>(Arrays.asList(obj.getClass().getMethods()));
	}

	/**
	 * メソッドを実行.
	 *
	 * @param name メソッド名を設定します.
	 * @param target 対象のオブジェクトを設定します.
	 * @param args 引数を設定します.
	 * @return Object 実行結果が返されます.
	 * @throws Exception 該当するメソッドが存在しない場合.
	 */
	public static final Object executionMethod(final String name, final Object target, Object... args)
		throws Exception {
		if (name == null || target == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		// A null varargs array is treated as no arguments, so only methods with zero parameters
		// can match.
		if (args == null) {
			args = new Object[0];
		}
		final Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (name.equals(methods[i].getName()) && isArgs(methods[i].getParameterTypes(), args)) {
				try {
					return methods[i].invoke(target, args);
				} catch (InvocationTargetException e) {
					// The called method's own exception is rethrown so callers see it instead of
					// the reflection wrapper; an Error cause stays wrapped.
					if (e.getCause() instanceof Exception) {
						throw (Exception) e.getCause();
					}
					throw e;
				}
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "#" + name);
	}

	/** 引数が受け入れられるかチェック. **/
	private static final boolean isArgs(final Class<?>[] types, final Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
