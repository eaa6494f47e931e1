/*
 * Generates MySQL table-creation SQL from a Config. Each section names a table, and each key in a
 * section names a column whose values are attribute words. createTable walks the sections.
 * createOneSection then writes a drop table and a create table statement for each one, using
 * TableUtil to classify each word. TableUtil calls back into the typeBy and Name methods here, so
 * those methods supply the MySQL spellings that appear in the output.
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.engine.conf.Config;
import org.seltanex.engine.util.StringUtil;

/**
 * テーブル作成処理のMySQL.
 */
public class TableMySql implements Table {

	
	@Override
	public String getAdapter() {
		return "mysql";
	}

	@Override
	public String createTable(Config params) {
		StringBuilder buf = new StringBuilder();
		Object[] sections = params.getSections();
		if(sections != null && sections.length > 0) {
			int len = sections.length;
			for(int i = 0; i < len; i ++) {
				if(sections[i] != null)
					createOneSection(buf, (String)sections[i], params);
			}
			return buf.toString();
		}
		return null;
	}

	@Override
	public String typeByBoolean() { return "TINYINT(1)"; }

	@Override
	public String typeByInt() { return "INT"; }

	@Override
	public String typeByLong() {
		return "BIGINT";
	}

	@Override
	public String typeByFloat() {
		return "FLOAT";
	}

	@Override
	public String typeByDouble() {
		return "DOUBLE";
	}

	@Override
	public String typeByBytes() {
		return "LONGBLOB";
	}

	@Override
	public String typeByChar() {
		return "VARCHAR(255)";
	}

	@Override
	public String typeByText() {
		return "TEXT";
	}

	@Override
	public String typeByDate() {
		return "DATE";
	}

	@Override
	public String typeByTime() {
		return "TIME";
	}

	@Override
	public String typeByTimestamp() {
		return "DATETIME";
	}

	@Override
	public String primaryKeyName() {
		return "PRIMARY KEY";
	}

	@Override
	public String indexName() {
		return "INDEX";
	}

	@Override
	public String notNullName() {
		return "NOT NULL";
	}

	@Override
	public String uniqueName() {
		return "UNIQUE";
	}

	@Override
	public String defaultName() {
		return "DEFAULT";
	}

	private void createOneSection(StringBuilder buf, String section, Config params) {
		if(section == null)
			return;
		Object[] keys = params.getKeys(section);
		if(keys != null && keys.length > 0) {
			int len = keys.length;
			String tableType = null;
			HashSet<String> index = new HashSet<String>();
			HashSet<String> primaryKey = new HashSet<String>();

			buf.append("drop table ").append(section).append("; \n");
			buf.append("create table ").append(section).append("(");
			buf.append("id BIGINT UNSIGNED NOT NULL AUTO_INCREMENT");
			// Setting next means a comma is owed before the next column. It starts true so that
			// the first configured column is separated from the id column.
			boolean next = true;
			for(int i = 0; i < len; i ++) {
				if(next) {
					buf.append(",");
					next = false;
				}
				String key = (String)keys[i];
				String type = null;
				String not_null = null;
				String unique = null;
				String def = null;
				String[] one = params.getAll(section, key);
				int lenJ = one.length;
				int[] mode = new int[1];
				String tmp = null;

				// A configured id key is ignored because the id column is always written above.
				if("id"
					.equals(key.toLowerCase())) {
					continue;
				}
				// The table-type key is not a column. Its first value is kept and written as
				// type=... after the closing parenthesis.
				if(TableUtil.isType(key)) {
					// テーブル属性.
					tableType = one[0];
					continue;
				}

				// Each value is tried first as a data type, then as not null, unique or default,
				// and finally as index or key. A later value of the same kind overwrites an
				// earlier one.
				for(int j = 0; j < lenJ; j ++) {
					tmp = null;
					
					// カラム名.
					tmp = TableUtil.getColumnName(this, one[j]);
					if(tmp != null) {
						type = tmp;
					// カラムタイプが取得できた場合.
					} else if((tmp = TableUtil.getColumnType(mode, this, one[j])) != null) {
						switch(mode[0]) {
						case 1:
							not_null = tmp;
							break;
						case 2:
							unique = tmp;
							break;
						case 3:
							// Boolean型の項目の場合.
							if(typeByBoolean().equals(type)) {
								String data = tmp.substring("default".length(), tmp.length())
									.trim();
								data = StringUtil.catCote(data)
									.toLowerCase();
								if("true".equals(data)) {
									data = (String)getBooleanByTrue();
								}
								else {
									data = (String)getBooleanByFalse();
								}
								def = defaultName() + " '" + data + "'";
							} else {
								// Defaults on LONGBLOB columns are dropped, again only when the
								// type came first.
								if(!typeByBytes().equals(type)) {
									// Byte型以外は、defaultをセット.
									def = tmp;
								}
							}
							break;
						}
					// indexやkeyの場合.
					} else {
						// Index and key columns are forced to NOT NULL, and their lowercased names
						// are collected for the closing clauses.
						if(TableUtil.isIndex(one[j])) {
							index.add(key.toLowerCase());
							not_null = notNullName();
						}
						if(TableUtil.isKey(one[j])) {
							primaryKey.add(key.toLowerCase());
							not_null = notNullName();
						}
					}
				}

				// typeが存在しない場合.
				if(type == null) {
					continue;
				}

				buf.append(key.toLowerCase()).append(" ").append(type);
				if(unique != null) {
					buf.append(" ").append(unique);
				}
				if(not_null != null) {
					buf.append(" ").append(not_null);
				}
				if(def != null) {
					buf.append(" ").append(def);
				}
				next = true;
			}
			
			// Ensures one comma before the key clause. For example, id ...,name VARCHAR(255) gains
			// a comma, while a buffer already ending in a comma after a skipped key is left alone.
			if(!buf.toString().endsWith(",")) {
				buf.append(",");
			}
			
			// The id column always leads the primary key. The other key columns follow in HashSet
			// order, not config order, for example PRIMARY KEY(id,code).
			if(primaryKey.size() > 0) {
				buf.append(primaryKeyName()).append("(");
				buf.append("id");
				Object[] vals = primaryKey.toArray();
				int lenI = vals.length;
				for(int i = 0; i < lenI; i ++) {
					buf.append(",").append(vals[i]);
				}
				buf.append(")");
			} else {
				buf.append(primaryKeyName()).append("(id)");
			}
			// All index columns share one INDEX(...) clause, also in HashSet order.
			if(index.size() > 0) {
				buf.append(",");
				buf.append(indexName()).append("(");
				Object[] vals = index.toArray();
				int lenI = vals.length;
				for(int i = 0; i < lenI; i ++) {
					if(i != 0)
						buf.append(",");
					buf.append(vals[i]);
				}
				buf.append(")");
			}
			
			buf.append(")");	
			if(tableType != null)
				buf.append("type=").append(tableType);
			buf.append(" ; \n");
		}
	}

	public Object getBooleanType(Boolean src) {
		return src;
	}

	public Object getBooleanByTrue() {
		return "1";
	}

	public Object getBooleanByFalse() {
		return "0";
	}
	

}
