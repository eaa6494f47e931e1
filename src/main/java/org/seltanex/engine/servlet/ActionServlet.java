/*
 * Dispatches each request either to a Velocity template or to an Action class found from the path.
 * For an action, service wraps the request with a sequence number and copies the converted HTTP
 * parameters into request attributes. It then finds or creates a page session, binds the request,
 * response and session to LocalInfo for the call, fills the action's form bean, runs optional
 * validation and then execution, and forwards to the returned view. Each action class is created
 * once, given to the DI container and cached in the table that init places in GlobalInfo.
 */
package org.seltanex.engine.servlet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.seltanex.engine.Action;
import org.seltanex.engine.util.FileUtil;
import org.seltanex.service.http.HttpRedirectUrlException;

/**
 * アクションサーブレット.
 *
 * <p>
 * 「.vm」のパスはVelocityテンプレートとして表示し、それ以外のパス(例:/a/memo.do)は
 * [action]packageのアクション(例:パッケージ.a.MemoAction)を実行します.
 * </p>
 */
public class ActionServlet extends HttpServlet {
	/** serialVersionUID. **/
	private static final long serialVersionUID = 1L;

	/** ページセッションIdのパラメータ名. **/
	private static final String PAGE_SESSION_ID = "pageSessionId";

	/** リクエストシーケンス. **/
	private static int sequence = 0;

	/**
	 * 初期化.
	 */
	@Override
	public void init() throws ServletException {
		try {
			// Configuration is loaded before the action table is installed, and a failure stops
			// the servlet from starting.
			InitServlet.getInstance().init(getInitParameter("config"), getServletContext().getRealPath("/"));
		} catch (Exception e) {
			throw new ServletException(e);
		}
		GlobalInfo.setActionObject(new Hashtable<String, Action>());
	}

