/*
 * Builds a map of request parameters for a servlet request. A multipart/form-data body with a
 * boundary is read whole into memory and split by hand; any other request is read through the
 * servlet parameter map, decoded as UTF-8. Every value passes through putRequestParams, which
 * stores a key's first value alone and turns repeats into an ArrayList, with file parts stored as
 * HttpBinaryImpl objects. The collected map is logged with the request URL and remote address.
 */
package org.seltanex.engine.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seltanex.engine.util.FileUtil;

/**
 * HttpRequestのパラメータ取得時のMULTIPART_FORM解析.
 */
class ConvertHttpParams {
	private static final Log LOG = LogFactory.getLog(ConvertHttpParams.class);

	/**
	 * Java's alias for UTF-8, used both to decode text parts and to encode the boundary and CRLF
	 * patterns searched for in the raw body.
	 */
	private static final String CHARSET = "UTF8";
	private static final String MULTIPART_FORM = "multipart/form-data";
	private static final String MULTIPART_START = "boundary=";

	/**
	 * 引数を取得.
	 *
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static final HashMap<String, Object>
		getParams(HttpServletRequest request) throws Exception {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		String multiPartForm = null;
		String ctxType = request.getContentType();
		if (ctxType != null && ctxType.startsWith(MULTIPART_FORM) == true) {
			// Everything after "boundary=" is the boundary, trimmed; e.g. "multipart/form-data;
			// boundary=XyZ" gives "XyZ". Without it the request falls back to the parameter map.
			int p = ctxType.indexOf(MULTIPART_START);
			if (p != -1) {
				multiPartForm = ctxType.substring(
					p + MULTIPART_START.length(), ctxType.length()).trim();
			}
		}
		// マルチパートの場合.
		if (multiPartForm != null) {
			analysisMultiPartForm(ret, multiPartForm,
				getInputStreamByBytes(request.getInputStream()));
		} else {
			// それ以外.
			request.setCharacterEncoding(CHARSET);
			Map map = request.getParameterMap();
			if (map != null) {
				Object[] objs = map.keySet().toArray();
				if (objs != null && objs.length > 0) {
					String key;
					Object params;
					// Servlet values arrive as String[]; putRequestParams stores a one-element
					// array as its String and a longer array as an ArrayList.
					for(int i = 0, len = objs.length; i < len; i ++) {
						key = (String)objs[i];
						params = map.get(key);
						putRequestParams(ret, key, params);
					}
				}
			}
		}

		LOG.info("## (url):" + request.getRequestURL() + " [" +
			request.getRemoteAddr() + "] - $params:" + ret);

		return ret;
	}

	// マルチパートフォームを分析し、パラメータ情報を条件にセット.
	private static final void analysisMultiPartForm(HashMap<String, Object> out,
	String multiPartForm,
	byte[] binary
	) throws Exception {
		// b is the read position in the body and p the start of the current match. The loop
		// alternates between a line phase (boundary line, then part headers until a blank line)
		// and a data phase that takes everything up to the next boundary.
		int p = 0;
		int b = 0;
		final String enter = "\r\n";
		final int enterLen = enter.length();
		// Each part opens with a line of "--" plus the boundary, and the body closes with that
		// line followed by "--".
		final String target = "--" + multiPartForm;
		final String end = target + "--";
		String keyName = null;
		String fileName = null;
		String mimeType = null;
		boolean dataFlag = false;
		boolean keyFlag = false;

		while(true) {
			if(dataFlag == false) {
				p = getIndexOf(binary, b, enter);
				if(p != -1) {
					String one = new String(binary, b, p - b, CHARSET);
					b = p + enterLen;
					// Outside a part only the opening or closing boundary line is accepted, and
					// the closing one ends parsing.
					if(keyFlag == false) {
						if(one.equals(target) == true) {
							keyFlag = true;
						} else if(one.equals(end) == true) {
							break;
						} else {
							throw new IllegalArgumentException(
								"不正な条件を検出しました");
						}
					} else {
						// The blank line after the headers switches to the data phase.
						if(one.length() <= 0) {
							dataFlag = true;
						} else {
							if(one.startsWith("Content-Disposition:")) {
								// The name pattern needs a semicolon and space right before name=,
								// so it does not match inside filename=.
								int filePnt = one.indexOf("; filename=\"");
								if(filePnt != -1) {
									filePnt += "; filename=\"".length();
									fileName = FileUtil.getFileName(
										one.substring(filePnt, one.indexOf(
											"\"", filePnt))).trim();
								}
							}
							int namePnt = one.indexOf("; name=\"");
							if(namePnt != -1) {
								namePnt += "; name=\"".length();
								keyName = one.substring(namePnt, one.indexOf(
									"\"", namePnt)).trim();
							} else if(one.startsWith("Content-Type:")) {
								mimeType = one.substring("Content-Type:"
									.length(), one.length()).trim();
							} else {
								throw new IllegalArgumentException(
									"不正な条件を検出しました");
							}
						}
					}
				} else {
					// Running out of CRLF-terminated lines also ends parsing, without an error.
					break;
				}
			} else {
				// A non-empty filename marks a file part. A file input sent with no file has an
				// empty filename and is stored as an empty String instead.
				if(fileName != null && fileName.length() > 0) {
					p = getIndexOf(binary, b, target);
					if(p == -1) {
						throw new IllegalArgumentException(
							"不正な条件を検出しました");
					} else {
						// The body ends at the CRLF before the next boundary, so those two bytes
						// are dropped; e.g. with b at 100 and the boundary at 107, the body is the
						// 5 bytes from 100 to 104.
						int len = p - (b + enterLen);
						byte[] update = new byte[len];
						System.arraycopy(binary, b, update, 0, len);
						// b moves onto the boundary, so the next line phase reads it as either the
						// next part's opening line or the closing line.
						b = p;
						HttpBinary bin = new HttpBinaryImpl(
							fileName, mimeType, update);
						putRequestParams(out, keyName, bin);
					}
				} else {
					p = getIndexOf(binary, b, target);
					if(p == -1) {
						throw new IllegalArgumentException(
							"不正な条件を検出しました");
					} else {
						String one = new String(binary, b,
							p - (b + enterLen), CHARSET);
						b = p;
						putRequestParams(out, keyName, one);
					}
				}
				// Header state is cleared so nothing from this part carries into the next.
				keyName = null;
				fileName = null;
				mimeType = null;
				dataFlag = false;
				keyFlag = false;
			}
		}
	}

	// バイナリーで、InputStreamから情報を取得.
	private static final byte[] getInputStreamByBytes(InputStream stream
	) throws Exception {
		// Reads the stream to its end in 8192-byte chunks and returns the bytes. Closing the
		// BufferedInputStream also closes the request stream, and on failure the finally block
		// closes both, ignoring errors from closing.
		BufferedInputStream buf = null;
		ByteArrayOutputStream bo = null;
		byte[] ret = null;

		try {
			buf = new BufferedInputStream(stream);
			bo = new ByteArrayOutputStream();
			byte[] bin = new byte[8192];
			int len;
			while((len = stream.read(bin)) >= 0) {
				bo.write(bin, 0, len);
			}
			// stream自体はため込んでいるので、さっさと閉じる.
			buf.close();
			buf = null;
			ret = bo.toByteArray();
			bo.close();
			bo = null;
		} finally {
			if(buf != null) {
				try{ buf.close(); }catch(Exception e){}
				buf = null;
			}
			if(bo != null) {
				try{ bo.close(); }catch(Exception e){}
				bo = null;
			}
		}

		return ret;
	}

	// リクエストパラメータをセット.
	@SuppressWarnings("unchecked")
	private static final void putRequestParams(HashMap<String, Object> map,
	String key, Object value ) {
		// A null value adds nothing. Only an exact ArrayList, compared by class name so subclasses
		// do not count, is taken as an already collected list of values.
		if(value == null) {
			// セットするものがない.
			return;
		}
		// 一通りのパターンに振り分け.
		if(value instanceof HttpBinary == true) {
			// パラメータがバイナリーの場合.
			Object o = map.get(key);
			if(o == null) {
				// 見つからない場合は、新しくセット.
				map.put(key, value);
			} else if(o.getClass().getName().equals(
				ArrayList.class.getName()) == true) {
				// 配列情報の場合は、情報を追加.
				ArrayList<Object> lst = (ArrayList<Object>)o;
				lst.add(value);
			} else {
				// それ以外の場合は、古い情報、新しい情報の入れ替え.
				ArrayList<Object> lst = new ArrayList<Object>();
				lst.add(o);
				lst.add(value);
				map.put(key, lst);
			}
		} else if(value instanceof String == true ||
			((value instanceof String[] == true) &&
			((String[])value).length == 1)) {
			// パラメータが文字の場合.
			if(value instanceof String[]) {
				// A one-element array is stored as its single String, as if a plain String had
				// been passed.
				value = ((String[])value)[0];
			}
			Object o = map.get(key);
			if(o != null) {
				ArrayList<Object> lst = null;
				if(o.getClass().getName().equals(
					ArrayList.class.getName()) == true) {
					lst = (ArrayList<Object>)o;
				} else {
					lst = new ArrayList<Object>();
					lst.add(o);
					map.put(key, lst);
				}
				lst.add(value);
			} else {
				map.put(key, value);
			}
		} else if(value instanceof String[]) {
			// パラメータが文字配列の場合.
			Object o = map.get(key);
			// Any other array length, zero included, leaves an ArrayList under the key; an empty
			// array on a new key stores an empty list.
			ArrayList<Object> lst = null;
			if(o != null) {
				if(o.getClass().getName().equals(
					ArrayList.class.getName()) == true) {
					lst = (ArrayList<Object>)o;
				} else {
					lst = new ArrayList<Object>();
					lst.add(o);
					map.put(key, lst);
				}
			} else {
				lst = new ArrayList<Object>();
				map.put(key, lst);
			}
			String[] values = (String[])value;
			for(int i = 0, len = values.length; i < len; i++) {
				lst.add(values[i]);
			}
		} else {
			// それ以外.
			// 壊れているのでこのパラメータは無視.
		}
	}

	// binary内から、対象の文字がどこら辺にあるか検出.
	private static int getIndexOf(byte[] binary, int pos, String data) throws Exception {
		// Plain byte-by-byte search for the UTF-8 bytes of data from pos on, returning the first
		// start index or -1; null or empty data gives -1.
		if(data != null && data.length() > 0) {
			byte[] chk = data.getBytes(CHARSET);
			int chkLen = chk.length;
			int len = binary.length;
			int ret = -1;
			for(int i = pos; i < len; i ++) {
				// A match counts only if at least one more byte follows it in binary.
				if(binary[i] == chk[0] && i + chkLen < len) {
					ret = i;
					for(int j = 1; j < chkLen; j ++) {
						if(binary[i + j] != chk[j]) {
							ret = -1;
							break;
						}
					}
					if(ret != -1) {
						return ret;
					}
				}
			}
		}
		return -1;
	}

}
