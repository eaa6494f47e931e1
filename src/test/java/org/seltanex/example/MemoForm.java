/*
 * Carries the posted text and done values that MemoAction validates and copies into a new Memo.
 */
package org.seltanex.example;

/** メモの入力フォーム. */
public class MemoForm {
	private String text;
	private Boolean done;

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public Boolean getDone() { return done; }
	public void setDone(Boolean done) { this.done = done; }
}
