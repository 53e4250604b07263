/*
 * Stand-in for Play services' safeparcel reader (outside code that cannot be had); reads what c
 * writes.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class a {
	/** Reads an object header; returns the end of its body. */
	public static int b(Parcel parcel) {
		int header = a(parcel);
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		if (a(header) != c.OBJECT_ID) {
			throw new b("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
		}
		int end = start + size;
		if (end < start || end > parcel.dataSize()) {
			throw new b("Size read is invalid start=" + start + " end=" + end, parcel);
		}
		return end;
	}

	public static int a(Parcel parcel) {
		return parcel.readInt();
	}

	public static int a(int header) {
		return header & 0xffff;
	}

	public static int b(Parcel parcel, int header) {
		int size = size(parcel, header);
		if (size != 4) {
			throw new b("Expected size 4 got " + size, parcel);
		}
		return parcel.readInt();
	}

	public static String a_15(Parcel parcel, int header) {
		int size = size(parcel, header);
		int pos = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		String s = parcel.readString();
		parcel.setDataPosition(pos + size);
		return s;
	}

	/** Skips a field with an unknown id. */
	public static void a_21(Parcel parcel, int header) {
		int size = size(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	private static int size(Parcel parcel, int header) {
		return ((header & 0xffff0000) != 0xffff0000) ? (header >> 16) & 0xffff : parcel.readInt();
	}
}
