/*
 * Wraps one AdGeneration ADG banner view placed at the bottom centre of a RelativeLayout
 * container. loadAd builds and starts a fresh view, but only while enabled. attachAd adds the view
 * only while the container has at most one child, and detachAd removes it only when the container
 * has at least two. stopAd and loadAd both stop the old view and drop the reference.
 */
package net.talbera.android.game;

import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;

public class AdBanner {
	public BaseActivity activity = null;
	public RelativeLayout container = null;
	public ADG adView = null;
	public boolean enabled = false;

	public AdBanner(BaseActivity activity, RelativeLayout container) {
		this.activity = activity;
		this.container = container;
	}

	public int getAdHeight() {
		// Reports 0 until a view exists, and Android also reports 0 for a view that has not been
		// laid out yet.
		return (adView == null) ? 0 : adView.getHeight();
	}

	public void stopAd() {
		if (adView != null) {
			adView.stop();
			adView = null;
		}
	}

	/**
	 * Does nothing unless enabled. The previous view is taken out and stopped first so only one
	 * runs. The new view is not added here; attachAd does that.
	 */
	public void loadAd(String locationId) {
		if (enabled) {
			if (adView != null) {
				detachAd();
				adView.stop();
				adView = null;
			}
			adView = new ADG(this.activity);
			adView.setLocationId(locationId);
			adView.setAdFrameSize(ADG.AdFrameSize.SP);
			// Nearly transparent black, with alpha 1.
			adView.setBackgroundColor(0x01000000);
			adView.setAdListener(new AdEventListener(this));

			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Anchored to the bottom edge and centred horizontally, with no gap below.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = 0;
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(params);
			adView.start();
		}
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void attachAd() {
		if ((container) != null && (adView != null)
				&& (container.getChildCount() <= 1))
			container.addView(adView);
	}

	public void detachAd() {
		if ((container != null) && (adView != null)
				&& (container.getChildCount() >= 2))
			container.removeView(adView);
	}

}
