/*
 * Static helpers for digit counting, byte-array parsing, time and number formatting, random ranges
 * and frame pacing. readInt and intToBytes use the same big-endian byte order. formatTime and
 * formatClamped build their text from padNumber, and shuffledRange draws its indices from
 * randomBelow. markTime and throttleFrame share lastTime, so markTime sets the baseline before the
 * first throttled frame.
 */
package net.talbera.android.kurukuru.engine;

import java.util.Random;

public class Utils {
	private static Random random = new Random();

	public static int digitCount(int num) {
		int count = 0;
		// The do-while counts 0 as one digit; negatives count their magnitude, so -45 gives 2.
		do {
			num /= 10;
			count++;
		} while (num != 0);
		return count;
	}

	public static int countByte(byte[] ba, byte target) {
		if (ba == null)
			return 0;
		int count = 0;
		for (int i = 0; i < ba.length; i++) {
			if (ba[i] == target) {
				count++;
			}
		}
		return count;
	}

	public static int readInt(byte[] buf, int offset) {
		return ((buf[offset] & 0xFF) << 24)
				| ((buf[offset + 1] & 0xFF) << 16)
				| ((buf[offset + 2] & 0xFF) << 8)
				| (buf[offset + 3] & 0xFF);
	}

	public static String formatTime(int millis) {
		if (millis > 59999999) {
			millis = 59999999;
		}
		// Produces minutes'seconds"tenths, with three minute digits from 100 minutes up. Example:
		// 75300 gives 01'15"3, and the cap yields 999'59"9.
		return millis / 1000 / 60 >= 100 ? "" + padNumber(millis / 1000 / 60, 3, true) + "'" + padNumber(millis / 1000 % 60, 2, true) + "\"" + padNumber(millis / 100 % 10, 1, true) : "" + padNumber(millis / 1000 / 60, 2, true) + "'" + padNumber(millis / 1000 % 60, 2, true) + "\"" + padNumber(millis / 100 % 10, 1, true);
	}

	public static String formatClamped(int millis, int max) {
		if (millis > max) {
			millis = max;
		}
		// Same layout as formatTime, but capped at the caller's max instead of a fixed limit.
		return millis / 1000 / 60 >= 100 ? "" + padNumber(millis / 1000 / 60, 3, true) + "'" + padNumber(millis / 1000 % 60, 2, true) + "\"" + padNumber(millis / 100 % 10, 1, true) : "" + padNumber(millis / 1000 / 60, 2, true) + "'" + padNumber(millis / 1000 % 60, 2, true) + "\"" + padNumber(millis / 100 % 10, 1, true);
	}

	public static String padNumber(int num, int digits, boolean padWithZeros) {
		int n = num;
		int currentDigits = 0;
		while (n > 0) {
			currentDigits++;
			n = n / 10;
		}
		if (num == 0) {
			currentDigits = 1;
		}
		StringBuffer buf = new StringBuffer();
		// Pads to digits but never truncates; a negative num yields only the padding.
		for (int i = 0; i < digits - currentDigits; i++) {
			buf.append(padWithZeros ? "0" : " ");
		}
		if (num >= 0) {
			buf.append("" + num);
		}
		return buf.toString();
	}

	private static long lastTime;

	public static void markTime() {
		lastTime = System.currentTimeMillis();
	}

	public static void sleepMs(int duration) {
		try {
			Thread.sleep(duration);
		} catch (Exception e) {
		}
	}

	public static boolean isAsciiChar(char ch) {
		return ((ch <= 126))
				|| ch == '¥' || ch == '‾';
	}

	public static boolean isAsciiString(String str) {
		boolean check = false;
		for (int i = 0; i < str.length(); i++) {
			// Returns false at the first char outside the accepted set; an empty string gives
			// true.
			if (!isAsciiChar(str.charAt(i)))
				return check;
		}
		return !check;
	}

	public static byte[] intToBytes(int val) {
		return new byte[] { (byte) ((val >> 24) & 0xFF),
				(byte) ((val >> 16) & 0xFF), (byte) ((val >> 8) & 0xFF),
				(byte) ((val >> 0) & 0xFF) };
	}

	public static int[] shuffledRange(int size, int start) {
		int[] ret = new int[size];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = i + start;
		}
		for (int i = 0; i < ret.length; i++) {
			// Performs size swaps, each between two randomly chosen positions, over the values
			// start..start+size-1.
			int idx1 = randomBelow(ret.length);
			int idx2 = randomBelow(ret.length);

			int t = ret[idx1];
			ret[idx1] = ret[idx2];
			ret[idx2] = t;
		}
		return ret;
	}

	public static byte[][] splitBytes(byte[] ba, byte delim) {
		byte[][] ret = new byte[countByte(ba, delim) + 1][];
		int retIdx = 0;
		int offset = 0;
		for (int i = 0; i <= ba.length; i++) {
			// Example: {1,0,2} split on 0 gives {1} and {2}; adjacent or trailing delimiters give
			// empty pieces.
			if (i == ba.length || ba[i] == delim) {
				ret[retIdx] = new byte[i - offset];
				System.arraycopy(ba, offset, ret[retIdx], 0, i - offset);
				retIdx++;
				// skip delim
				offset = i + 1;
			}
		}
		return ret;
	}

	public static int randomBelow(int n) {
		if (n <= 0)
			return 0;
		// n <= 0 yields 0; otherwise the absolute value of a random int is reduced modulo n.
		int rand = Math.abs(random.nextInt());
		return rand % n;
	}

	private static long frameStart;
	private static int frameDelay;

	public static void throttleFrame(int frameTime) {
		frameStart = System.currentTimeMillis();
		// Sleeps whatever remains of frameTime since lastTime, at least 1 ms. Example: frameTime
		// 50 with 20 ms elapsed sleeps 30. lastTime becomes the planned wake time, so the next
		// frame measures from there.
		frameDelay = (int) (frameTime - (frameStart - lastTime));
		if (frameDelay <= 0)
			frameDelay = 1;
		Utils.sleepMs(frameDelay);
		lastTime = frameStart + frameDelay;
	}
}
