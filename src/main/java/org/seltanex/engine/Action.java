package org.seltanex.engine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seltanex.dao.dbms.Record;
import org.seltanex.engine.conf.Config;
import org.seltanex.engine.servlet.ActionServlet;
import org.seltanex.engine.servlet.DownloadFilter;
import org.seltanex.engine.servlet.GlobalInfo;
import org.seltanex.engine.servlet.HttpdTimestamp;
import org.seltanex.engine.servlet.LocalInfo;
import org.seltanex.engine.servlet.PageSession;
import org.seltanex.engine.servlet.Parameter;
import org.seltanex.engine.servlet.ResultMessage;
import org.seltanex.engine.servlet.Validate;
import org.seltanex.engine.util.FileUtil;

/**
 * 基本Action情報.
 * 
 * 
 * @param <T>
 *            フォームオブジェクトを設定した場合に使用します.
 */
public abstract class Action<T> {

	/** ログ. **/
	protected static final Log LOG = LogFactory.getLog(Action.class);

	/** エラーページの設定. **/
	private String errorPageName = null;

	/**
	 * コンストラクタ.
	 * 
	 * <br>
	 * フォームオブジェクトの実装しません.
	 * 
	 */
	public Action() {
		defineForm = null;
		validateFlag = false;
	}

	/**
	 * コンストラクタ.
	 * 
	 * <br>
	 * <br>
	 * フォームオブジェクトを実装しません.
	 * 
	 * @param validate
	 *            バリデート処理を実装する場合は[true]を設定.
	 */
	protected Action(boolean validate) {
		defineForm = null;
		validateFlag = validate;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param form
	 *            利用するフォームオブジェクトのクラスを定義します.
	 */
	protected Action(Class form) {
		if (form != null) {
			defineForm = form;
		} else {
			defineForm = null;
		}
		validateFlag = false;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param validate
	 *            バリデート処理を実装する場合は[true]を設定.
	 * @param form
	 *            利用するフォームオブジェクトのクラスを定義します.
	 */
	protected Action(boolean validate, Class form) {
		if (form != null) {
			defineForm = form;
		} else {
			defineForm = null;
		}
		validateFlag = validate;
	}

	/** バリデートを実装しているか調べる. **/
	private final boolean validateFlag;

	/** 対象フォーム. **/
	private final Class defineForm;

	/**
	 * 処理を実行.
	 * 
	 * @param validateResult
	 *            validateの戻り結果が設定されます.
	 * @param form
	 *            利用フォームクラスのオブジェクトが格納されます.
	 * @param page
	 *            要求されたパラメータ情報が格納されます.
	 * @return String 処理結果.
	 * @throws Exception
	 *             例外.
	 */
	public abstract String execution(ResultMessage validateResult, T form,
			Parameter page) throws Exception;

	/**
	 * 事前の入力値などの確認処理.
	 * 
	 * <br>
	 * <br>
	 * バリデート処理を実装する場合は、このメソッドをオーバーライドしてください.
	 * 
	 * @param validate
	 *            入力内容に対するエラー処理.
	 * @param result
	 *            validate情報が格納されます.
	 * @param form
	 *            利用フォームクラスのオブジェクトが格納されます.
	 * @param page
	 *            要求されたパラメータ情報が格納されます.
	 * @return String 処理結果.
	 * @throws Exception
	 *             例外.
	 */
	public String validate(Validate validate, ResultMessage result, T form,
			Parameter page) throws Exception {
		// Validate処理を実装しない場合、例外を発生させる.
		if (validateFlag == true) {
			// A subclass that asks for validation must override this method, because the base
			// version throws.
			throw new IllegalArgumentException("Validate処理を実装していません");
		}
		return null;
	}

	/**
	 * キャッシュオフ処理.
	 * 
	 */
	protected void cacheOff() {
		HttpServletResponse res = LocalInfo.getResponse();
		// An Expires value of timestamp 0 marks the response as already expired.
		res.setHeader("Expires", HttpdTimestamp.getTimestamp(0L));
		res.setHeader("Pragma", "no-cache");
		res.setHeader("Last-Modified", HttpdTimestamp.getNowTimestamp());
		// setHeader replaces any earlier Cache-Control value, then each addHeader appends another
		// value.
		res.setHeader("Cache-Control", "private");
		res.addHeader("Cache-Control", "no-cache");
		res.addHeader("Cache-Control", "no-store");
		res.addHeader("Cache-Control", "max-age=0");
	}

	/**
	 * リダイレクト処理.
	 * 
	 * @param url
	 *            リダイレクト先のURL.
	 * @throws Exception
	 *             例外.
	 */
	protected void redirect(String url) throws Exception {
		if (url == null || (url = url.trim()).length() <= 0) {
			return;
		}
		try {
			HttpServletRequest req = LocalInfo.getRequest();
			HttpServletResponse res = LocalInfo.getResponse();
			if (req == null || res == null) {
				return;
			}
			String ctx = req.getContextPath();
			// An absolute path gets the context path prefixed unless it already starts with it.
			// With ctx "/app", "/top.jsp" becomes "/app/top.jsp" and "/app/top.jsp" stays as is.
			// Relative URLs pass through unchanged.
			if (url.startsWith("/") && url.startsWith(ctx + "/") == false) {
				url = ctx + url;
			}
			res.sendRedirect(url);
		} finally {
			// Runs even when sending fails, and also on the early return when no request or
			// response is bound. Blank URLs return before this block and leave LocalInfo
			// untouched.
			LocalInfo.clear();
		}
	}

	/**
	 * フォワード処理.
	 * 
	 * @param url
	 *            フォワード先のURL.
	 * @throws Exception
	 *             例外.
	 */
	protected void forward(String url) throws Exception {
		if (url == null || (url = url.trim()).length() <= 0) {
			return;
		}
		try {
			HttpServletRequest req = LocalInfo.getRequest();
			HttpServletResponse res = LocalInfo.getResponse();
			if (req == null || res == null) {
				return;
			}
			String ctx = req.getContextPath();
			// Uses the same context prefixing as redirect.
			if (url.startsWith("/") && url.startsWith(ctx + "/") == false) {
				url = ctx + url;
			}
			RequestDispatcher disp = req.getRequestDispatcher(url);
			disp.forward(req, res);
		} finally {
			LocalInfo.clear();
		}
	}

	/**
	 * ダウンロード処理
	 * 
	 * @param fileName
	 *            ダウンロードするファイル名を設定します.
	 * @param binary
	 *            ダウンロードするバイナリを設定します.
	 * @throws Exception
	 *             例外.
	 */
	protected void forwardDownload(String fileName, byte[] binary)
			throws Exception {
		// A null array makes the ByteArrayInputStream constructor throw NullPointerException.
		forwardDownload(fileName, null, new ByteArrayInputStream(binary));
	}

	/**
	 * ダウンロード処理.
	 * 
	 * @param fileName
	 *            ダウンロードするファイル名を設定します.
	 * @param in
	 *            ダウンロードするファイルの入力ストリームを設定します.
	 * @throws Exception
	 *             例外.
	 */
	protected void forwardDownload(String fileName, InputStream in)
			throws Exception {
		forwardDownload(fileName, null, in);
	}

	/**
	 * ダウンロード処理.
	 * 
	 * @param fileName
	 *            ダウンロードするファイル名を設定します.
	 * @param contentType
	 *            ContentTypeを設定します.
	 * @param binary
	 *            ダウンロードするバイナリを設定します.
	 * @throws Exception
	 *             例外.
	 */
	protected void forwardDownload(String fileName, String contentType,
			byte[] binary) throws Exception {
		forwardDownload(fileName, contentType, new ByteArrayInputStream(binary));
	}

	/**
	 * ダウンロード処理
	 * 
	 * @param fileName
	 *            ダウンロードするファイル名を設定します.
	 * @param contentType
	 *            ContentTypeを設定します.
	 * @param in
	 *            ダウンロードするファイルの入力ストリームを設定します.
	 * @throws Exception
	 *             例外.
	 */
	protected void forwardDownload(String fileName, String contentType,
			InputStream in) throws Exception {
		if (fileName == null || (fileName = fileName.trim()).length() <= 0) {
			throw new IllegalArgumentException("ファイル名は不正です");
		}
		// contentType may be null. The stream is handed to DownloadFilter under the returned key.
		String key = DownloadFilter.setDownloadInfo(LocalInfo.getRequest(),
				contentType, in);
		// The download is served through a redirect: "report.csv" becomes
		// "report.csv?_downloadId=" followed by the key. A name starting with "/" gets the context
		// path, as in redirect.
		redirect(fileName + "?" + DownloadFilter.DOWNLOAD_ID + "=" + key);
	}

	/**
	 * リクエストオブジェクトを取得.
	 * 
	 * @return HttpServletRequest リクエストオブジェクト.
	 */
	protected HttpServletRequest request() {
		return LocalInfo.getRequest();
	}

	/**
	 * レスポンスオブジェクトを取得.
	 * 
	 * @return HttpServletResponse レスポンスオブジェクト.
	 */
	protected HttpServletResponse response() {
		return LocalInfo.getResponse();
	}

	/**
	 * dbmsのRecordを取得.
	 * 
	 * @return Record jdbc名のレコード.
	 */
	protected Record record() {
		return LocalInfo.getRecord();
	}

	/**
	 * リクエストシーケンスID.
	 * 
	 * @return int リクエストシーケンスID.
	 */
	protected int getSequenceId() {
		return ActionServlet.getRequestSequenceId(request());
	}

	/**
	 * sessionを取得.
	 * 
	 * @return PageSession セッション情報.
	 */
	protected PageSession pageSession() {
		return LocalInfo.getInnerSession();
	}

	/**
	 * 設定系情報を取得.
	 * 
	 * @return Config 設定情報.
	 */
	protected Config getConfig() {
		return GlobalInfo.getConfig();
	}

	/**
	 * リアルパスを取得.
	 * 
	 * @param path
	 *            対象ファイル(ディレクトリ)を設定.
	 * @return String リアルパス.
	 * @throws Exception
	 *             例外.
	 */
	public String getRealPath(String path) throws Exception {
		return FileUtil.marge(GlobalInfo.getRealPath(), path);
	}

	/**
	 * エラーページの設定.
	 * 
	 * <br>
	 * <br>
	 * 既に設定されている場合は変更されません.
	 * 
	 * @param name
	 *            エラーページのURLを設定.
	 */
	public void setErrorPageName(String name) {
		// Only the first non-null name sticks. Passing null leaves it open for a later call.
		if (errorPageName == null) {
			errorPageName = name;
		}
	}

	/**
	 * エラーページの取得.
	 * 
	 * @return String エラーページURLが取得出来ます.
	 */
	public String getErrorPageName() {
		return errorPageName;
	}

	/**
	 * フォームオブジェクトを取得.
	 * 
	 * @return Object フォームオブジェクト.
	 */
	public Object getFormObject() {
		Object ret = null;
		if (defineForm != null) {
			try {
				// Creates a new instance on every call through the no-argument constructor. Any
				// failure yields null, the same result as having no form class.
				ret = defineForm.newInstance();
			} catch (Exception e) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * validateの実装をしているか調べる.
	 * 
	 * @return boolean [true]の場合、実装しています.
	 */
	public boolean isValidate() {
		return validateFlag;
	}
}
