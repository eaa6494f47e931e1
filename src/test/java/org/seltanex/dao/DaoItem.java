/*
 * Bean that the DAO tests map to the dao_item table. id is a nullable Long that stays empty until
 * the object is saved. score is a primitive int, so it can never be null. The two Date fields are
 * filled by the DAO when it saves, not by the tests.
 */
package org.seltanex.dao;

import java.util.Date;

/** DAOテスト用のモデル. */
public class DaoItem {
	private Long id;
	private String name;
	private Boolean active;
	private int score;
	private byte[] data;
	private Date createTime;
	private Date updateTime;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public int getScore() { return score; }
	public void setScore(int score) { this.score = score; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Date getUpdateTime() { return updateTime; }
	public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
}
