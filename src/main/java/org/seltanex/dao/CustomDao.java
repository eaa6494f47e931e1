/*
 * Ties a DAO to a Record supplied by the caller, using the model object's class for the metadata
 * lookup and returning that Record from getRecord().
 */
package org.seltanex.dao;

import org.seltanex.dao.dbms.Record;

/**
 * カスタムDAO.
 */
public class CustomDao extends Dao {
	private Record record = null;

	/**
	* モデルオブジェクトと、レコードを設定するコンストラクタ.
	*
	* @param model
	* @param record
	*/
	public CustomDao(Object model, Record record) throws Exception {
		super(model.getClass(), record);
		this.record = record;
	}

	@Override
	protected Record getRecord() {
		return record;
	}

}
