/*
 * Stand-in for the ad SDK's HTTP result callback type (outside code that cannot be had).
 */
package com.socdm.d.adgeneration.utils;

interface c {
	void onSuccess(Object o);

	void onError(Exception e);
}
