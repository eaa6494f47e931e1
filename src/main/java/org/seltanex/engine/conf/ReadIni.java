/*
 * Parses INI-style text, read line by line, into Config.put(section, key, value) calls, with the
 * section name prefixed by a header the caller gives. A character-level state machine runs over
 * each line. It has a mode for outside entries, inside a [section] name, inside a key and inside a
 * value, plus a quote mode for single- or double-quoted value text. Outside quotes, a '|'
 * continues the current value on the next non-empty line, ';' or '#' ends the line, and a line
 * with '=' but no key reuses the previous key. Syntax problems raise IOException giving the line
 * and column.
 */
package org.seltanex.engine.conf;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * 		Iniファイル解析.
 * [data]
 * |Bbbb= 100
 * |Aaa=
 * |"bbb="
 * |'aaa = '
 * |1
 * |2
 * |3
 * |4
 * |5
 * |dddd | "bbbbbb"
 * |dddd | 'abcccc '
 */
public class ReadIni {
	// デフォルトキー.
	private static final String DEFAULT_KEY = "default";
	// セクション開始.
	private static final char SECTION_ST = '[';
	// セクション終端.
	private static final char SECTION_ED = ']';
	// コメントコード.
	private static final String COMMENT_CD = ";#";
	// 行つなぎコード.
	private static final String NEXT_LINE_CDSTR = "|";
	/**
	 * The char form is compared character by character; the String form is found with indexOf and
	 * joined into the isCode check set.
	 */
	private static final char NEXT_LINE_CD = NEXT_LINE_CDSTR.charAt(0);
	// 値コード.
	private static final char NEXT_VALUE = '=';
	// タブコード.
	private static final char TAB_CD = '\t';
	// スペースコード.
	private static final char SPC_CD = ' ';
	// 全角スペースコード.
	private static final char SPC2_CD = '　';
	// シングルコート.
	private static final char SNGL_COTE = '\'';
	// ダブルコート.
	private static final char DBL_COTE = '"';

	// モード.
	private static final int MODE_NON = 0;
	/**
	 * Parser states: MODE_NON between entries, MODE_SECTION after '[' until ']', MODE_KEY from a
	 * key's first letter until '=', and MODE_VALUE after '=' until the value is stored.
	 */
	private static final int MODE_SECTION = 1; // セクション.
	private static final int MODE_KEY = 2; // キー.
	private static final int MODE_VALUE = 3; // 値.

	// モード:コーテーション以外.
	private static final int MODE_COTE_NON = 0;
	// モード:シングルコーテーション.
	private static final int MODE_COTE_SINGLE = 1;
	// モード:ダブルコーテーション.
	private static final int MODE_COTE_DOUBLE = 2;

	/**
	 * 解析.
	 * 
	 * @param param
	 * @param reader
	 * @throws Exception
	 */
	public static final void analisys(Config param, BufferedReader reader) throws Exception {
		// An empty header leaves section names unprefixed, and keys before any section go to
		// section "".
		analisys(param, "", reader);
	}

