/*
 * Stand-in for Play services' safeparcel parse error (outside code that cannot be had).
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class b extends RuntimeException {
	public b(String message, Parcel parcel) {
		super(message + " (at " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
	}
}
