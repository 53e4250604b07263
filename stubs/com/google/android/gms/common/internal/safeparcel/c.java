/*
 * Stand-in for Play services' safeparcel writer (outside code that cannot be had), written from
 * p's calls. An object is BEGIN, its body size, then its fields; a field is its id, its data size,
 * then its data.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class c {
	static final int BEGIN = 0x5AFE0B1E;

	/** Begins an object; returns the start of its body for finish. */
	public static int a(Parcel parcel) {
		parcel.writeInt(BEGIN);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	/** A null string is written as an empty field only when writeNull is set. */
	public static void a(Parcel parcel, int id, String value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id);
				parcel.writeInt(0);
			}
			return;
		}
		parcel.writeInt(id);
		parcel.writeInt(0);
		int start = parcel.dataPosition();
		parcel.writeString(value);
		finish(parcel, start);
	}

	public static void a(Parcel parcel, int id, int value) {
		parcel.writeInt(id);
		parcel.writeInt(4);
		parcel.writeInt(value);
	}

	/** Ends the object or field whose body begins at start by writing its size before it. */
	public static void finish(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}
}
