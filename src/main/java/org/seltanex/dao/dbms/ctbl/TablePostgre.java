/*
 * Generates PostgreSQL table-creation SQL from a Config, following the same section and key walk
 * as the MySQL variant through TableUtil callbacks. There are three differences: the table-type
 * key is ignored, index columns are merged into the primary key, and the key constraint gets a
 * name derived from the section. Each table is followed by a drop and a create of a matching id
 * sequence.
 */
package org.seltanex.dao.dbms.ctbl;

import java.util.HashSet;

import org.seltanex.engine.conf.Config;
import org.seltanex.engine.util.StringUtil;

/**
 * テーブル作成処理のPostgre(POSTGRESQL).
 */
public class TablePostgre implements Table {

	@Override
	public String getAdapter() {
		return "postgresql";
	}

	/**
	 * Returns the concatenated statements for the non-null sections, or null when there are no
	 * sections.
	 */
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
	public String typeByBoolean() {
		return "BOOL";
	}

	@Override
	public String typeByInt() {
		// intはINT4. longはINT8
		return "INT4";
	}

	@Override
	public String typeByLong() {
		return "INT8";
	}

	@Override
	public String typeByFloat() {
		return "REAL";
	}

	@Override
	public String typeByDouble() {
		return "DOUBLE PRECISION";
	}

	@Override
	public String typeByBytes() {
		return "BYTEA";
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
		return "TIMESTAMP";
	}

	@Override
	public String primaryKeyName() {
		return "CONSTRAINT [KEY_NAME] PRIMARY KEY";
	}

	@Override
	public String indexName() {
		return null;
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
			HashSet<String> primaryKey = new HashSet<String>();

			buf.append("drop table ").append(section).append("; \n");
			buf.append("create table ").append(section).append("(");
			// The id column here is a plain UNIQUE NOT NULL INT8 with no default attached in this
			// text.
			buf.append("id INT8 UNIQUE NOT NULL");
			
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
				// A configured id key is skipped because id is always written above.
				if("id"
					.equals(key.toLowerCase())) {
					continue;
				}
				// テーブル属性は使用しない.
				if(TableUtil.isType(key)) {
					continue;
				}

				// Each value is tried as a data type first, then as not null, unique or default,
				// and finally as index or key. A later value of the same kind replaces an earlier
				// one.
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
							// Defaults are kept exactly as TableUtil formats them, with no boolean
							// translation. Only BYTEA columns lose their default, and only when
							// the type word came earlier in the list.
							if(!typeByBytes().equals(type)) {
								def = tmp;
							}
							break;
						}
					// indexやkeyの場合.
					} else {
						// Postgresqlでは、indexはキーとして登録.
						if(TableUtil.isIndex(one[j])) {
							primaryKey.add(key.toLowerCase());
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
			
			// Guarantees a single comma between the last column and the constraint clause.
			if(!buf.toString().endsWith(",")) {
				buf.append(",");
			}
			
			// The constraint is named after the lowercased section. For example, section Users
			// gives CONSTRAINT users_pk PRIMARY KEY(id,code), with the extra columns in HashSet
			// order. Without key columns it is CONSTRAINT users_pk PRIMARY KEY(id).
			if(primaryKey.size() > 0) {
				buf.append(StringUtil.changeString(
					primaryKeyName(),
					"[KEY_NAME]",
					section.toLowerCase() + "_pk"))
					.append("(");
				buf.append("id");
				Object[] vals = primaryKey.toArray();
				int lenI = vals.length;
				for(int i = 0; i < lenI; i ++) {
					buf.append(",").append(vals[i]);
				}
				buf.append(")");
			} else {
				buf.append(StringUtil.changeString(
					primaryKeyName(),
					"[KEY_NAME]",
					section.toLowerCase() + "_pk"));
				buf.append("(id)");
			}
			
			buf.append(")");

			
			buf.append(" ; \n");
			
			
			// After the table, the sequence section_id_seq (for example users_id_seq) is dropped
			// and recreated. The text built here does not tie it to the id column.
			buf.append("drop sequence ").append(section.toLowerCase()).append("_id_seq").append("; \n");
			buf.append("create sequence ").append(section.toLowerCase()).append("_id_seq").append("; \n");
		}
	}
	
	/**
	 * Returns the given Boolean unchanged.
	 */
	public Object getBooleanType(Boolean src) {
		return src;
	}

	public Object getBooleanByTrue() {
		return null;
	}

	public Object getBooleanByFalse() {
		return null;
	}
}
