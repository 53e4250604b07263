/*
 * A found ad is ignored. When there is no ad, another is requested only if owner.A is set.
 */
package com.socdm.d.adgeneration;

class b extends ADGCheckListener {
	b(ADG.ADGWebViewClient adgWebViewClient, final ADG owner) {
		super(owner);
	}

	@Override
	public void isAd(final ADG owner) {
		// do nothing
	}

	@Override
	public void noAd(final ADG owner) {
		if (owner.A) {
			ADG.requestAd(owner, owner.a());
		}
	}
}
