/*
 * Stand-in for the ad SDK's ADG view (outside code that cannot be had). There is no ad server: every
 * request is answered with "no ad", and while the view is started it asks again after RETRY_MS.
 */
package com.socdm.d.adgeneration;

import java.util.Timer;
import java.util.TimerTask;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.utils.k;
import com.socdm.d.adgeneration.utils.l;
import com.socdm.d.adgeneration.utils.o;

public class ADG extends FrameLayout {
	public enum AdFrameSize { SP }

	public class ADGWebViewClient extends WebViewClient {
	}

	/** The ad in force; null while there is none. */
	static class Ad {
		int rotationTime;

		int getRotationTime() {
			return rotationTime;
		}
	}

	static final long RETRY_MS = 60000;

	String locationId = null;
	AdFrameSize adFrameSize = null;
	ADGListener listener = null;
	Ad n = null;
	/** Running: ask again after "no ad". */
	boolean A = false;
	/** A back view is loaded and ready to swap. */
	boolean B = false;
	Timer timer = null;
	final Handler handler = new Handler(Looper.getMainLooper());

	public ADG(Context context) {
		super(context);
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setAdFrameSize(AdFrameSize adFrameSize) {
		this.adFrameSize = adFrameSize;
	}

	public void setAdListener(ADGListener listener) {
		this.listener = listener;
	}

	public void start() {
		A = true;
		new a(this, this).noAd(this);
	}

	public void stop() {
		A = false;
		o.cancel(timer);
		timer = null;
	}

	String a() {
		return locationId;
	}

	/** Runs check.noAd on the main thread after delay, replacing any pending check. */
	void schedule(final ADGCheckListener check, long delay) {
		timer = o.a(timer);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						check.noAd(ADG.this);
					}
				});
			}
		}, delay);
	}

	/** Requests an ad for locationId; the answer is always "no ad". */
	static void requestAd(ADG adg, String locationId) {
		// Without ACCESS_NETWORK_STATE the check itself would throw, so it is only made when granted.
		if (adg.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
				== PackageManager.PERMISSION_GRANTED && !l.isConnected(adg.getContext())) {
			k.c("network is not available");
		}
		k.b("no ad for location " + locationId);
		if (adg.listener != null) {
			adg.listener.onFailedToReceiveAd();
		}
		adg.schedule(new b(null, adg), RETRY_MS);
	}

	/** (Re)starts the rotation timer; the back view it loads never holds an ad. */
	static void restartRotation(ADG adg) {
		adg.schedule(new d(null, adg), (adg.n != null) ? adg.n.getRotationTime() * 1000L : RETRY_MS);
	}

	/** Swaps the back and front views. */
	static void swapViews(ADG adg) {
		adg.B = false;
	}
}
