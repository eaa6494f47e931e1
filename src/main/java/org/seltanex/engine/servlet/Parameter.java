/*
 * Declares typed access to values by string key: paired getters and setters for boxed numbers,
 * booleans, strings, dates with a format string and optional Locale, and lists. It also offers
 * read access to uploaded HttpBinary values and raw objects, bean transfer in both directions, and
 * the list of updated keys.
 */
package org.seltanex.engine.servlet;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * パラメータ情報.
 *
 *
 */
public interface Parameter {

	public Boolean getBoolean(String key);

	public void setBoolean(String key, Boolean value);

	public Integer getInteger(String key);

	public void setInteger(String key, Integer value);

	public Long getLong(String key);

	public void setLong(String key, Long value);

	public Float getFloat(String key);

	public void setFloat(String key, Float value);

	public Double getDouble(String key);

	public void setDouble(String key, Double value);

	public String getString(String key);

	public void setString(String key, String value);

	public Date getDate(String key, String simpleDateFormat);

	public void setDate(String key, String simpleDateFormat, Date value);

	public Date getDate(String key, Locale locale, String simpleDateFormat);

	/**
	 * Takes the format before the Locale, the reverse of the order in the matching getDate
	 * overload.
	 */
	public void setDate(String key, String simpleDateFormat, Locale locale,
			Date value);

	public List getList(String key);

	public void setList(String key, List list);

	public HttpBinary getHttpBinary(String key);

	public Object getObject(String key);

	public Object getBean(@SuppressWarnings("rawtypes") Class beanClass) throws Exception;

	public void getBean(Object value) throws Exception;

	public void setBean(Object value) throws Exception;

	public Object[] getUpdateKeys();
}
