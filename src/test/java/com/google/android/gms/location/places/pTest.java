/*
 * Checks that a UserDataType written into a Parcel by p.a comes back unchanged through a fresh p,
 * including a non-ASCII string, a null string and a negative int. It also checks that a hand-built
 * parcel with a field UserDataType does not hold still reads, leaving absent fields at their
 * defaults. A second test writes a smaller length into the header, so the last field overruns the
 * object, and expects exception b with an overread message.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.common.internal.safeparcel.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class pTest {

	private static UserDataType roundTrip(UserDataType in) {
		Parcel parcel = Parcel.obtain();
		p.a(in, parcel, 0);
		// Reading starts at the current data position, so the parcel is rewound to the start of
		// what was just written.
		parcel.setDataPosition(0);
		return (UserDataType) new p().createFromParcel(parcel);
	}

	@Test
	public void userDataTypeRoundTrips() {
		UserDataType out = roundTrip(new UserDataType(1000, "名前 name", -2));
		assertEquals(1000, out.a_6);
		assertEquals("名前 name", out.a_7);
		assertEquals(-2, out.b_4);

		out = roundTrip(new UserDataType(7, null, 3));
		assertNull(out.a_7);
		assertEquals(7, out.a_6);
		assertEquals(3, out.b_4);

		// an unknown field is skipped, and absent fields keep their defaults
		Parcel parcel = Parcel.obtain();
		int start = c.a(parcel);
		// Field 5 is not one UserDataType holds, and field 1000 is the only known one given, so
		// the other two should read as null and 0.
		c.a(parcel, 5, "skip me", false);
		c.a(parcel, 1000, 9);
		c.finish(parcel, start);
		parcel.setDataPosition(0);
		out = new p().a(parcel);
		assertEquals(9, out.a_6);
		assertNull(out.a_7);
		assertEquals(0, out.b_4);
	}

	@Test
	public void overrunRaisesB() {
		Parcel parcel = Parcel.obtain();
		p.a(new UserDataType(1, "x", 2), parcel, 0);
		// shrink the object by 4 bytes, so its last field runs past the end
		parcel.setDataPosition(4);
		// This overwrites the int at offset 4 with a length 4 smaller than the bytes after offset
		// 8.
		parcel.writeInt(parcel.dataSize() - 8 - 4);
		parcel.setDataPosition(0);
		try {
			new p().createFromParcel(parcel);
			fail();
		} catch (b e) {
			assertEquals(true, e.getMessage().startsWith("Overread allowed size end="));
		}
	}
}
