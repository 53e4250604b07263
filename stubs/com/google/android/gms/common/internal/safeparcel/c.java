/*
 * Stand-in for Play services' safeparcel writer (outside code that cannot be had). A field is a
 * header int (id in the low 16 bits, size in the high 16 bits, or 0xffff there and the size in the
 * next int), then its data.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class c {
	static final int OBJECT_ID = 20293;

	/** Begins an object; returns the start of its body for a_4. */
	public static int a(Parcel parcel) {
		return begin(parcel, OBJECT_ID);
	}

	public static void a(Parcel parcel, int id, String value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id);
			}
			return;
		}
		int start = begin(parcel, id);
		parcel.writeString(value);
		a_4(parcel, start);
	}

	public static void a(Parcel parcel, int id, int value) {
		parcel.writeInt((4 << 16) | id);
		parcel.writeInt(value);
	}

	/** Ends the object or field begun at start by patching its size. */
	public static void a_4(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	private static int begin(Parcel parcel, int id) {
		parcel.writeInt(0xffff0000 | id);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}
}
