package com.socdm.d.adgeneration.utils;

/**
 * onSuccess expects a String, and any other result throws ClassCastException.
 */
class h implements c {

	@Override
	public void onSuccess(Object o) {
		String responseString = (String) o;
		a(responseString);
	}
	
	@Override
	public void onError(Exception e) {
		k.a_4("HttpURLConnectionTask " + "onFailed");
	}
	
	public void a(String s) {
		k.a_4("HttpURLConnectionTask " + "onSuccess");
	}

}
