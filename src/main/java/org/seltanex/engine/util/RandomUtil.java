/*
 * Produces random ints, bytes and digit/letter strings from one shared Random, seeded with the
 * clock when the class loads. Every draw and the reseed lock on that same instance, so calls from
 * several threads do not interleave on it. randomString builds on random: for each character it
 * first picks one of the enabled character kinds, then a character within that kind. Each enabled
 * kind is therefore equally likely at every position, whatever its size.
 */
package org.seltanex.engine.util;

import java.util.Random;

/**
 * ランダムユーティリティ.
 *
 */
public class RandomUtil {

	/** 数値変換. **/
	private static final int RAND_STRING_TO_NUMBER = 0x0000;

	/** 文字変換(小文字). **/
	private static final int RAND_STRING_TO_HALF_ASC = 0x0001;

	/** 文字変換(大文字). **/
	private static final int RAND_STRING_TO_FULL_ASC = 0x0002;

	/** 数値指定情報. **/
	private static final int RAND_STRING_TO_NUBER_BY_LENGTH = 10;

	/** 小文字指定情報. **/
	private static final int RAND_STRING_TO_HALF_BY_LENGTH = 26;

	/** 大文字指定情報. **/
	private static final int RAND_STRING_TO_FULL_BY_LENGTH = 26;

	/** ランダム値を取得するためのオブジェクト宣言. **/
	private static final Random RAND = new Random(System.currentTimeMillis());

	/**
	 * 乱数シードを現在時刻で再設定.
	 */
	public static final void randomize() {
		synchronized (RAND) {
			RAND.setSeed(System.currentTimeMillis());
		}
	}

	/**
	 * ランダムでint値を取得.
	 *
	 * @param max
	 *            ランダム値の最大値を設定します.
	 * @return int ランダムで取得した値が返されます.
	 */
	public static final int random(final int max) {
		int ret;
		// nextInt gives 0 to max-1, so max 10 yields 0..9. A max of zero or below makes it throw
		// IllegalArgumentException.
		synchronized (RAND) {
			ret = RAND.nextInt(max);
		}
		return ret;
	}

	/**
	 * ランダムでbyte配列を取得.
	 *
	 * @param out
	 *            ランダム値を反映させる配列を設定します.
	 *            ここで設定された配列にランダム値が設定されます.
	 * @exception IllegalArgumentException
	 *                引数が不正な場合
	 */
	public static final void randomBinary(final byte[] out)
			throws IllegalArgumentException {
		// 引数チェック.
		if (out == null) {
			throw new IllegalArgumentException("引数は不正です");
		}
		synchronized (RAND) {
			RAND.nextBytes(out);
		}
	}

	/**
	 * ランダムでbyte配列を取得.
	 *
	 * @param length
	 *            ランダム値を反映させるバイナリ長を設定します.
	 * @return byte[] ランダム値が設定されたバイナリが返されます.
	 * @exception IllegalArgumentException
	 *                引数が不正な場合
	 */
	public static final byte[] randomBinary(final int length)
			throws IllegalArgumentException {
		byte[] ret = null;
		// 引数チェック.
		if (length <= 0) {
			throw new IllegalArgumentException("引数は不正です");
		}
		ret = new byte[length];
		synchronized (RAND) {
			RAND.nextBytes(ret);
		}
		return ret;
	}

	/**
	 * ランダム文字列取得.
	 *
	 * <pre>
	 * number, half, fullが全てfalseの場合は、数値のみとなります.
	 * ランダムで、いずれかの条件を満たすランダム文字を生成します.
	 * </pre>
	 *
	 * @param size
	 *            返す文字数を設定します.
	 * @param number
	 *            文字列に一定割合で数値をランダムで設定する場合は、trueを設定します.
	 * @param half
	 *            文字列に一定割合で、英小文字a-zをランダムで設定する場合は、trueを設定します.
	 * @param full
	 *            文字列に一定割合で、英大文字A-Zをランダムで設定する場合は、trueを設定します.
	 * @return String ランダムで生成された文字列が返されます.
	 */
	public static final String randomString(final int size,
			boolean number, final boolean half, final boolean full) {
		int rnd = 0;
		int randSize = 0;
		int[] check = null;
		String ret = null;

		// 引数チェック.
		if (size <= 0 || (number == false && half == false && full == false)) {
			// With all flags false, number is forced on even when size is zero or negative. In
			// that case the loop never runs and the result is "", not null. Only a bad size with
			// some flag set returns null.
			if (number == false && half == false && full == false) {
				number = true; // デフォルト数値のみ.
			} else {
				return null; // 指定サイズが不正.
			}
		}

		// Each enabled kind fills the next slot. randSize counts the filled slots, so
		// random(randSize) only picks among them, and randSize is at least 1 here.
		check = new int[3];

		// チェック構築.
		if (number == true) {
			check[randSize] = RAND_STRING_TO_NUMBER;
			randSize++;
		}
		if (half == true) {
			check[randSize] = RAND_STRING_TO_HALF_ASC;
			randSize++;
		}
		if (full == true) {
			check[randSize] = RAND_STRING_TO_FULL_ASC;
			randSize++;
		}

		// Math.max keeps the capacity from going negative in the all-flags-false,
		// non-positive-size case, where a negative capacity would throw.
		StringBuilder buf = new StringBuilder(Math.max(size, 0));
		for (int i = 0; i < size; i++) {
			// ランダムで1ケタ変換を取得.
			rnd = random(randSize);

			// 選択した変換が行える場合は変換.
			switch (check[rnd]) {
			// 数値.
			default:
			// check only ever holds the three codes, so default just shares the digit branch.
			case RAND_STRING_TO_NUMBER:
				// A draw of 7 gives '0' + 7, which is '7'.
				buf.append((char) ('0' + random(RAND_STRING_TO_NUBER_BY_LENGTH)));
				break;

			// 小文字アルファベット.
			case RAND_STRING_TO_HALF_ASC:
				buf.append((char) ('a' + random(RAND_STRING_TO_HALF_BY_LENGTH)));
				break;

			// 大文字アルファベット.
			case RAND_STRING_TO_FULL_ASC:
				// Draws run 0..25, so 0 gives 'A' and 25 gives 'Z'.
				buf.append((char) ('A' + random(RAND_STRING_TO_FULL_BY_LENGTH)));
				break;

			}
		}

		// 文字列返す.
		ret = buf.toString();

		buf = null;
		check = null;
		return ret;
	}
}
