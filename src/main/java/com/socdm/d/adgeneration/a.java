/*
 * When an ad is found, this restarts rotation if owner.n has a positive rotation time and
 * otherwise requests an ad. With no ad, it requests again only if A is set.
 */
package com.socdm.d.adgeneration;

class a extends ADGCheckListener {
	a(final ADG adg, final ADG owner) {
		super(owner);
	}
	
	@Override
	public void isAd(final ADG owner) {
		if (owner.n != null && owner.n.getRotationTime() > 0) {
			ADG.restartRotation(owner);
		} else {
			ADG.requestAd(owner, owner.a());
		}
	}

	@Override
	public void noAd(final ADG owner) {
		if (owner.A) {
			ADG.requestAd(owner, owner.a());
		}
	}
}
