package org.seltanex.dao.dbms;

/**
 * カラム情報.
 */
class ColumnChild {

	/** カラム名. */
	public String name = null;

	/** カラムタイプ. */
	public int type = -1;
}