	/**
	 * リクエスト処理.
	 */
	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response)
		throws ServletException, IOException {
		// A request that is already wrapped keeps its sequence number, so forwarding back through
		// this servlet does not renumber it.
		final RequestWrapper req = request instanceof RequestWrapper ? (RequestWrapper) request
			: new RequestWrapper(nextSequence(), request);
		// For example, servlet path /a with path info /memo.do gives /a/memo.do; a null path info
		// adds nothing.
		final String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
		if (path.endsWith(".vm")) {
			template(req, response, path);
			return;
		}
		final Action action;
		try {
			action = getAction(path);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		// A path that resolves to no action gives 404.
		if (action == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			final HashMap<String, Object> params = ConvertHttpParams.getParams(req);
			// Parameters become request attributes, so the pageSessionId lookup below and any
			// forwarded view can read them.
			for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext();) {
				final Map.Entry<String, Object> e = it.next();
				req.setAttribute(e.getKey(), e.getValue());
			}
			// ページセッション.
			final PageSessionManager man = GlobalInfo.getPageSessionManager();
			final Object value = req.getAttribute(PAGE_SESSION_ID);
			final String id = value instanceof String ? (String) value : null;
			// A missing or non-string id, or an id with no live session, leads to createSession
			// with that id and a second lookup.
			PageSession session = man.getSession(id);
			if (session == null) {
				session = man.getSession(man.createSession(id));
			}
			// The id of the session actually in use replaces the request's value.
			req.setAttribute(PAGE_SESSION_ID, session.getSessionId());
			LocalInfo.set(req, response, session);

			final Object form = action.getFormObject();
			final Parameter page = new ParameterImpl(req);
			if (form != null) {
				page.getBean(form);
			}
			final ResultMessage result = new ResultMessageImpl(req);
			String view = null;
			// With validation on, an ERROR result switches to the validator's error view;
			// otherwise a non-null view from validate skips execution.
			if (action.isValidate()) {
				final Validate validate = new Validate(result, page);
				view = action.validate(validate, result, form, page);
				if (result.getState() == ResultMessage.ERROR) {
					view = validate.getErrorFroward();
				} else if (view == null) {
					view = action.execution(result, form, page);
				}
			} else {
				view = action.execution(result, form, page);
			}
			if (view != null) {
				req.getRequestDispatcher(view).forward(req, response);
			}
		} catch (HttpRedirectUrlException e) {
			// An HttpRedirectUrlException from anywhere in the try is answered with a redirect.
			response.sendRedirect(e.getRedirectURL());
		} catch (Exception e) {
			// Any other exception goes to the action's error page when it names one; otherwise it
			// becomes a ServletException.
			if (action.getErrorPageName() == null) {
				throw new ServletException(e);
			}
			req.getRequestDispatcher(action.getErrorPageName()).forward(req, response);
		} finally {
			// LocalInfo is cleared on every exit from the try, so the bound request state does not
			// outlive this call.
			LocalInfo.clear();
		}
	}

	/**
	 * コンテキストパスを除いたパスを取得.
	 *
	 * @param request リクエストを設定します.
	 * @param name パスを設定します.
	 * @return String コンテキストパスを除いたパスが返されます.
	 */
	public static final String getServerName(final HttpServletRequest request, final String name) {
		final String ctx = request.getContextPath();
		// For example, context /app with name /app/x.do gives /x.do, while /appx/y is left
		// unchanged because of the check for the trailing slash.
		if (name != null && ctx != null && ctx.length() > 0 && name.startsWith(ctx + "/")) {
			return name.substring(ctx.length());
		}
		return name;
	}

	/**
	 * リクエストシーケンスIdを取得.
	 *
	 * @param request リクエストを設定します.
	 * @return int リクエストシーケンスIdが返されます. 存在しない場合は-1.
	 */
	public static final int getRequestSequenceId(final HttpServletRequest request) {
		if (request instanceof RequestWrapper) {
			return ((RequestWrapper) request).getSequenceId();
		}
		// A plain request falls back to an Integer _SEQUENCE_ID attribute, otherwise -1.
		final Object id = request == null ? null : request.getAttribute("_SEQUENCE_ID");
		return id instanceof Integer ? (Integer) id : -1;
	}

	/** 次のリクエストシーケンスIdを取得. **/
	private static final synchronized int nextSequence() {
		// Synchronized so that concurrent requests do not receive the same id.
		return ++sequence;
	}

	/** アクションを取得(存在しない場合はnull). **/
	private static final Action getAction(final String path) throws Exception {
		// 例:/a/memo.do → パッケージ.a.MemoAction.
		String name = path.substring(1, path.lastIndexOf('.') > 0 ? path.lastIndexOf('.') : path.length());
		// For example, /a/memo.do gives name a/memo and p 2, and with package app this becomes
		// app.a.MemoAction. A path that ends in a slash leaves nothing after p and returns null.
		final int p = name.lastIndexOf('/') + 1;
		if (name.length() <= p) {
			return null;
		}
		name = GlobalInfo.getConfig().get("action", "package", 0) + "." + name.substring(0, p).replace('/', '.')
			+ Character.toUpperCase(name.charAt(p)) + name.substring(p + 1) + "Action";
		final Hashtable<String, Action> table = GlobalInfo.getActionObject();
		// Lookup and creation both run under the table lock, so each class name is created only
		// once.
		synchronized (table) {
			Action ret = table.get(name);
			if (ret == null) {
				final Class<?> c;
				try {
					c = Class.forName(name);
				} catch (ClassNotFoundException e) {
					// A missing class and a class that is not an Action both give null, which
					// service turns into a 404.
					return null;
				}
				if (!Action.class.isAssignableFrom(c)) {
					return null;
				}
				ret = (Action) c.newInstance();
				// Dependencies are injected before the action is cached, so later lookups only get
				// a prepared instance.
				GlobalInfo.getDiContainer().setAction(ret);
				table.put(name, ret);
			}
			return ret;
		}
	}

	/** Velocityテンプレートを表示. **/
	private static final void template(final HttpServletRequest req, final HttpServletResponse response,
		final String path) throws IOException {
		// The template path is resolved against the application's real path, and a missing file
		// gives 404.
		final String file = FileUtil.marge(GlobalInfo.getRealPath(), path);
		if (!FileUtil.isFileExists(file)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		final VelocityContext context = new VelocityContext();
		// Every request attribute becomes a template variable, so a view forwarded from an action
		// sees the parameters and the page session id set in service.
		for (Enumeration<String> e = req.getAttributeNames(); e.hasMoreElements();) {
			final String key = e.nextElement();
			context.put(key, req.getAttribute(key));
		}
		response.setContentType("text/html; charset=UTF-8");
		final Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			// The file's text is evaluated directly, with path used as the log tag.
			Velocity.evaluate(context, response.getWriter(), path, in);
		} finally {
			in.close();
		}
	}
}
