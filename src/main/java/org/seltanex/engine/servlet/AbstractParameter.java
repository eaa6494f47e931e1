/*
 * Gives typed access to a key/value store whose reads and writes the subclass supplies through
 * getAbstract and setAbstract. Getters take the first element when the stored value is a List,
 * trim strings, and convert to the requested type, giving null when conversion fails. Every setter
 * goes through set, which also records the key in updateKeys, in the order keys were first set.
 * getBean fills an object's one-argument setters from matching keys, and setBean copies non-null
 * getter results into the store.
 */
package org.seltanex.engine.servlet;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.seltanex.engine.util.Reflect;

/**
 * パラメータ情報の基本実装.
 *
 * <p>
 * 格納された値を、取得する型に変換します.
 * 変換できない値はnullとなります.
 * </p>
 */
public abstract class AbstractParameter implements Parameter {
	/** このオブジェクトで設定されたキー. **/
	private final LinkedHashSet<String> updateKeys = new LinkedHashSet<String>();

	/**
	 * 実際の取得.
	 *
	 * @param key
	 * @return Object
	 */
	protected abstract Object getAbstract(final String key);

	/**
	 * 実際の設定.
	 *
	 * @param key
	 * @param value
	 */
	protected abstract void setAbstract(final String key, final Object value);

	/** 値を設定し、設定キーを記録. **/
	private void set(final String key, final Object value) {
		// The key is recorded even when the value is null; the LinkedHashSet keeps each key once,
		// in the order it was first set.
		setAbstract(key, value);
		updateKeys.add(key);
	}

	/** 値を取得(リストの場合は最初の値). **/
	private Object value(final String key) {
		final Object ret = getAbstract(key);
		if (ret instanceof List) {
			// An empty list reads as null.
			return ((List) ret).isEmpty() ? null : ((List) ret).get(0);
		}
		return ret;
	}

	/** 値を取得(リストの場合は最初の値、文字列の場合はtrimした値). **/
	private Object first(final String key) {
		final Object ret = value(key);
		// Trimming here lets numeric and date parsing accept surrounding spaces, so " 42 " gives
		// 42; getString uses value instead and keeps the spaces.
		return ret instanceof String ? ((String) ret).trim() : ret;
	}

	/** {@inheritDoc} **/
	@Override
	public Boolean getBoolean(final String key) {
		final Object v = first(key);
		// Besides a stored Boolean, only true or on (ignoring case) and 1 count as true; any other
		// text, such as yes, gives false, not null.
		if (v == null || v instanceof Boolean) {
			return (Boolean) v;
		}
		final String s = v.toString();
		return "true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "1".equals(s);
	}

	/** {@inheritDoc} **/
	@Override
	public void setBoolean(final String key, final Boolean value) {
		set(key, value);
	}

