/*
 * isConnected is true only when an active network exists and is connected. a() formats the Wi-Fi
 * IPv4 int as dotted text.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class l {

	public static boolean isConnected(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false, not an exception.
		return info != null && info.isConnected();
	}
	
	public static String a(final Context context) {
		String ip = null;
		try {
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			int ipAddress = wm.getConnectionInfo().getIpAddress();
			// The lowest byte is printed first. The last term uses >>> 24, so it stays within 0 to
			// 255 without a mask.
			ip = String.format("%d.%d.%d.%d",
			    (ipAddress & 0xff),
			    (ipAddress >> 8 & 0xff),
			    (ipAddress >> 16 & 0xff),
			    (ipAddress >>> 24));
		} catch (SecurityException e) {
			// do nothing
		}
		// The result is null if the Wi-Fi lookup threw SecurityException.
		return ip;
	}
}
