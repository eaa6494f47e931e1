/*
 * Holds one memo row (id, text, done flag, creation and update times), read and written through
 * MemoDao and listed on the memo page and in its CSV.
 */
package org.seltanex.example;

import java.util.Date;

/** サンプルのメモ(テーブルmemo). */
public class Memo {
	private Long id;
	private String text;
	private Boolean done;
	private Date createTime;
	private Date updateTime;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public Boolean getDone() { return done; }
	public void setDone(Boolean done) { this.done = done; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Date getUpdateTime() { return updateTime; }
	public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
}
