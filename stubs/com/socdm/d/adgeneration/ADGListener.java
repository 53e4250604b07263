/*
 * Stand-in for the ad SDK's listener type (outside code that cannot be had).
 */
package com.socdm.d.adgeneration;

public abstract class ADGListener {
	public abstract void onReceiveAd();

	public abstract void onFailedToReceiveAd();

	public void onVideoPlayerStart() {
	}

	public void onVideoPlayerEnd() {
	}

	public void onInternalBrowserOpen() {
	}

	public void onInternalBrowserClose() {
	}
}
