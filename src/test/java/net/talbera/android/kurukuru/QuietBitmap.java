/*
 * Subclasses the legacy bitmap shadow and overrides only appendDescription, so every other bitmap
 * behaviour stays the legacy shadow's.
 */
package net.talbera.android.kurukuru;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Test host helper: Robolectric's default (legacy) graphics record every draw on a bitmap as text,
 * and a game that redraws full screens every frame makes that text grow without end. Tests that run
 * many frames shadow bitmaps with this one, which keeps no such record.
 */
@Implements(Bitmap.class)
public class QuietBitmap extends ShadowLegacyBitmap {
	/**
	 * Drops the string it is given; nothing is stored.
	 */
	@Override
	public void appendDescription(String s) {
	}
}
