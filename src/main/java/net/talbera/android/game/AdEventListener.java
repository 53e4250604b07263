/*
 * Logs each ADG ad lifecycle callback through DebugLog and does nothing else. The banner reference
 * is stored, but no callback reads it.
 */
package net.talbera.android.game;

import com.socdm.d.adgeneration.ADGListener;

class AdEventListener extends ADGListener {

	final AdBanner banner;

	AdEventListener(AdBanner adBanner) {
		this.banner = adBanner;
	}

	public void onReceiveAd() {
		DebugLog.log("AdMaker: onReceiveAd");
	}

	/**
	 * A failed load is only logged, with no retry and no change to the banner.
	 */
	public void onFailedToReceiveAd() {
		DebugLog.log("AdMaker: onFailedToReceiveAd ");
	}

	public void onVideoPlayerEnd() {
		DebugLog.log("AdMaker: o onVideoPlayerEnd ");
	}

	public void onVideoPlayerStart() {
		DebugLog.log("AdMaker: o onVideoPlayerStart ");
	}

	public void onInternalBrowserClose() {
		DebugLog.log("AdMaker: onInternalBrowserClose ");
	}

	public void onInternalBrowserOpen() {
		DebugLog.log("AdMaker: onInternalBrowserOpen ");
	}
}