	/** {@inheritDoc} **/
	@Override
	public Integer getInteger(final String key) {
		final Object v = first(key);
		try {
			// A stored number is converted directly, so a Double 3.9 gives 3; text that does not
			// parse, such as the string 3.9, gives null.
			return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setInteger(final String key, final Integer value) {
		set(key, value);
	}

	/** {@inheritDoc} **/
	@Override
	public Long getLong(final String key) {
		final Object v = first(key);
		try {
			// Text outside the long range fails to parse and also gives null.
			return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setLong(final String key, final Long value) {
		set(key, value);
	}

	/** {@inheritDoc} **/
	@Override
	public Float getFloat(final String key) {
		final Object v = first(key);
		try {
			return v == null ? null : v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setFloat(final String key, final Float value) {
		set(key, value);
	}

	/** {@inheritDoc} **/
	@Override
	public Double getDouble(final String key) {
		final Object v = first(key);
		try {
			return v == null ? null : v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setDouble(final String key, final Double value) {
		set(key, value);
	}

	/** {@inheritDoc} **/
	@Override
	public String getString(final String key) {
		final Object v = value(key);
		return v == null ? null : v.toString();
	}

	/** {@inheritDoc} **/
	@Override
	public void setString(final String key, final String value) {
		set(key, value);
	}

	/** {@inheritDoc} **/
	@Override
	public Date getDate(final String key, final String simpleDateFormat) {
		// Parses with the JVM default locale.
		return getDate(key, Locale.getDefault(), simpleDateFormat);
	}

	/** {@inheritDoc} **/
	@Override
	public void setDate(final String key, final String simpleDateFormat, final Date value) {
		setDate(key, simpleDateFormat, Locale.getDefault(), value);
	}

	/** {@inheritDoc} **/
	@Override
	public Date getDate(final String key, final Locale locale, final String simpleDateFormat) {
		final Object v = first(key);
		try {
			// A stored Date is returned as it is and the pattern is ignored. A string is parsed
			// with a new SimpleDateFormat on each call, and any failure, including a bad pattern,
			// gives null.
			return v instanceof Date ? (Date) v
				: v == null ? null : new SimpleDateFormat(simpleDateFormat, locale).parse(v.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setDate(final String key, final String simpleDateFormat, final Locale locale, final Date value) {
		set(key, value == null ? null : new SimpleDateFormat(simpleDateFormat, locale).format(value));
	}

	/** {@inheritDoc} **/
	@Override
	public List getList(final String key) {
		// The raw value is read without unwrapping, so a stored list is returned itself and a
		// single value is wrapped in a new one-element list.
		final Object v = getAbstract(key);
		if (v == null || v instanceof List) {
			return (List) v;
		}
		final List<Object> ret = new ArrayList<Object>();
		ret.add(v);
		return ret;
	}

	/** {@inheritDoc} **/
	@Override
	public void setList(final String key, final List list) {
		set(key, list);
	}

	/** {@inheritDoc} **/
	@Override
	public HttpBinary getHttpBinary(final String key) {
		final Object v = first(key);
		// Only an HttpBinary stored directly or as a list's first element is returned; anything
		// else gives null.
		return v instanceof HttpBinary ? (HttpBinary) v : null;
	}

	/** {@inheritDoc} **/
	@Override
	public Object getObject(final String key) {
		return getAbstract(key);
	}

	/** {@inheritDoc} **/
	@Override
	public Object getBean(@SuppressWarnings("rawtypes") final Class beanClass) throws Exception {
		// beanClass needs an accessible no-argument constructor.
		final Object ret = beanClass.newInstance();
		getBean(ret);
		return ret;
	}

	/** {@inheritDoc} **/
	@Override
	public void getBean(final Object value) throws Exception {
		final ArrayList<Method> list = Reflect.getMethodObjectList(value);
		for (int i = 0; i < list.size(); i++) {
			final Method md = list.get(i);
			final String name = md.getName();
			// Names of three characters or fewer, and set methods that do not take exactly one
			// parameter, are skipped.
			if (name.length() <= 3 || !name.startsWith("set") || md.getParameterTypes().length != 1) {
				continue;
			}
			// For example, setUserName reads the key userName.
			final String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
			final Class<?> type = md.getParameterTypes()[0];
			Object v;
			if (type == String.class) {
				v = getString(key);
			} else if (type == Integer.class || type == Integer.TYPE) {
				v = getInteger(key);
			} else if (type == Long.class || type == Long.TYPE) {
				v = getLong(key);
			} else if (type == Float.class || type == Float.TYPE) {
				v = getFloat(key);
			} else if (type == Double.class || type == Double.TYPE) {
				v = getDouble(key);
			} else if (type == Boolean.class || type == Boolean.TYPE) {
				v = getBoolean(key);
			} else if (type == List.class) {
				v = getList(key);
			} else {
				// Any other parameter type receives the first raw value, trimmed if it is a
				// string, and only when it is already an instance of that type.
				v = first(key);
			}
			// Null values are skipped, so the bean keeps its existing value; for int, long, float,
			// double and boolean setters, reflection unboxes the value.
			if (v != null && (type.isPrimitive() || type.isInstance(v))) {
				md.invoke(value, v);
			}
		}
	}

	/** {@inheritDoc} **/
	@Override
	public void setBean(final Object value) throws Exception {
		final ArrayList<Method> list = Reflect.getMethodObjectList(value);
		for (int i = 0; i < list.size(); i++) {
			final Method md = list.get(i);
			final String name = md.getName();
			// getClass is excluded because every object has it; for example, getUserName is stored
			// under userName.
			if (name.length() <= 3 || !name.startsWith("get") || md.getParameterTypes().length != 0
				|| "getClass".equals(name)) {
				continue;
			}
			final Object v = md.invoke(value);
			// Null getter results are not written, so existing entries keep their values and those
			// keys are not recorded as updated.
			if (v != null) {
				set(Character.toLowerCase(name.charAt(3)) + name.substring(4), v);
			}
		}
	}

	/** {@inheritDoc} **/
	@Override
	public Object[] getUpdateKeys() {
		// Keys come back in the order they were first set, including keys written by setBean.
		return updateKeys.toArray();
	}
}
