/*
 * Stand-in for the ad SDK's check callback type (outside code that cannot be had).
 */
package com.socdm.d.adgeneration;

abstract class ADGCheckListener {
	final ADG owner;

	ADGCheckListener(ADG owner) {
		this.owner = owner;
	}

	public abstract void isAd(ADG owner);

	public abstract void noAd(ADG owner);
}
