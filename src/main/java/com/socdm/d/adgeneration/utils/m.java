/*
 * Scales width by the smaller of the canvas-to-size ratios for width and height. Each ratio is
 * rounded half-up to two decimals.
 */
package com.socdm.d.adgeneration.utils;

import java.math.BigDecimal;

public class m {
	/**
	 * Example: 320x50 into 640x200 gives ratios 2.00 and 4.00. The minimum is 2.00, so the result
	 * is 640.
	 */
	public static int a(int width, int height, int canvasWidth, int canvasHeight) {
		BigDecimal ratioBD = ratio(width, height, canvasWidth, canvasHeight);
		return new BigDecimal(width).multiply(ratioBD).intValue();
	}

	private static BigDecimal ratio(int width, int height, int canvasWidth, int canvasHeight) {
		// A width or height of zero makes divide throw ArithmeticException.
		final BigDecimal wDiv = new BigDecimal(canvasWidth).divide(new BigDecimal(width), 2, BigDecimal.ROUND_HALF_UP);
		final BigDecimal hDiv = new BigDecimal(canvasHeight).divide(new BigDecimal(height), 2, BigDecimal.ROUND_HALF_UP);
		return (wDiv.compareTo(hDiv) == -1)? wDiv: hDiv;
	}
}
