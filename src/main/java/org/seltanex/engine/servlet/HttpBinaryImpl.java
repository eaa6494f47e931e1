/*
 * Holds one uploaded binary with its original name and MIME type, checked once at construction and
 * only read afterwards.
 */
package org.seltanex.engine.servlet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * HTTP上のバイナリ情報.
 *
 *
 */
class HttpBinaryImpl implements HttpBinary {
	/** オリジナル名. **/
	private String originalName = null;

	/** Mimeタイプ. **/
	private String mimeType = null;

	/** バイナリ情報. **/
	private byte[] binary = null;

	/** バイナリ長. **/
	private int length = 0;

	private HttpBinaryImpl() {
	}

	/**
	 * コンストラクタ.
	 *
	 * @param originalName
	 * @param mimeType
	 * @param binary
	 */
	public HttpBinaryImpl(String originalName,
			String mimeType, byte[] binary) throws Exception {
		// Name and MIME type are trimmed before the check and stored trimmed; an empty byte array
		// passes and gives length 0.
		if (originalName == null || (originalName = originalName.trim()).length() <= 0 ||
			 mimeType == null || (mimeType = mimeType.trim()).length() <= 0 ||
			 binary == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		this.originalName = originalName;
		this.mimeType = mimeType;
		this.binary = binary;
		this.length = binary.length;
	}

	/** {@inheritDoc} **/
	@Override
	public String getOriginalName() {
		return originalName;
	}

	/** {@inheritDoc} **/
	@Override
	public String getMimeType() {
		return mimeType;
	}

	/** {@inheritDoc} **/
	@Override
	public byte[] getBinary() {
		// Returns the held array itself, so changes made through it show up in later reads and
		// streams.
		return binary;
	}

	/** {@inheritDoc} **/
	@Override
	public InputStream getInputStream() {
		// Each call wraps the array in a new stream, so every caller reads from the first byte,
		// independently of the others.
		return new ByteArrayInputStream(binary);
	}

	/** {@inheritDoc} **/
	@Override
	public int getLength() {
		return length;
	}

	/**
	 * toString.
	 */
	@Override
	public String toString() {
		return originalName;
	}

}
