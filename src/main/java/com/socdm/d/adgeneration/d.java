/*
 * A loaded back ad swaps the views and restarts rotation only when owner.B is set. A failed load
 * restarts rotation only when owner.A is set.
 */
package com.socdm.d.adgeneration;

import com.socdm.d.adgeneration.utils.k;

class d extends ADGCheckListener {
	d(Object swapWebViewTask, ADG owner) {
		super(owner);
	}
	
	@Override
	public void isAd(ADG owner) {
		if (owner.B) {
			ADG.swapViews(owner);
			ADG.restartRotation(owner);
		}
	}

	@Override
	public void noAd(ADG owner) {
		k.debug("backWebView is not able to load the ad yet.");
		if (owner.A) {
			ADG.restartRotation(owner);
		}
	}
}
