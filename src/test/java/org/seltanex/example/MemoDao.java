/*
 * Specializes Dao for Memo by passing Memo.class to the Dao constructor.
 */
package org.seltanex.example;

import org.seltanex.dao.Dao;

/** メモのDAO(DiContainerがMemoAction#setMemoDaoで設定します). */
public class MemoDao extends Dao<Memo> {
	public MemoDao() throws Exception {
		super(Memo.class);
	}
}
