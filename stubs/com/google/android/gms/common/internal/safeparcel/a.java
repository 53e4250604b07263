/*
 * Stand-in for Play services' safeparcel reader (outside code that cannot be had); reads what c
 * writes.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class a {
	/** Reads an object's start; returns the end of its body. */
	public static int b(Parcel parcel) {
		if (parcel.readInt() != c.BEGIN) {
			throw new b("no object begins here", parcel);
		}
		int size = parcel.readInt();
		int end = parcel.dataPosition() + size;
		if (size < 0 || end > parcel.dataSize()) {
			throw new b("object of " + size + " bytes does not fit", parcel);
		}
		return end;
	}

	/** Reads a field's header, its id. */
	public static int a(Parcel parcel) {
		return parcel.readInt();
	}

	public static int a(int header) {
		return header & 0xffff;
	}

	public static int b(Parcel parcel, int header) {
		int size = parcel.readInt();
		if (size != 4) {
			throw new b("field " + a(header) + " holds " + size + " bytes, not an int", parcel);
		}
		return parcel.readInt();
	}

	public static String readString(Parcel parcel, int header) {
		int size = parcel.readInt();
		if (size == 0) {
			return null;
		}
		int pos = parcel.dataPosition();
		String s = parcel.readString();
		parcel.setDataPosition(pos + size);
		return s;
	}

	/** Skips a field with an unknown id. */
	public static void skip(Parcel parcel, int header) {
		int size = parcel.readInt();
		parcel.setDataPosition(parcel.dataPosition() + size);
	}
}
