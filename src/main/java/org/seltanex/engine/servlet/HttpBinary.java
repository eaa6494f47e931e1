package org.seltanex.engine.servlet;

import java.io.InputStream;

/**
 * HTTPバイナリ情報.
 *
 *
 */
public interface HttpBinary {
	/**
	 * オリジナル名を取得.
	 *
	 * @return String
	 */
	public String getOriginalName();

	/**
	 * MIMEタイプを取得.
	 *
	 * @return String
	 */
	public String getMimeType();

	/**
	 * バイナリ情報を取得.
	 *
	 * @return byte[]
	 */
	public byte[] getBinary();

	/**
	 * InputStreamを取得.
	 *
	 * @return InputStream
	 */
	public InputStream getInputStream();

	/**
	 * バイナリ情報のバイナリ長を取得.
	 *
	 * @return int
	 */
	public int getLength();

}
