/*
 * Static helpers: big-endian packing of ints into four bytes and back, clock-style time strings
 * built from padded numbers, text cut to a UTF-8 byte limit or a painted width, a sleep that
 * ignores interruption, and a character check.
 */
package net.talbera.android.game;

import android.graphics.Paint;

import java.util.Random;

public class Utils {
	private static Random random		 = new Random();
	private static long   lastTimeMs     = 0;
	
	public static int readInt(byte[] b, int offset) {
		// Bytes 0x00, 0x00, 0x01, 0x02 read as 258, and toBytes reverses this.
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
	}
	
	public static String formatTime(int timeMs) {
		if(timeMs > 59999999) {
			timeMs = 59999999; // 999'59"9
		}
		// 83456 ms gives 1 minute, 83 % 60 = 23 seconds and 834 % 10 = 4 tenths, so 01'23"4. From
		// 100 minutes on, the minute field has three digits.
		int minutes = timeMs / 1000 / 60;
		String t = ""; 
		
		
		if(minutes >= 100) {
			t = padNumber((timeMs / 1000 / 60), 3, true) +
			"'" + padNumber((timeMs / 1000) % 60, 2, true) + 
			"\"" + padNumber((timeMs / 100) % 10, 1, true);  
		} else {
			t = padNumber((timeMs / 1000 / 60), 2, true) +
			"'" + padNumber((timeMs / 1000) % 60, 2, true) + 
			"\"" + padNumber((timeMs / 100) % 10, 1, true);			
		} 
		return t;
	}
	
	public static String padNumber(int i, int digits, boolean leading) {
		int digit_count = 0;
		int remaining = i;

		// Zero counts as no digits, so padNumber(0, 2, true) gives "00". Numbers are never cut, so
		// padNumber(1234, 2, true) gives "1234".
		while (remaining > 0) {
			remaining = remaining / 10;
			digit_count++;
		}

		StringBuffer buffer = new StringBuffer();

		for (int j = 0; j < digits - digit_count; j++) {
			buffer.append((leading) ? "0" : " ");
		}

		if (i > 0) {
			buffer.append(i + "");
		}

		return buffer.toString();
	}
	
	public static String truncateToBytes(String input, int maxBytes) {
		String result = input;
		byte[] bytes;
		while(true) {
			try {
				bytes = result.getBytes("UTF-8");	
			} catch (Exception e) {
				// UTF-8 must be supported
				return "";
			}
			
			if(bytes.length <= maxBytes) {
				break;
			} else {
				// Drops one char per pass until the UTF-8 form fits maxBytes.
				result = result.substring(0, result.length() - 1);
			}
		}
		
		return new String(bytes);
	}
	
	public static String truncateToWidth(String input, int maxWidth, Paint textPaint) {
		String result = input;
		while(true) {
			if((int)textPaint.measureText(result) <= maxWidth) {
				break;
			} else {
				// Drops one char per pass until measureText fits maxWidth.
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}
	
	public static void markTime() {
		lastTimeMs = System.currentTimeMillis();
	}
	
	public static void sleepMs(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) { 
			
		}
	}
	
	public static boolean isPrintableAscii(String str) {
		boolean result = true;	
		
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only the upper bound is checked, so every char up to 0x7e passes.
			if(c > 0x7e) { // beyond the ASCII range
				if(c != 0xa5 && c != 0x203e) { // the yen sign and overline are allowed as well
					result = false;
					break;	
				} 
			}
		}
		
		return result;
	}
	
	public static byte[] toBytes(int i) {
	  byte[] result = new byte[4];

	  result[0] = (byte) ((i >> 24) & 0xFF);
	  result[1] = (byte) ((i >> 16) & 0xFF);
	  result[2] = (byte) ((i >> 8) & 0xFF);
	  result[3] = (byte) (i & 0xFF);
	  
	  return result;
	}
}
