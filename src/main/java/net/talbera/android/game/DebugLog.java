/*
 * Gates Android debug logging on the app's debuggable flag. init builds the single instance once,
 * and its constructor stores the context and sets the static debugEnabled flag, so log and
 * logError do nothing until init has run. Output goes to Log.d under the tag "applog", and
 * logError writes only the throwable's toString, with no stack trace.
 */
package net.talbera.android.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {
	private static DebugLog instance = null;
	
	private static Context appContext = null;
	private static boolean debugEnabled = false;
	
	private DebugLog(Context appCtx) {
		appContext = appCtx;
		debugEnabled = isDebuggable();
	}
	
	public static void init(Context appCtx) {
		if (instance == null) {
			instance = new DebugLog(appCtx);
		}
	}
	
	public static void log(String output) {
		if (!debugEnabled) return;
		
		Log.d("applog", output);
	}
	
	public static void logError(Throwable e) {
		if (!debugEnabled) return;
		
		Log.d("applog", e.toString());
	}
	
	/**
	 * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo. If the package is not found, the
	 * result stays false.
	 */
	private boolean isDebuggable() {
	    boolean debuggable = false;
	
	    PackageManager pm = appContext.getPackageManager();
	    try {
	        ApplicationInfo appinfo = pm.getApplicationInfo(appContext.getPackageName(), 0);
	        debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    } catch (PackageManager.NameNotFoundException e) {
	        /* debuggable variable will remain false */
	    }
	
	    return debuggable;
	}
}
