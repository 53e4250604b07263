/*
 * Handles c callbacks only by logging through k.debug, which k's INFO threshold suppresses. The
 * response string is cast and otherwise unused.
 */
package com.socdm.d.adgeneration.utils;

class h implements c {

	@Override
	public void onSuccess(Object o) {
		a((String) o);
	}
	
	@Override
	public void onError(Exception e) {
		k.debug("HttpURLConnectionTask " + "onFailed");
	}
	
	public void a(String response) {
		k.debug("HttpURLConnectionTask " + "onSuccess");
	}

}
