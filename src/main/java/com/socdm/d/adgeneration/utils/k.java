package com.socdm.d.adgeneration.utils;

import android.util.Log;

public class k {

	/**
	 * Index 4 depends on the exact call depth, so a() must be called directly from debug, b or c.
	 */
	private static String a() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		return a(elements[4]);
	}
	
	public static String a(StackTraceElement element) {
		String className = element.getClassName();
		return "[" + className.substring(className.lastIndexOf(".") + 1) + "#" + element.getMethodName() + ":" + element.getLineNumber() + "] ";
	}
	
	/**
	 * Null messages are printed as "(null)".
	 */
	private static String a(String message) {
		return message == null ? "(null)" : message;
	}
	
	public static void debug(final String message) {
		if (a(Log.DEBUG)) {
			Log.d("ADGSDK", a() + k.a(message));
		}
	}
	
	public static void b(final String message) {
		if (a(Log.INFO)) {
			Log.i("ADGSDK", a() + k.a(message));
		}
	}

	public static void c(final String message) {
		if (a(Log.WARN)) {
			Log.w("ADGSDK", a() + k.a(message));
		}
	}
	
	// only INFO and above are written
	private static boolean a(int priority) {
		return priority >= Log.INFO;
	}

}
