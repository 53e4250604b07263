/*
 * Stand-in for Play services' UserDataType (outside code that cannot be had): only the fields and
 * the constructor that p uses.
 */
package com.google.android.gms.location.places;

public class UserDataType {
	final int a_6;
	final String a_7;
	final int b_4;

	UserDataType(int a_6, String a_7, int b_4) {
		this.a_6 = a_6;
		this.a_7 = a_7;
		this.b_4 = b_4;
	}
}
