package com.socdm.d.adgeneration.utils;

import android.util.Log;

public class k {

	/**
	 * Index 4 depends on the exact call depth, so a() must be called directly from a_4, b or c.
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
	private static String a(String s) {
		return s == null ? "(null)" : s;
	}
	
	public static void a_4(final String s) {
		if (a(Log.DEBUG)) {
			Log.d("ADGSDK", a() + k.a(s));
		}
	}
	
	public static void b(final String s) {
		if (a(Log.INFO)) {
			Log.i("ADGSDK", a() + k.a(s));
		}
	}

	public static void c(final String s) {
		if (a(Log.WARN)) {
			Log.w("ADGSDK", a() + k.a(s));
		}
	}
	
	// only INFO and above are written
	private static boolean a(int priority) {
		return priority >= Log.INFO;
	}

}