	/**
	 * 解析.
	 * 
	 * @param param
	 * @param header
	 * @param reader
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public static final void analisys(Config param, String header, BufferedReader reader) throws Exception {
		char[] oneLines = null;
		StringBuilder buf = null;
		String nowSection = null;
		String nowKey = null;
		String nowWord = null;
		String lastKey = null;
		String tmp = null;
		if (param == null)
			throw new IllegalArgumentException("引数は不正です");

		// 処理行.
		int line = 0;
		// 処理カウント.
		int count = 0;
		// クォートモード.
		int mode_cote = MODE_COTE_NON;

		try {
			// 現在のセクション.
			nowSection = null;
			// This state lives across lines, which is what lets a value continued with '|' be
			// completed on a later line.
			int mode = MODE_NON;
			// Until a key is read, and again after each section header, a bare '=value' line is
			// stored under "default".
			lastKey = DEFAULT_KEY;
			// 前行が改行コードを含むかチェック.
			boolean lastLinkLine = false;

			// Ends only by the return at end of input or by an exception; line is 1-based and is
			// used with the column count in error messages.
			for (int i = 0; true; i++) {
				line = i + 1;
				tmp = reader.readLine();
				if (tmp == null) {
					// 終端に達した場合.
					if (nowKey == null || mode_cote != MODE_COTE_NON) {
						if (mode != MODE_SECTION && mode_cote == MODE_COTE_NON) {
							return;
						}
						if (mode == MODE_SECTION) {
							throw new IOException(
									"セクション名の終端(" + tmp + ")が存在しません-(" + "行:" + line + " 列:" + count + " )");
						}
						throw new IOException(
								"コーテーションの終端(" + tmp + ")が存在しません-(" + "行:" + line + " 列:" + count + " )");
					}
					// バッファの内容を結果にセット.
					nowWord = buf != null && buf.length() > 0 ? buf.toString() : "";
					buf = null;
					if (nowSection == null) {
						nowSection = "";
					}
					param.put((header + nowSection), nowKey, nowWord);
					mode = MODE_NON;
					return;
				}
				// Raw position of the first '|' in the line, counting quotes and comments too; the
				// blank look-ahead in value mode uses it to spot trailing blanks before a
				// continuation.
				int oneLineNextCd = tmp.indexOf(NEXT_LINE_CDSTR);
				int lenJ = 0;
				// Empty lines are skipped whole, so they neither end a pending key nor clear a
				// continuation from the line before.
				if ((lenJ = tmp.length()) > 0) {
					// １行分の解析.

					// １行をキャストする.
					oneLines = new char[lenJ];
					tmp.getChars(0, lenJ, oneLines, 0);

					// クォートモード＝非クウォート.
					mode_cote = MODE_COTE_NON;
					// 次の行がある場合にtrue.
					boolean link_line = false;

					// １文字単位で解析.
					for (int j = 0; j < lenJ; j++) {

						// カウンタ.
						count = j + 1;
						// 現在のワード.
						char nowWd = oneLines[j];

						// Comment and continuation marks count only outside quotes, so ';', '#'
						// and '|' inside a quoted value are kept as text. Inside a section name
						// '|' is left to the section case, which rejects it.
						if (mode_cote == MODE_COTE_NON) {
							// 非クォートの場合.
							// コメントが検出された場合.
							// 処理を終える.
							if (isCode(nowWd, COMMENT_CD)) {
								link_line = false;
								break; // コメントから始まる場所なので、以降の文字解析は不要.
							} else if (mode != MODE_SECTION && nowWd == NEXT_LINE_CD) {
								// 行つなぎが検出された場合.
								link_line = true;
								break;
							}

						}

						// 前行に行つなぎコードがある場合.
						if (lastLinkLine) {
							// On a continuation line only the first significant character matters.
							// A quote in value mode opens quoted text, a letter or '[' in MODE_NON
							// starts a key or section, and a non-blank character in value mode is
							// appended. Until one of these clears lastLinkLine, every other
							// character, blanks included, is dropped.
							if (mode == MODE_VALUE && (nowWd == SNGL_COTE || nowWd == DBL_COTE)) {
								// [クォート以外のモードが、設定時でかつ
								// 現在ワードが、シングル・ダブルコーテーションの場合]
								mode_cote = nowWd == SNGL_COTE ? MODE_COTE_SINGLE : MODE_COTE_DOUBLE;
								lastLinkLine = false;
							} else if (mode == MODE_NON
									&& (((nowWd >= 'a' && nowWd <= 'z') || (nowWd >= 'A' && nowWd <= 'Z') || (nowWd == SECTION_ST)))) {
								// [クォート以外のモードが非クォートモードの場合]
								// セクションか半角英文字からの場合、対象.

								// バッファーを変更.
								buf = new StringBuilder();

								// セクションか、それ以外.
								if (nowWd == SECTION_ST) {
									// セクション.
									mode = MODE_SECTION;
								} else {
									// それ以外.
									mode = MODE_KEY;
									buf.append(nowWd);
								}
								lastLinkLine = false;
							} else if (mode == MODE_VALUE && (nowWd != TAB_CD && nowWd != SPC_CD)) {
								// [クォート以外のモードが、設定時の場合]
								// 現在ワードが、スペースではないことをチェック.
								buf.append(nowWd);
								lastLinkLine = false;
							}
						} else {
							// クォート以外の場合.
							// 各タイミングで処理を行う.
							switch (mode) {
							// Outside any entry only '[', an ASCII letter, '=' or blanks (tab,
							// space, full-width space) may appear; anything else, such as a
							// leading digit, is a syntax error. A leading '=' reuses lastKey, so
							// '=2' after 'a=1' stores a second value for key a.
							case MODE_NON: {
								// 初期状態.

								// セクションか半角英文字からの場合、対象.
								if (nowWd == SECTION_ST) {
									// セクションの場合.
									// バッファーを変更.
									buf = new StringBuilder();
									mode = MODE_SECTION;
								} else if ((nowWd >= 'a' && nowWd <= 'z') || (nowWd >= 'A' && nowWd <= 'Z')) {
									// セクション以外の場合.
									// バッファーを変更.
									// キーの始まりの場合.
									mode = MODE_KEY;
									buf = new StringBuilder();
									buf.append(nowWd);
								} else if (nowWd == NEXT_VALUE) {
									// 「=」が検出された場合.
									nowKey = lastKey;
									// バッファーを変更
									buf = new StringBuilder();
									// 設定モード.
									mode = MODE_VALUE;
								} else if (nowWd == TAB_CD || nowWd == SPC_CD || nowWd == SPC2_CD) {
									// スペース・Tabは無視.
								} else {
									throw new IOException(
											"シンタックスエラー" + "(" + tmp + ")が検出されました-(" + "行:" + line + " 列:" + count + " )");
								}

								break;
							}

							// The name is trimmed and ends at ']', which also resets lastKey to
							// the default. A ';' or '#' before ']' stops the line, and the open
							// section is then reported after the loop.
							case MODE_SECTION: {
								// セクションの設定中.

								if (nowWd == SECTION_ED) {
									// セクションの終端が判明した場合.
									// ただし、セクションは複数行の思考を指示しない.
									// セクション名を取得.
									nowSection = buf.toString().trim();
									// デフォルトキーを設定.
									lastKey = DEFAULT_KEY;
									// バッファ破棄.
									buf = null;
									// 初期モード.
									mode = MODE_NON;
								} else if ((nowWd != NEXT_LINE_CD) && (nowWd != SNGL_COTE) && (nowWd != DBL_COTE)) {
									// 「|」「'」「"」は含めてはいけない.
									buf.append(nowWd);
								} else { // エラー.
									throw new IOException(
											"セクション名内に不正なコードを検出" + "(" + tmp + ")しました-(" + "行:" + line + " 列:" + count + " )");
								}

								break;
							}

							// Key text is everything up to '=', trimmed, so inner spaces and
							// digits are kept; quotes are rejected.
							case MODE_KEY: {
								// キーの設定中.

								if (nowWd == NEXT_VALUE) {
									// ＝コードの場合.

									// キーを表示.
									nowKey = buf.toString().trim();
									// ラストキーを登録.
									lastKey = nowKey;
									// バッファーをクリア.
									buf = null;
									// バッファーを変更.
									buf = new StringBuilder();
									// バリューモードに変更.
									mode = MODE_VALUE;
								} else if ((nowWd == SNGL_COTE) || (nowWd == DBL_COTE)) {
									// シングルコーテーションまたは、ダブルコーテーションが検出された場合は
									// エラー（キー名に「'」「"」は含めてはいけない）.
									throw new IOException(
											"キーコード内に不正なコードを検出" + "(" + tmp + ")しました-(" + "行:" + line + " 列:" + count + " )");
								} else {
									buf.append(nowWd);
								}

								break;
							}

							// A quote of one kind opens or closes quoted text, unless the other
							// kind is open, in which case it is stored literally; e.g. "it's"
							// yields it's. The quote characters that open and close are not
							// stored.
							case MODE_VALUE: {
								// 値の設定中.

								// クォート以外のモードでクォートが検出された場合は処理.
								if ((nowWd == SNGL_COTE) || (nowWd == DBL_COTE)) {
									// ダブルコーテーションの内に、シングルコーテーション以外を入れない.
									// シングルコーテーションの内に、ダブルコーテーション以外を入れない.
									if (nowWd == SNGL_COTE) {
										// シングルコーテーション.
										if (mode_cote == MODE_COTE_DOUBLE) {
											// 「"」の内側の場合「'」を入れられる.
											buf.append(nowWd);
										} else {
											mode_cote = mode_cote == MODE_COTE_NON ? MODE_COTE_SINGLE : MODE_COTE_NON;
										}
									} else {
										// ダブルコーテーション.
										if (mode_cote == MODE_COTE_SINGLE) {
											// 「'」の内側の場合「"」を入れられる.
											buf.append(nowWd);
										} else {
											mode_cote = mode_cote == MODE_COTE_NON ? MODE_COTE_DOUBLE : MODE_COTE_NON;
										}
									}
								} else if (mode_cote != MODE_COTE_NON) {
									// [コーテーション内].

									// クォート内のためそのまま詰め込む.
									// クォートの始まりを設定した時点でスペースがあっても
									// そのまま詰め込む.
									buf.append(nowWd);
								} else {
									// [クォートでない].

									if (buf != null && buf.length() != 0 && (nowWd == TAB_CD || nowWd == SPC_CD)) {
										// バッファに何かデータが存在する状態で、
										// タブまたはスペースが来た場合.

										// 次の行まで解析処理.
										boolean nextcheck = false;
										// nextcheck becomes true only when every character between
										// this blank and the line's '|' is a tab or space, that
										// is, the blank run leads straight into a continuation
										// mark.
										if (oneLineNextCd > j) {
											nextcheck = true;
											for (int k = j + 1; k < oneLineNextCd; k++) {
												if (oneLines[k] != TAB_CD && oneLines[k] != SPC_CD) {
													nextcheck = false;
													break;
												}
											}
										}

										// 後に語が続く場合は、語の間のスペース・Tabを値に含める.
										int k = j + 1;
										// Skips the blank run to see what follows. If an ordinary
										// character follows, this blank stays inside the value;
										// e.g. for 'a = x y ;c' the space after x is kept and the
										// space before ';' ends the value as "x y".
										while (k < lenJ && (oneLines[k] == TAB_CD || oneLines[k] == SPC_CD)) {
											k++;
										}
										// If a comment mark, '|' or the line end follows, the
										// trailing blanks are dropped. Before a '|' the loop jumps
										// there so the value continues on the next line. Otherwise
										// returning to MODE_NON ends the value, which is stored at
										// the line end.
										if (k < lenJ && isCode(oneLines[k], COMMENT_CD + NEXT_LINE_CDSTR) == false) {
											buf.append(nowWd);
										} else if (nextcheck == false) {

											// 次のチェック行群まで残存スキップワードに未来がない場合.

											// 何かのキーの値を設定中の場合.
											// バッファの内容を結果にセット.
											nowWord = buf != null && buf.length() > 0 ? buf.toString() : "";
											// 設定モード.
											mode = MODE_NON;

										} else {

											// これ以降スペース以外のワードがなければ、ここで処理終わり.
											// ループカウンタを最後まで処理.
											j = oneLineNextCd - 1;
										}
									} else if (buf.length() != 0 || (nowWd != TAB_CD && nowWd != SPC_CD)) {
										// クォート以外のモードの場合(値の前のスペース・Tabは無視).
										buf.append(nowWd);
									}
								}

								break;
							}

							default: {
								// 何もしない.
							}

							}
						}
					}

					// Quoted text and section names cannot span lines; either one still open when
					// the line runs out is an error reporting the last column reached.
					if (mode_cote != MODE_COTE_NON) {
						// エラー（クォートの始まりは見つかったが、終端が見つからなかた場合）
						// クォートの始まりがあるのに、終了コードが無い場合.
						throw new IOException(
								"コーテーションの終端(" + tmp + ")が存在しません-(" + "行:" + line + " 列:" + count + " )");
					} else if (mode == MODE_SECTION) {
						// エラー（セクションの始まりはあるのに、終端がなかった場合）
						throw new IOException(
								"セクション名の終端(" + tmp + ")が存在しません-(" + "行:" + line + " 列:" + count + " )");
					}

					// 次の行が無い場合.
					if (link_line != true) {
						// A value is stored only when the line did not end in '|'. lastKey then
						// keeps the key for a later bare '=' line, and nowKey is cleared.
						if (nowKey != null) {

							// 現在のキーの設定が終了した場合.
							// バッファの内容を結果にセット.
							nowWord = buf != null && buf.length() > 0 ? buf.toString() : "";
							// バッファを破棄する.
							buf = null;
							// 設定モード.
							mode = MODE_NON;
							if (nowSection == null) {
								// セクションがnullの場合.
								// nullについては空文字に変換する.
								nowSection = "";
							}

							// 内容をセット.
							param.put((header + nowSection), nowKey, nowWord);

							lastKey = nowKey;
							nowKey = null;
							nowWord = null;
						}
					}

					// Carries the '|' state into the next non-empty line, where the continuation
					// branch above reads it.
					lastLinkLine = link_line;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			oneLines = null;
			buf = null;
			nowSection = null;
			nowKey = null;
			nowWord = null;
			lastKey = null;
			tmp = null;
		}
	}

	/**
	 * Returns true when code equals any character of checks; an empty checks string yields false.
	 */
	private static final boolean isCode(char code, String checks) {
		int len = checks.length();
		boolean ret = false;
		for (int i = 0; i < len; i++) {
			if (code == checks.charAt(i)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
