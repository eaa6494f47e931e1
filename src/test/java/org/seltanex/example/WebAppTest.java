package org.seltanex.example;

import static org.junit.Assert.*;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** サンプルアプリケーションをJettyで起動し、HTTPで操作するテスト. */
public class WebAppTest {
	private static Server server;
	private static String base;
	/**
	 * HttpClient does not follow redirects by default, so tests see raw 302 responses.
	 */
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(new WebAppContext("src/test/webapp", "/app"));
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/app/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
			HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	private static HttpResponse<String> post(String path, String contentType, String body) throws Exception {
		return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType)
			.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(),
			HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	private static HttpResponse<String> postText(String text) throws Exception {
		return post("memo.do", "application/x-www-form-urlencoded",
			"text=" + URLEncoder.encode(text, "UTF-8") + "&done=on");
	}

	private static int rows() throws Exception {
		// Splitting with limit -1 keeps trailing empty parts, so pieces minus one is the number of
		// <tr> tags; "a<tr>b<tr>" gives 3 pieces and 2 rows.
		return get("memo.do").body().split("<tr>", -1).length - 1;
	}

	@Test
	public void memoListAddAndValidate() throws Exception {
		int before = rows();
		HttpResponse<String> res = postText("日本語のメモ");
		assertEquals(200, res.statusCode());
		assertTrue(res.body().contains("追加しました"));
		assertTrue(res.body().contains("<td>日本語のメモ</td><td>true</td>"));
		res = postText("  ");
		assertTrue(res.body().contains("テキストを入力してください"));
		assertFalse(res.body().contains("追加しました"));
		// Only the first post added a row; the blank one was rejected.
		assertEquals(before + 1, rows());
	}

	@Test
	public void upload() throws Exception {
		// The filename is a Windows-style path, and the expected a.txt shows that only the last
		// path segment is kept.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\dir\\a.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\n"
			+ "日本語のコメント\r\n--XyZ--\r\n";
		HttpResponse<String> res = post("upload.do", "multipart/form-data; boundary=XyZ", body);
		assertEquals(200, res.statusCode());
		assertTrue(res.body(), res.body().contains("a.txt / text/plain / 5 bytes"));
		assertTrue(res.body().contains("日本語のコメント"));
		// ファイルを選ばずに送信: ファイルの行はない.
		res = post("upload.do", "multipart/form-data; boundary=XyZ", body.replace("C:\\dir\\a.txt", "").replace("hello", ""));
		assertEquals(200, res.statusCode());
		assertTrue(res.body().contains("<form") && !res.body().contains("bytes"));
	}

	@Test
	public void download() throws Exception {
		postText("csvの行");
		HttpResponse<String> res = get("memo.do?op=csv");
		// The CSV is not in this response: it redirects to a memos.csv URL with a _downloadId.
		assertEquals(302, res.statusCode());
		String location = res.headers().firstValue("Location").get();
		assertTrue(location, location.startsWith(base + "memos.csv?_downloadId="));
		res = CLIENT.send(HttpRequest.newBuilder(URI.create(location)).build(),
			HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		assertEquals(200, res.statusCode());
		assertTrue(res.headers().firstValue("Content-Type").get().startsWith("text/csv"));
		assertTrue(res.body().startsWith("id,text,done\n"));
		assertTrue(res.body().contains(",csvの行,true\n"));
		// Fetching the same link again gives 404, so each download id serves only once.
		assertEquals(404, CLIENT.send(HttpRequest.newBuilder(URI.create(location)).build(),
			HttpResponse.BodyHandlers.discarding()).statusCode());
	}

	private static String[] counter(String query) throws Exception {
		HttpResponse<String> res = get("counter.do" + query);
		assertEquals(200, res.statusCode());
		// cacheOff appears as Cache-Control no-store and an Expires at the epoch.
		assertTrue(res.headers().allValues("Cache-Control").toString().contains("no-store"));
		assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", res.headers().firstValue("Expires").get());
		// DOTALL lets .* span the lines between the count element and the later pageSessionId.
		Matcher m = Pattern.compile("id=\"count\">(\\d+)<.*pageSessionId=(\\w+)", Pattern.DOTALL).matcher(res.body());
		assertTrue(res.body(), m.find());
		return new String[] { m.group(1), m.group(2) };
	}

	@Test
	public void pageSessionCounter() throws Exception {
		String[] first = counter("");
		assertEquals("1", first[0]);
		// Sending the id back continues the same session, while omitting it starts a new session
		// with a new id.
		String[] second = counter("?pageSessionId=" + first[1]);
		assertEquals("2", second[0]);
		assertEquals(first[1], second[1]);
		String[] other = counter("");
		assertEquals("1", other[0]);
		assertNotEquals(first[1], other[1]);
	}

	@Test
	public void redirectsErrorsAndUnknown() throws Exception {
		HttpResponse<String> res = get("counter.do?op=redirect");
		assertEquals(302, res.statusCode());
		assertEquals(base + "memo.do", res.headers().firstValue("Location").get());
		// The thrown exception's relative memo.do resolves against the app base, the same as
		// redirect.
		res = get("counter.do?op=throw");
		assertEquals(302, res.statusCode());
		assertEquals(base + "memo.do", res.headers().firstValue("Location").get());
		// The IllegalStateException is rendered through the error page set in CounterAction's
		// constructor.
		res = get("counter.do?op=fail");
		assertTrue(res.body().contains("エラーが発生しました"));
		assertEquals(404, get("nothing.do").statusCode());
	}
}
