/*
 * Checks g, m and l under Robolectric. With the xxhdpi qualifier the density is 3, so g.a and g.b
 * are checked at 10 to 30 and 300 to 100. m.a is checked on two size pairs and on a zero first
 * width. l.isConnected is checked before and after the shadow ConnectivityManager loses its active
 * network.
 */
package com.socdm.d.adgeneration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	@Config(qualifiers = "xxhdpi")
	public void sizesConvertAndScale() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		assertEquals(30, g.a(resources, 10));
		assertEquals(100, g.b(resources, 300));

		// the smaller of the two ratios (2 places) scales the width
		assertEquals(640, m.a(320, 50, 640, 200));
		// 1080 / 320 = 3.375 rounds half up to 3.38
		assertEquals(1081, m.a(320, 50, 1080, 1920));
		// 3.38 times 320 is 1081.6, so the expected 1081 shows the result is truncated. A zero
		// width must raise ArithmeticException.
		try {
			m.a(0, 50, 640, 200);
			fail();
		} catch (ArithmeticException e) {
		}
	}

	@Test
	public void networkCheck() {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric starts with an active network, so the first check expects a connection.
		assertTrue(l.isConnected(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(l.isConnected(context));
	}
}
