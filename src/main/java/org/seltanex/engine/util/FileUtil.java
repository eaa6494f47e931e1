package org.seltanex.engine.util;

import java.io.File;

/**
 * ファイルユーティリティ.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * パスからファイル名を取得.
	 *
	 * @param path 対象のパスを設定します.
	 * @return String 最後の「/」か「\」以降のファイル名が返されます.
	 */
	public static final String getFileName(final String path) {
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * フルパスを取得.
	 *
	 * @param path 対象のパスを設定します.
	 * @return String 正規化された絶対パスが返されます.
	 */
	public static final String getFullPath(final String path) {
		if (path == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		return new File(path).toPath().toAbsolutePath().normalize().toString();
	}

	/**
	 * ディレクトリとファイル名を連結.
	 *
	 * @param dir ディレクトリを設定します.
	 * @param name ファイル名を設定します.
	 * @return String 1つの「/」で連結されたパスが返されます.
	 */
	public static final String marge(String dir, String name) {
		while (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return dir + "/" + name;
	}

	/**
	 * ファイルが存在するかチェック.
	 *
	 * @param path 対象のパスを設定します.
	 * @return boolean [true]の場合、ファイルが存在します.
	 */
	public static final boolean isFileExists(final String path) {
		return path != null && new File(path).isFile();
	}
}
