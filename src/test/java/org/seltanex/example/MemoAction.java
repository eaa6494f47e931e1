/*
 * Handles memo.do with a MemoForm built from the request. validate adds a non-blank check on text
 * only when text was sent. execution either returns all memos as a CSV download for op=csv, or
 * saves a posted memo, commits it and lists all memos on /memo.vm.
 */
package org.seltanex.example;

import org.seltanex.engine.Action;
import org.seltanex.engine.servlet.Parameter;
import org.seltanex.engine.servlet.ResultMessage;
import org.seltanex.engine.servlet.Validate;

/** メモの一覧・追加(入力チェック付き)・CSVダウンロード(memo.do). */
public class MemoAction extends Action<MemoForm> {
	private MemoDao memoDao;

	public MemoAction() {
		super(true, MemoForm.class);
	}

	public void setMemoDao(MemoDao memoDao) {
		this.memoDao = memoDao;
	}

	@Override
	public String validate(Validate validate, ResultMessage result, MemoForm form, Parameter page) throws Exception {
		validate.setErrorForward("/memo.vm");
		// A plain list request sends no text, so it skips the check.
		if (page.getObject("text") != null) {
			// /\S/ requires at least one non-space character, so "  " fails and /memo.vm is shown
			// again with the message.
			validate.append("match", "text", "テキストを入力してください", "/\\S/");
		}
		return null;
	}

	@Override
	public String execution(ResultMessage result, MemoForm form, Parameter page) throws Exception {
		if ("csv".equals(page.getString("op"))) {
			StringBuilder buf = new StringBuilder("id,text,done\n");
			for (Memo memo : memoDao.findAll()) {
				buf.append(memo.getId()).append(',').append(memo.getText()).append(',').append(memo.getDone()).append('\n');
			}
			forwardDownload("memos.csv", "text/csv; charset=UTF-8", buf.toString().getBytes("UTF-8"));
			return null;
		}
		if (form.getText() != null) {
			Memo memo = new Memo();
			memo.setText(form.getText());
			memo.setDone(form.getDone());
			memoDao.save(memo);
			record().commit();
			result.setSuccessMessage("追加しました");
		}
		request().setAttribute("memos", memoDao.findAll());
		return "/memo.vm";
	}
}
